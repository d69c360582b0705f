/*
 * Robolectric tests drive the login screen, the one-key auth page and the JS bridge against the
 * `backend` server inherited from AppTest, then check toasts, started intents, the stored "auth"
 * token and the player that token resolves to. Robolectric records a started activity but does not
 * launch it, so each test takes the intent with `next()` and builds the activity itself with
 * `start`, following the screen chain by hand. `await` and `awaitToast` idle the main looper while
 * polling, so results that background threads post back get to run. `app()` must run first in
 * every test, because it builds the MainActivity that `main`, the bridge and `sim` rely on.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.api.AppConfig;
import app.api.CloudApi;
import app.api.JsBridge;
import backend.StandInBackend;

import com.blankj.utilcode.util.SPStaticUtils;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.belvonix.zuhaobang.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    /**
     * Eleven digits starting with 1, a number the code login accepts; tests compare the player the
     * backend keeps under it with the player the stored token resolves to.
     */
    private static final String PHONE = "13800138000";
    /**
     * Set by `app()`. Tests that read the page's WebView or dialogs on the main screen need
     * `app()` to have run first, or this is null.
     */
    private MainActivity main;

    /**
     * Polls up to 200 times, about 5 s in all. Each round sleeps first so background threads can
     * post their results, then idles the main looper so those posted callbacks run. The final
     * assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only the latest toast counts, so a matching toast that a later one replaced is missed.
     */
    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Removes the intent from Robolectric's queue, so each call yields the following one. It
     * returns null when nothing was started, and `start` then fails on it.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Checks the intent names the expected activity, then builds it through setup (create, start,
     * resume), because Robolectric does not launch started activities itself.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app's start; notifications allowed, so that a login asks for them only where a test denies them. */
    private JsBridge app() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Stored in `main` so later steps can read the page's WebView and the dialogs on its
        // window.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return JsBridge.getInstance();
    }

    /** The page asks for one-key login; without the carrier key it opens the code login screen. */
    private LoginActivity openLogin() {
        app()._loginByOneKey();
        Intent intent = next();
        // Type 1 is the code-login mode and 2 the password mode, as the mode-switch tests show; 0
        // would mean the extra is missing.
        assertEquals(1, intent.getIntExtra("type", 0));
        return start(LoginActivity.class, intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose whole text equals `text`.
     * Returns null when none matches, and `tap` then throws.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(Activity a, String text) {
        withText(a.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Clicks the first ClickableSpan covering the first character of `title`; the lookup throws if
     * no span sits there.
     */
    private static void tapLink(TextView view, String title) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(title);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }

    /**
     * Once the send toast appears, `backend.lastCode(phone)` holds the code to type in.
     */
    private void getCode(LoginActivity login, String phone) throws InterruptedException {
        type(login, R.id.phone, phone);
        login.findViewById(R.id.getcodeBtn).performClick();
        awaitToast("验证码已发送");
    }

    /**
     * Asks the server for the "index" config with the stored token; its playerId shows which
     * player that token logs in as.
     */
    private long playerOfToken() {
        return CloudApi.getInstance().getSysConfig("index").playerId;
    }

    @Test
    public void codeLogin() throws Exception {
        LoginActivity login = openLogin();
        // Denied after the login screen opens, so when the login completes the main screen finds
        // notification permission missing and shows the dialog with "允许" that the last step waits
        // for.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        getCode(login, PHONE);
        TextView getCode = login.findViewById(R.id.getcodeBtn);
        // During the countdown the button is disabled and its text counts down from "已发送(".
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("已发送("));

        // Ticking the agreement first keeps the consent dialog from showing.
        login.findViewById(R.id.agreeRadio).performClick();
        type(login, R.id.code, backend.lastCode(PHONE));
        login.findViewById(R.id.codeLogin).performClick();
        await(login::isFinishing);
        String token = SPStaticUtils.getString("auth");
        assertEquals(token, JsBridge.getInstance().getAuthToken());
        // The page learns of the login through evaluated JavaScript that passes the token as a
        // quoted string.
        await(() -> ("zeroSDK.loginSuccess(\"" + token + "\")").equals(shadowOf(main.webView).getLastEvaluatedJavascript()));
        await(() -> !DeviceUtil.getDeviceId().isEmpty());
        assertEquals(backend.player(PHONE).id, playerOfToken());
        // A successful login clears the stored countdown state.
        assertTrue(login.getSharedPreferences("login_code_countdown", Context.MODE_PRIVATE).getAll().isEmpty());
        await(() -> withText(main.getWindow().getDecorView(), "允许") != null);
    }

    @Test
    public void phoneRuleWaitAndWrongCodeShowTheirMessages() throws Exception {
        LoginActivity login = openLogin();
        // Ten digits keep the button disabled; eleven digits starting "12" enable it but fail the
        // phone rule, and no code is issued.
        type(login, R.id.phone, "1380013800");
        assertFalse(login.findViewById(R.id.getcodeBtn).isEnabled());
        type(login, R.id.phone, "12800138000");
        login.findViewById(R.id.getcodeBtn).performClick();
        awaitToast("请输入正确的手机号");
        assertNull(backend.lastCode("12800138000"));

        getCode(login, PHONE);
        // A second request for the same number during the countdown leaves the send confirmation
        // as the latest toast. A different number gets the wait message and no code.
        login.getCode(null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, "13900139000");
        login.getCode(null);
        awaitToast("请等待倒计时结束后再发送验证码");
        assertNull(backend.lastCode("13900139000"));

        type(login, R.id.phone, PHONE);
        String code = backend.lastCode(PHONE);
        // Changes only the first digit so the code is always wrong: "123456" becomes "923456", and
        // "923456" becomes "023456".
        type(login, R.id.code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        login.findViewById(R.id.agreeRadio).performClick();
        login.findViewById(R.id.codeLogin).performClick();
        awaitToast("验证码错误");
        assertFalse(login.isFinishing());
        // A failed login stores no token.
        assertEquals("", SPStaticUtils.getString("auth"));
    }

    @Test
    public void countdownSurvivesModeSwitchAndRestart() throws Exception {
        LoginActivity login = openLogin();
        getCode(login, PHONE);
        // Switching mode finishes this screen and starts the password mode, which hides the code
        // input.
        login.findViewById(R.id.iv_login_switch_icon).performClick();
        assertTrue(login.isFinishing());
        LoginActivity password = start(LoginActivity.class, next());
        assertEquals(View.GONE, password.findViewById(R.id.layout_code_input).getVisibility());
        password.findViewById(R.id.iv_login_switch_icon_code).performClick();
        Intent back = next();
        assertEquals(1, back.getIntExtra("type", 0));

        // The returned code screen refills the phone and keeps the countdown running, so the
        // countdown outlives the activity that started it.
        LoginActivity again = start(LoginActivity.class, back);
        TextView getCode = again.findViewById(R.id.getcodeBtn);
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.phone)).getText().toString());
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("已发送("));
        again.finish();
        // A screen built without an intent still sees the running countdown, as it would after a
        // restart.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        getCode = restarted.findViewById(R.id.getcodeBtn);
        assertFalse(getCode.isEnabled());

        // 61 seconds of looper time ends the countdown; the button comes back enabled and shows
        // its normal label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(restarted.getString(R.string.get_code), getCode.getText().toString());
    }

    @Test
    public void passwordLoginWithVisibilityAndClear() throws Exception {
        // Registers the player with a password so the last step can log in with it.
        backend.addPlayer(PHONE, "secret");
        LoginActivity code = openLogin();
        code.findViewById(R.id.tv_login_switch_text).performClick();
        Intent intent = next();
        assertEquals(2, intent.getIntExtra("type", 0));
        LoginActivity login = start(LoginActivity.class, intent);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_password_input).getVisibility());
        login.findViewById(R.id.tv_forgot_password).performClick();
        awaitToast("请使用验证码登录后重置密码");

        login.findViewById(R.id.agreeRadio).performClick();
        type(login, R.id.phone, PHONE);
        type(login, R.id.password, "wrong");
        EditText password = login.findViewById(R.id.password);
        // Each tap flips the input type between the visible-password and the hidden-password
        // variation.
        login.findViewById(R.id.iv_password_visibility).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.iv_password_visibility).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        login.findViewById(R.id.codeLogin).performClick();
        awaitToast("账号或密码错误");

        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_password_clear).getVisibility());
        login.findViewById(R.id.iv_password_clear).performClick();
        assertEquals("", password.getText().toString());
        // With the password cleared, the login button is disabled.
        assertFalse(login.findViewById(R.id.codeLogin).isEnabled());
        login.findViewById(R.id.iv_phone_clear).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.phone)).getText().toString());

        type(login, R.id.phone, PHONE);
        type(login, R.id.password, "secret");
        login.findViewById(R.id.codeLogin).performClick();
        await(login::isFinishing);
        assertEquals(backend.player(PHONE).id, playerOfToken());
    }

    @Test
    public void consentDialogAgreesAndLogsIn() throws Exception {
        LoginActivity login = openLogin();
        getCode(login, PHONE);
        type(login, R.id.code, backend.lastCode(PHONE));
        // Without the agreement tick, the login tap opens the consent dialog instead of logging
        // in.
        login.findViewById(R.id.codeLogin).performClick();
        View decor = login.getWindow().getDecorView();
        assertEquals("隐私政策和用户协议", ((TextView) decor.findViewById(R.id.title)).getText().toString());
        // Cancel leaves `agreed` false and sends nothing.
        decor.findViewById(R.id.cancelBtn).performClick();
        assertFalse(login.agreed);

        login.findViewById(R.id.codeLogin).performClick();
        // OK sets `agreed` and goes on with the login, with no second tap on the login button.
        decor.findViewById(R.id.okBtn).performClick();
        assertTrue(login.agreed);
        await(login::isFinishing);
        assertEquals(backend.player(PHONE).id, playerOfToken());
    }

    @Test
    public void agreementLinksFaceVerifyAndBack() throws Exception {
        LoginActivity login = openLogin();
        TextView privacy = login.findViewById(R.id.privacyTextView);
        tapLink(privacy, "《隐私政策》");
        PrivacyWebviewActivity page = start(PrivacyWebviewActivity.class, next());
        // The privacy page loads from under the backend's base URL.
        assertEquals(backend.base() + "privacy/app/privacy.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        tapLink(privacy, "《用户协议》");
        assertTrue(next().getStringExtra("url").endsWith("/privacy/app/register.html"));
        // Tapping the agreement sentence itself ticks the agreement.
        tapLink(privacy, "我已阅读并同意");
        assertTrue(login.agreed);

        // "Not registered" closes the login screen and sends the main page to face verification
        // for account recovery.
        login.findViewById(R.id.tv_not_registered).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(backend.base() + "h5/humanFaceVerify?access=foundAccount&tagSrc=recoverAcc",
                shadowOf(main.webView).getLastLoadedUrl());

        // Built without an intent; the return key simply finishes it.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        other.findViewById(R.id.iv_login_return_key).performClick();
        assertTrue(other.isFinishing());
    }

    private static ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** A ready SIM of operator (number null leaves its number unreadable), then consent yes: the start registers the device. */
    private void sim(String operator, String number) throws InterruptedException {
        // Both phone permissions are needed for the SIM state and number to be readable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        ShadowTelephonyManager phone = telephony();
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator(operator);
        phone.setLine1Number(number);
        // The consent dialog that MainActivity shows at start; agreeing lets the app start
        // register the device, which the wait below confirms.
        main.getWindow().getDecorView().findViewById(R.id.okBtn).performClick();
        await(() -> AppConfig.encryptedToken != null && !DeviceUtil.getDeviceId().isEmpty());
    }

    private LoginAuthActivity authPage() {
        // Idles first so the posted start of the auth page is recorded before `next()` reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return start(LoginAuthActivity.class, next());
    }

    @Test
    public void oneKeyLoginFromThePage() throws Exception {
        JsBridge bridge = app();
        sim("46000", PHONE);
        bridge._loginByOneKey();
        LoginAuthActivity auth = authPage();
        // When started from the page, the auth page carries the one-key layout.
        assertNotNull(auth.findViewById(R.id.ll_onekey_login));
        ((ViewGroup) auth.findViewById(com.umeng.umverify.R.id.authsdk_protocol_view)).getChildAt(0).performClick();
        auth.findViewById(com.umeng.umverify.R.id.authsdk_login_view).performClick();
        await(() -> !SPStaticUtils.getString("auth").isEmpty() && auth.isFinishing());
        assertEquals(backend.player(PHONE).id, playerOfToken());
    }

    @Test
    public void oneKeyFromTheLoginScreenChecksSimAndAsksConsent() throws Exception {
        app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no SIM the one-key button only shows a toast and keeps the login screen open.
        telephony().setSimState(TelephonyManager.SIM_STATE_ABSENT);
        tap(login, "本机号码一键登录");
        awaitToast("请检查手机是否插入sim卡");
        assertFalse(login.isFinishing());

        sim("46001", PHONE);
        tap(login, "本机号码一键登录");
        assertTrue(login.isFinishing());
        LoginAuthActivity auth = authPage();
        // When started from the login screen, the auth page uses the layout with the code-login
        // entry.
        assertNotNull(auth.findViewById(R.id.ll_code_login));
        auth.findViewById(com.umeng.umverify.R.id.authsdk_login_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login was tapped without the agreement check, so a consent dialog appears; OK goes
        // on with the login.
        auth.getWindow().getDecorView().findViewById(R.id.okBtn).performClick();
        await(() -> !SPStaticUtils.getString("auth").isEmpty());
        assertEquals(backend.player(PHONE).id, playerOfToken());
    }

    @Test
    public void oneKeyFailuresOpenTheLoginScreen() throws Exception {
        JsBridge bridge = app();
        // A null number leaves the SIM's number unreadable, so the popup falls back to the code
        // login screen.
        sim("46000", null);
        bridge._loginByOneKeyPopUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, next().getIntExtra("type", 0));

        Thread.sleep(1100);
        // With the number readable, the popup opens the auth page, and its password link starts
        // the password mode.
        telephony().setLine1Number(PHONE);
        bridge._loginByOneKeyPopUp();
        authPage().findViewById(R.id.ll_password_login).performClick();
        assertEquals(2, start(LoginActivity.class, next()).getIntent().getIntExtra("type", 0));

        // the server's carrier key is not the one this device was given
        backend.stop();
        // A new backend replaces the old one and the API points at it.
        backend = new StandInBackend().start();
        CloudApi.apiBase = backend.base();
        Thread.sleep(1100);
        bridge._loginByOneKeyPopUp();
        LoginAuthActivity auth = authPage();
        ((ViewGroup) auth.findViewById(com.umeng.umverify.R.id.authsdk_protocol_view)).getChildAt(0).performClick();
        auth.findViewById(com.umeng.umverify.R.id.authsdk_login_view).performClick();
        // After the failure toast the code login screen is started from the main activity; peek
        // waits for it without taking it off the queue.
        awaitToast("一键登录失败，请使用验证码登录");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(1, next().getIntExtra("type", 0));
        assertEquals("", SPStaticUtils.getString("auth"));
    }

    @Test
    public void bridgeWebLoginTokenAndLogout() throws Exception {
        JsBridge bridge = app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        backend.addPlayer(PHONE, "secret");
        // The token comes straight from the API, as a web login page would hand it over.
        String token = CloudApi.getInstance().loginByPassword(PHONE, "secret").data;

        // The web login callback finishes the open login screen and keeps the token in the bridge
        // and in "auth".
        bridge._webLoginCallback(token);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(token, bridge.getAuthToken());
        assertEquals(token, SPStaticUtils.getString("auth"));
        await(() -> AppConfig.sysConfig != null && AppConfig.sysConfig.playerId != null && !DeviceUtil.getDeviceId().isEmpty());
        assertEquals(backend.player(PHONE).id, (long) AppConfig.sysConfig.playerId);

        // Logout clears both copies of the token, so a new login screen does not finish itself.
        bridge._logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bridge.getAuthToken());
        assertEquals("", SPStaticUtils.getString("auth"));
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }
}
