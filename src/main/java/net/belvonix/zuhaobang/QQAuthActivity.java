/*
 * Collects a QQ number and password, prefilled from the qqauth preferences. On submit it validates
 * both, saves them back to qqauth, closes the screen and starts a QQ托管 cloud-game launch on the IO
 * scope using the gameId extra. The result does not return to this screen; AuthCallback reports it
 * to the page through JsBridge.
 */
package net.belvonix.zuhaobang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FontScaleKt;

import net.belvonix.zuhaobang.enums.LaunchTypeEnum;
import net.belvonix.zuhaobang.hmy.CloudGameLauncher;
import net.belvonix.zuhaobang.util.MainScopeUtil;

import text.StringUtil;

public class QQAuthActivity extends AppCompatActivity {
    private Long gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // An absent gameId becomes 0.
        this.gameId = Long.valueOf(intent.getLongExtra("gameId", 0L));
        this.setContentView(R.layout.activity_qqauth);
        EditText authQQ = this.findViewById(R.id.auth_qq);
        EditText authPasswd = this.findViewById(R.id.auth_passwd);
        SharedPreferences appSharedPrefs = this.getSharedPreferences("qqauth", MODE_PRIVATE);
        String qq = appSharedPrefs.getString("authQQ", "");
        String passwd = appSharedPrefs.getString("authPasswd", "");
        authQQ.setText(qq);
        authPasswd.setText(passwd);
    }

    public void qqLogin(View view) {
        EditText authQQ = this.findViewById(R.id.auth_qq);
        EditText authPasswd = this.findViewById(R.id.auth_passwd);
        // An empty QQ number or password stops here with a toast and focus on that field, and
        // nothing is saved.
        if (StringUtil.isEmpty(authQQ.getText().toString())) {
            this.showToast("请输入QQ");
            authQQ.requestFocus();
            return;
        }
        if (StringUtil.isEmpty(authPasswd.getText().toString())) {
            this.showToast("请输入密码");
            authPasswd.requestFocus();
            return;
        }
        final String qq = authQQ.getText().toString();
        final String passwd = authPasswd.getText().toString();

        SharedPreferences sp = this.getSharedPreferences("qqauth", MODE_PRIVATE);
        // commit writes synchronously, so both values are stored before the screen closes.
        sp.edit().putString("authQQ", authQQ.getText().toString()).commit();
        sp.edit().putString("authPasswd", authPasswd.getText().toString()).commit();

        // finish only schedules the close; the launch below still starts, and AuthCallback keeps a
        // reference to this activity.
        finish();

        // 登录
        MainScopeUtil.INSTANCE.runOnIo(() -> {
            loginWithCredentials(qq, passwd);
        });

    }

    private void loginWithCredentials(String qq, String password) {
        // 实现登录逻辑
        CloudGameLauncher.launch(LaunchTypeEnum.QQ托管, gameId, qq, password, null, null, new AuthCallback(this));
    }

    private void showToast(String message) {
        // Posted to the UI thread, so it works from any caller thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 这里的 "this" 指代 Activity 实例
                Toast toast = Toast.makeText(QQAuthActivity.this, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FontScaleKt.withDefaultFontScale(newBase));
    }
}
