/*
 * Runs on the main thread once a code request succeeds, because LoginActivity.sendVerificationCode
 * posts it with runOnUiThread. It shows the sent notice, moves focus to the code field, stores the
 * cooldown record and starts the button countdown.
 */
package net.belvonix.zuhaobang;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

class CodeSentRunnable implements Runnable {
    final LoginActivity loginActivity;

    final Activity activity;

    final String phone;

    final Button button;

    CodeSentRunnable(LoginActivity loginActivity, Activity activity, String phone, Button button) {
        this.loginActivity = loginActivity;
        this.activity = activity;
        this.phone = phone;
        this.button = button;
    }

    public void run() {
        this.loginActivity.showToast("验证码已发送");
        ((EditText)this.activity.findViewById(R.id.code)).requestFocus();
        // Saved before starting, so the watcher and a restarted instance see the countdown.
        this.loginActivity.saveCountdownPhone(this.phone);
        // Started from the main thread, so the CountDownTimer callbacks also run there.
        this.loginActivity.startCountdown(this.button, LoginActivity.COUNTDOWN_MILLIS);
    }
}
