/*
 * Runs the app's cloud-game launch paths end to end under Robolectric. start() signs a player in
 * against the backend and opens MainActivity, and the test then calls JsBridge the way the web
 * page would. Each game screen is built from the intent that MainActivity started, then driven
 * with faked SDK messages, status callbacks and taps on CloudGameLauncher's static pop dialog. The
 * last JavaScript evaluated in the main WebView shows which success or fail callback the page
 * received. Waits spin the main looper while background threads answer, and idleFor moves
 * Robolectric's clock for timers.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.api.CloudApi;
import app.api.JsBridge;
import app.api.JsBridge2;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPStaticUtils;
import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.Message;
import com.haima.hmcp.widgets.HmcpVideoView;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.phone.VePhoneEngine;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.belvonix.zuhaobang.bean.MessageBean;
import net.belvonix.zuhaobang.enums.LaunchTypeEnum;
import net.belvonix.zuhaobang.hmy.CloudGameLauncher;
import net.belvonix.zuhaobang.hmy.HmyActivity;
import net.belvonix.zuhaobang.hsy.HsyActivity;
import net.belvonix.zuhaobang.util.DeviceUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.haima.HmAVDelayCloudConfig;
import org.webrtc.haima.HmRtcSdkCloudCfg;

public class CloudGameTest extends AppTest {
    private static final String PHONE = "13800000011";
    private MainActivity main;

    /** A signed-in player on the app's main screen. */
    private MainActivity start() {
        // Signs in through the code flow, stores the token and records privacy consent before
        // building MainActivity, so the consent dialog is not in the way.
        CloudApi api = CloudApi.getInstance();
        api.requestLoginCode(PHONE);
        SPStaticUtils.put("auth", api.loginByCode(PHONE, backend.lastCode(PHONE)).data);
        DeviceUtil.setAgreePrivacy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Sleeps and drains the main looper up to 200 times at 25 ms (about five seconds); on
        // failure the message shows the page's last script, the latest toast and the dialog text.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("page: " + (main == null ? null : page()) + " toast: " + ShadowToast.getTextOfLatestToast() + " dialog: " + (CloudGameLauncher.popDialog == null ? null : dialogText()), done.getAsBoolean());
    }

    /** The next screen the app opens (from any thread), as Android would start it. */
    private Intent started() throws InterruptedException {
        // getNextStartedActivity consumes the recorded intent, so each start can be read once; it
        // is polled because launches can come from background threads.
        Intent next = shadowOf(main).getNextStartedActivity();
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("page: " + page(), next);
        return next;
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the screen gets the same extras the app put in.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** What the page was told last. */
    private String page() {
        idle();
        // The last JavaScript run in MainActivity's WebView, which is how the bridge answers the
        // page.
        return shadowOf(main.webView).getLastEvaluatedJavascript();
    }

    /** The cloud game sends a message through the SDK. */
    private static void cloudSays(HmyActivity game, String type, Object data) {
        Message message = new Message();
        // The SDK payload is a MessageBean JSON whose data field is itself a JSON string, or null.
        message.payload = JSON.toJSONString(new MessageBean(type, data == null ? null : JSON.toJSONString(data)));
        game.onMessage(message);
        idle();
    }

    /** Chromium tells the page's client that it loaded (Robolectric's WebView has no progress). */
    private static void pageLoaded(Activity activity, WebView web) {
        // onPageFinished is handed a view that reports 100% progress, so the client treats the
        // load as complete.
        WebView loaded = new WebView(activity) {
            @Override
            public int getProgress() {
                return 100;
            }
        };
        shadowOf(web).getWebViewClient().onPageFinished(loaded, shadowOf(web).getLastLoadedUrl());
        idle();
    }

    private static String dialogText() {
        // Null when the current dialog layout has no desc view.
        TextView desc = CloudGameLauncher.popDialog.findViewById(R.id.desc);
        return desc == null ? null : desc.getText().toString();
    }

    private static void tap(int button) {
        CloudGameLauncher.popDialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void rentalOnHaimaPlaysAndAnswersThePage() throws Exception {
        start();
        long order = backend.createOrder(PHONE, backend.addAccount(101L, "9001", 2, 300), 2);
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "1");
        ActivityController<HmyActivity> controller = open(HmyActivity.class);
        HmyActivity game = controller.get();

        // init, play: status 1 then 2, and the launch reported with the session's cloud id
        await(() -> !backend.records("launchEvent").isEmpty());
        assertEquals(HmcpManager.getInstance().getCloudId(), backend.records("launchEvent").get(0).getString("cloudId"));
        assertEquals(View.GONE, game.findViewById(R.id.cloudTipsLayout).getVisibility());

        cloudSays(game, "AUTH_SUCCESS", null);
        // Back during play asks for confirmation; confirming finishes the screen, and destroying
        // it sends the success callback to the page.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("当前正在游戏中，确认退出游戏吗？", dialogText());
        tap(R.id.okBtn);
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._startGameAndroid_success_callback()", page());
    }

    @Test
    public void qqHostingFormHostsOnHaimaAndAnswersThePage() throws Exception {
        start();
        // Without a QQ the form only shows a toast; with account and password it finishes and
        // starts the HmyActivity screen.
        ActivityController<QQAuthActivity> form = Robolectric.buildActivity(QQAuthActivity.class,
                new Intent().putExtra("gameId", 102L)).setup();
        QQAuthActivity auth = form.get();
        auth.qqLogin(null);
        idle();
        assertEquals("请输入QQ", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.auth_qq)).setText("20002");
        ((EditText) auth.findViewById(R.id.auth_passwd)).setText("pw");
        auth.qqLogin(null);
        assertTrue(auth.isFinishing());

        ActivityController<HmyActivity> controller = open(HmyActivity.class);
        HmyActivity game = controller.get();
        // The game screen shows the account that the form passed on.
        assertEquals("20002", ((TextView) game.findViewById(R.id.tv_account)).getText().toString());
        await(() -> !backend.records("launchEvent").isEmpty());
        cloudSays(game, "QQ_LOGIN_SUCCEED", Map.of("qq", "20002", "qqlogin", 1, "scanAuth", 0));
        // with a password the server checks the login itself; not done yet
        game.findViewById(R.id.cloudCompleteBtn).performClick();
        await(() -> CloudGameLauncher.popDialog != null);
        assertEquals("授权未完成，请重试", dialogText());
        tap(R.id.okBtn);

        // AUTH_SUCCESS with the same QQ finishes the screen at once, and the page gets that QQ in
        // its success callback.
        cloudSays(game, "AUTH_SUCCESS", Map.of("qq", "20002"));
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._qqLogin_success_callback('20002')", page());

        // The form prefills the account and password it last submitted.
        QQAuthActivity again = Robolectric.buildActivity(QQAuthActivity.class).setup().get();
        assertEquals("20002", ((EditText) again.findViewById(R.id.auth_qq)).getText().toString());
        assertEquals("pw", ((EditText) again.findViewById(R.id.auth_passwd)).getText().toString());
    }

    @Test
    public void qqAuthRefreshBranchesAndQrCodeHosting() throws Exception {
        start();
        JsBridge bridge = JsBridge.getInstance();
        // A literal "undefined" account id counts as a bad parameter, an unknown account gives the
        // server error text, and qqAuthType 0 is not supported on this client.
        bridge._qqAuthRefreshAndroid("undefined", "77", "1");
        assertEquals("zeroSDK._qqAuthRefresh_fail_callback('参数错误')", page());
        bridge._qqAuthRefreshAndroid("999", "77", "1");
        assertEquals("zeroSDK._qqAuthRefresh_fail_callback('服务器开小差中，请稍后重试')", page());
        long account = backend.addAccount(103L, "30003", 1, 300);
        backend.setAccount(account, "qqAuthType", 0);
        bridge._qqAuthRefreshAndroid(String.valueOf(account), "77", "1");
        assertEquals("zeroSDK._qqAuthRefresh_fail_callback('暂不支持，请用iOS版本刷新')", page());

        // the QQ authorisation has lapsed: QR codes in the cloud game, then the scanned result
        backend.setAccount(account, "qqAuthType", 1);
        bridge._qqAuthRefreshAndroid(String.valueOf(account), "77", "1");
        ActivityController<HmyActivity> controller = open(HmyActivity.class);
        HmyActivity game = controller.get();
        await(() -> !backend.records("launchEvent").isEmpty());
        cloudSays(game, "QQ_LOGIN_SUCCEED", Map.of("qq", "30003"));
        game.findViewById(R.id.cloudCompleteBtn).performClick();
        // The completion tap fetches a QR sig for the QQ into CloudGameLauncher.qrSigMap; the
        // AUTH_SUCCESS task result below, with code 1 at both levels, then reports hosting
        // success.
        await(() -> CloudGameLauncher.qrSigMap != null && CloudGameLauncher.qrSigMap.containsKey("30003"));
        Map<String, Object> task = Map.of("taskId", "30003", "code", 1,
                "subResult", List.of(Map.of("taskId", "30003", "code", 1)));
        cloudSays(game, "AUTH_SUCCESS", Map.of("qq", "30003", "taskResult", JSON.toJSONString(task)));
        await(() -> CloudGameLauncher.popDialog != null);
        assertEquals("托管成功", dialogText());
        tap(R.id.okBtn);
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._qqAuthRefresh_success_callback('77')", page());
        // Afterwards the account's QQ auth status reads 1 through the API.
        assertEquals(1, CloudApi.getInstance().getAccountInfo(account).getIntValue("qqAuthStatus"));

        // QQ is fine but the cloud game's authorisation lapsed: the cloud phone
        backend.setAccount(account, "cloudGame", 1);
        bridge._qqAuthRefreshAndroid(String.valueOf(account), "77", "1");
        // With cloudGame set to 1 on the account, the refresh opens HsyActivity instead.
        assertEquals(HsyActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void cloudPhoneHostingOnVolcengine() throws Exception {
        start();
        // A short heartbeat interval lets two beats arrive within the await window.
        backend.setPhoneBeat(100);
        JsBridge.getInstance()._qqLogin("104", "1", "40004", "pw", "undefined", "2");
        Intent intent = started();
        String ticket = intent.getStringExtra("ticket");
        // the player's later cloud phone elsewhere: this screen still plays its own
        CloudApi.getInstance().getLicense(LaunchTypeEnum.云游戏托管, 104L, "40005", null, null, null);
        ActivityController<HsyActivity> controller = Robolectric.buildActivity(HsyActivity.class, intent).setup();
        HsyActivity phone = controller.get();
        // The pod name in the engine's debug data starts with the first eight characters of the
        // ticket, which ties the session to this intent's ticket.
        await(() -> String.valueOf(VePhoneEngine.getInstance().getDebugData()).contains("pod=pod-" + ticket.substring(0, 8))
                && backend.session(ticket).getIntValue("beats") >= 2);
        assertEquals("40004", ((TextView) phone.findViewById(R.id.tv_account)).getText().toString());
        // The hosting timer starts at 30 minutes; either reading is accepted, since a second may
        // pass.
        assertTrue(((TextView) phone.findViewById(R.id.cloudTimer)).getText().toString().matches("30:00|29:59"));

        // the pod's app opens the camera: allowed, but this device has none
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VePhoneEngine.getInstance().getCameraManager().requestFromPod(CameraId.FRONT);
        await(() -> "启动失败".equals(ShadowToast.getTextOfLatestToast()));

        // Close asks for confirmation and cancel keeps the screen; the login button then
        // authorises the session and finishes with the page's success callback.
        phone.findViewById(R.id.tv_volcengine_cloud_close).performClick();
        idle();
        assertEquals("托管未完成，是否确定退出？", dialogText());
        tap(R.id.cancelBtn);
        phone.findViewById(R.id.tv_volcengine_login).performClick();
        await(phone::isFinishing);
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._qqLogin_success_callback('40004')", page());
        assertTrue(backend.session(ticket).getBooleanValue("authorized"));

        // a second hosting: the server closes the phone, then the hosting time runs out
        JsBridge.getInstance()._qqLogin("104", "1", "40004", "pw", "undefined", "2");
        intent = started();
        controller = Robolectric.buildActivity(HsyActivity.class, intent).setup();
        // Marking the session closed on the backend brings up the closed dialog; 31 minutes of
        // clock then pass the 30-minute hosting limit.
        backend.session(intent.getStringExtra("ticket")).put("open", false);
        await(() -> CloudGameLauncher.popDialog != null && "云手机已关闭".equals(dialogText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals("托管时间已到，请退出重试", dialogText());
        tap(R.id.okBtn);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Ending this way sends the page the fail callback with the hosting-failure text.
        assertEquals("zeroSDK._qqLogin_fail_callback('托管失败')", page());

        // the screen brought back after the app's process was gone: its ticket alone starts the phone
        JsBridge.getInstance()._qqLogin("104", "1", "40004", "pw", "undefined", "2");
        intent = started();
        String again = intent.getStringExtra("ticket");
        // reset clears CloudGameLauncher's statics, so the screen has only the intent's ticket
        // extra to start from.
        CloudGameLauncher.reset();
        controller = Robolectric.buildActivity(HsyActivity.class, intent).setup();
        await(() -> String.valueOf(VePhoneEngine.getInstance().getDebugData()).contains("pod=pod-" + again.substring(0, 8)));
        controller.get().findViewById(R.id.tv_volcengine_login).performClick();
        await(controller.get()::isFinishing);
        assertTrue(backend.session(again).getBooleanValue("authorized"));
        controller.pause().stop().destroy();
    }

    @Test
    public void webCloudGameFromTheOrderAndFromAnAdminStart() throws Exception {
        start();
        long account = backend.addAccount(105L, "50005", 3, 300);
        long order = backend.createOrder(PHONE, account, 2);
        // the order's own type: OrderManager reads the scan config, gameType 3 is the web cloud game
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        ActivityController<CloudGameV2Activity> controller = open(CloudGameV2Activity.class);
        CloudGameV2Activity v2 = controller.get();
        WebView web = v2.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.base() + "h5/cloud?ticket="));
        assertEquals(View.GONE, v2.findViewById(R.id.cloudTipsLayout).getVisibility());
        pageLoaded(v2, web);
        // After the load, the screen calls cloudGameV2Init with 2, the API base, the account id
        // and the order id.
        assertEquals("cloudGameV2Init(2, '" + backend.base() + "', " + account + ", " + order + ");",
                shadowOf(web).getLastEvaluatedJavascript());
        controller.pause().stop().destroy();

        // an admin starts the account ("000" + account): the kick-off page with its tips buttons
        JsBridge.getInstance()._qqLogin("105", "1", "00050005", null, "undefined", "1");
        controller = open(CloudGameV2Activity.class);
        v2 = controller.get();
        web = v2.findViewById(R.id.webview);
        // An admin start shows the tips panel, and its confirm and reset buttons call
        // clickConfirm() and clickReset() in the page.
        assertEquals(View.VISIBLE, v2.findViewById(R.id.cloudTipsLayout).getVisibility());
        v2.findViewById(R.id.cloudCompleteBtn).performClick();
        idle();
        assertEquals("clickConfirm()", shadowOf(web).getLastEvaluatedJavascript());
        v2.findViewById(R.id.cloudReset).performClick();
        idle();
        assertEquals("clickReset()", shadowOf(web).getLastEvaluatedJavascript());

        // the tips panel is dragged and stays there; let go past the left edge, it keeps to that side
        ViewGroup root = v2.findViewById(R.id.dragHelperView);
        View tips = v2.findViewById(R.id.cloudTipsLayout);
        int home = tips.getLeft();
        drag(root, tips, -100);
        int left = tips.getLeft();
        // A 100 px drag to the left moves the panel but keeps it on screen, and a relayout does
        // not put it back.
        assertTrue(left > 0 && left < home);
        root.requestLayout();
        idle();
        assertEquals(left, tips.getLeft());
        drag(root, tips, -300);
        root.requestLayout();
        idle();
        // A 300 px drag goes past the left edge, and after relayout the panel's left is 0.
        assertEquals(0, tips.getLeft());

        // the page's screenshot (Robolectric's WebView takes no frame from layout: it is given one)
        web.setRight(root.getWidth());
        web.setBottom(root.getHeight());
        JsBridge2 sdk = (JsBridge2) shadowOf(web).getJavascriptInterface("xfSDK");
        // captureScreenshot returns a Base64 PNG: bytes 0 to 3 are the PNG signature, and bytes 16
        // and 20 hold the IHDR width and height, which must match the root view.
        ByteBuffer png = ByteBuffer.wrap(Base64.getDecoder().decode(sdk.captureScreenshot()));
        assertEquals(0x89504E47, png.getInt(0));
        assertEquals(root.getWidth(), png.getInt(16));
        assertEquals(root.getHeight(), png.getInt(20));
        // hideLoading and showLoading toggle the loading cover, and showLoading also sets its
        // text.
        sdk.hideLoading();
        idle();
        assertEquals(View.GONE, v2.findViewById(R.id.loadingBgView).getVisibility());
        sdk.showLoading("登录中", "#80000000");
        idle();
        assertEquals(View.VISIBLE, v2.findViewById(R.id.loadingBgView).getVisibility());
        assertEquals("登录中", ((TextView) v2.findViewById(R.id.loadingText)).getText().toString());
        sdk.notifyLoginResult(true, null);
        // A login result without a QQ passes the string null to the page.
        assertEquals("zeroSDK._qqLogin_success_callback('null')", page());
        controller.pause().stop().destroy();
    }

    /** A finger drags [view] sideways by dx on [parent], in small steps, and lets go. */
    private static void drag(ViewGroup parent, View view, int dx) {
        // Starts 10 px inside the view's top-right corner so the down event lands on it, then
        // sends 20 moves 16 ms apart and the release at the full offset.
        long t = SystemClock.uptimeMillis();
        float x = view.getRight() - 10;
        float y = view.getTop() + 10;
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 20f, y, 0));
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void dialogCountdownsEndOnTheCancelPath() {
        start();
        int[] cancels = {0};
        // As the assertions read it, 3000 ms drives the button countdown and 65000 ms the text
        // clock, so the text shows 00:01:05 or 00:01:04 and the button 3 or 4.
        Runnable timed = () -> CloudGameLauncher.showDialog(null, "%s后自动退出", "继续", "退出(%s)",
                3000L, 65000L, null, null, null, () -> cancels[0]++);
        timed.run();
        idle();
        assertTrue(dialogText().matches("00:01:0[45]后自动退出"));
        TextView exit = CloudGameLauncher.popDialog.findViewById(R.id.cancelBtn);
        assertTrue(exit.getText().toString().matches("退出\\([34]\\)"));
        // tapped before the end: the countdown stops with the dialog
        tap(R.id.cancelBtn);
        // Five seconds of clock after the tap would pass the 3 s countdown, yet the cancel
        // callback ran only once, from the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, cancels[0]);
        // left to run out, it takes the cancel path once and closes
        timed.run();
        idle();
        View dialog = CloudGameLauncher.popDialog;
        // Left untouched, the 3 s countdown ends within the five seconds, runs the cancel callback
        // once and detaches the dialog view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, cancels[0]);
        assertNull(dialog.getParent());
    }

    @Test
    public void haimaRtcConfigsReadTheirFields() {
        // delays: "max-salt" per stage; one bad entry turns the whole config off
        HmAVDelayCloudConfig delay = new HmAVDelayCloudConfig();
        HmAVDelayCloudConfig.AVDelayParameters params = new HmAVDelayCloudConfig.AVDelayParameters();
        // A null config leaves delay handling off.
        delay.parseAVDelayCloudConfig(null, params);
        assertFalse(params.enable);
        delay.parseAVDelayCloudConfig("enable:1,a_cap:100-50,v_play:200-120,debug_log:1", params);
        assertTrue(params.enable && params.isDebugLog);
        // Observed values: a_cap 100-50 maps 300 to 200 and leaves 80 as is, v_play 200-120 maps
        // 250 to 260, and the unset v_dec stage returns 300 unchanged.
        assertEquals(200, HmAVDelayCloudConfig.calculateParameters(300, params.mAudioCaptureParameters));
        assertEquals(80, HmAVDelayCloudConfig.calculateParameters(80, params.mAudioCaptureParameters));
        assertEquals(260, HmAVDelayCloudConfig.calculateParameters(250, params.mVideoPlayParameters));
        assertEquals(300, HmAVDelayCloudConfig.calculateParameters(300, params.mVideoDecodeParameters));
        // ToString lists enable and the configured stages, without debug_log.
        assertEquals("enable:1,a_cap:100-50,v_play:200-120", delay.ToString());
        // A non-numeric enable, a stage without a dash, a negative max or a non-numeric max each
        // leaves the whole config disabled, with v_dec's max at -1 even though v_dec itself is
        // valid.
        for (String bad : new String[]{"enable:yes,v_dec:10-20", "enable:1,a_enc:100,v_dec:10-20",
                "enable:1,a_enc:-5-20,v_dec:10-20", "enable:1,a_enc:x-20,v_dec:10-20"}) {
            HmAVDelayCloudConfig.AVDelayParameters off = new HmAVDelayCloudConfig.AVDelayParameters();
            new HmAVDelayCloudConfig().parseAVDelayCloudConfig(bad, off);
            assertFalse(bad, off.enable);
            assertEquals(bad, -1, off.mVideoDecodeParameters.maxThreshold);
        }

        // the module switch on this device (andr13, samsung SM-G9910): lists, then the cloud id's tail
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel("SM-G9910");
        ShadowBuild.setVersionRelease("13.0.1");
        Map<String, Boolean> cases = new LinkedHashMap<>();
        cases.put(null, false);
        cases.put("enable:1", true);
        cases.put("enable:1,black_list:andr13-samsung.SM-G?", false);
        cases.put("enable:1,white_list:andr1?-Samsung.sm-g9910,black_list:andr13-?.?", true);
        cases.put("enable:1,white_list:andr12-samsung.SM-G?", false);
        cases.put("enable:1,os_ver_list:andr9|andr12", false);
        cases.put("enable:1,os_ver_list:andr9,model_list:xiaomi.MI 9|samsung.SM-G?", true);
        cases.put("enable:1,cid_tail_num:10-30", false);
        cases.put("enable:1,cid_tail_num:40-50", true);
        cases.put("enable:1,cid_tail_num:40", true);
        for (Map.Entry<String, Boolean> c : cases.entrySet()) {
            assertEquals(c.getKey(), c.getValue(), new HmRtcSdkCloudCfg("hm_rtc", c.getKey(), "12345").isEnable());
        }
        // A cloud id with no digits turns the tail rule off, and ToString shows enable:0 when the
        // device matches no listed model.
        assertFalse(new HmRtcSdkCloudCfg("hm_rtc", "enable:1,cid_tail_num:40-50", "abc").isEnable());
        assertEquals("enable:0,model_list:xiaomi.MI 9,cid_tail_num:40-50",
                new HmRtcSdkCloudCfg("hm_rtc", "enable:1,model_list:xiaomi.MI 9,cid_tail_num:40-50", "12345").ToString());
    }

    @Test
    public void launcherAppAndTypesWithoutAScreenAnswerThePage() throws Exception {
        start();
        JsBridge bridge = JsBridge.getInstance();
        // An unknown order fails with the not-found text, and with type 5 set on the backend the
        // launch fails with the unsupported-version text.
        bridge._startGameAndroid("424242", "1");
        assertEquals("zeroSDK._startGameAndroid_fail_callback('订单不存在')", page());
        long order = backend.createOrder(PHONE, backend.addAccount(106L, "60006", 2, 300), 2);
        backend.setCloudGameType(0, 5);
        bridge._startGameAndroid(String.valueOf(order), "1");
        assertEquals("zeroSDK._startGameAndroid_fail_callback('当前版本不支持该云游戏')", page());

        // type 9: the launcher app, or the offer to install or update it
        backend.setCloudGameType(0, 9);
        bridge._startGameAndroid(String.valueOf(order), "1");
        // Type 9 needs the launcher app: a missing launcher, version 0 and then a missing game
        // each give a popup or a fail callback, and OK opens the store page for the game's
        // package.
        assertEquals("zeroSDK._startGameAndroid_fail_callback('请安装登号器')", page());
        assertEquals("请安装登号器", popupText(R.id.title));
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.installPackage(app("net.belvonix.launcher", 0));
        bridge._startGameAndroid(String.valueOf(order), "1");
        assertEquals("请更新登号器", popupText(R.id.title));
        packages.installPackage(app("net.belvonix.launcher", 1));
        bridge._startGameAndroid(String.valueOf(order), "1");
        assertEquals("zeroSDK._startGameAndroid_fail_callback('请先安装游戏106')", page());
        main.getWindow().getDecorView().findViewById(R.id.okBtn).performClick();
        assertEquals("market://details?id=com.game106", started().getDataString());
        packages.installPackage(app("com.game106", 1));
        bridge._startGameAndroid(String.valueOf(order), "1");
        // With both packages installed but no activity for the yylauncher scheme, the player is
        // asked to reinstall the launcher.
        assertEquals("请重新安装登号器", popupText(R.id.title));

        ComponentName launcher = new ComponentName("net.belvonix.launcher", "net.belvonix.launcher.Host");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("yylauncher");
        packages.addIntentFilterForActivity(launcher, filter);
        // Once an activity handles yylauncher VIEW links, the launch succeeds; the started link's
        // host is tuoguan, and its JSON config names the game package and has no launcher key.
        bridge._startGameAndroid(String.valueOf(order), "1");
        assertEquals("zeroSDK._startGameAndroid_success_callback()", page());
        Uri link = started().getData();
        assertEquals("tuoguan", link.getHost());
        JSONObject config = JSON.parseObject(link.getQueryParameter("config"));
        assertEquals("com.game106", config.getString("package"));
        assertFalse(config.containsKey("launcher"));
    }

    /**
     * A minimal PackageInfo for the shadow package manager, with a version code for the update
     * check.
     */
    private static PackageInfo app(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private String popupText(int id) {
        idle();
        // Reads from the main window, where the launcher popups are added.
        return ((TextView) main.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    /** The SDK reports a status of the play session. */
    private static void status(HmyActivity game, int status, Map<String, String> data) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("data", JSON.toJSONString(data));
        // HmcpPlayerStatusCallback takes JSON holding the status number and the data map
        // serialised as a string.
        game.HmcpPlayerStatusCallback(json.toJSONString());
        idle();
    }

    @Test
    public void haimaStatusesAndMessagesOfARental() throws Exception {
        start();
        long order = backend.createOrder(PHONE, backend.addAccount(107L, "70007", 2, 300), 2);
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "1");
        ActivityController<HmyActivity> controller = open(HmyActivity.class);
        HmyActivity game = controller.get();
        await(() -> backend.records("launchEvent").size() == 1);

        // Status 5 shows its data as a toast, 29 shows an error dialog with message and code and
        // falls back to defaults for both, and 42 picks its text by stateChangeReason.
        status(game, 5, Map.of("data", "当前为移动网络"));
        assertEquals("当前为移动网络", ShadowToast.getTextOfLatestToast());
        status(game, 29, Map.of("errorMessage", "链路中断", "errorCode", "E29"));
        assertEquals("错误描述:链路中断\n错误码:E29", dialogText());
        status(game, 29, Map.of());
        assertEquals("错误描述:当前网络环境不稳定，请切换网络退出重试\n错误码:null", dialogText());
        status(game, 42, Map.of("stateChangeReason", "100009"));
        assertEquals("租客已登录游戏，即将退出云游戏", dialogText());
        status(game, 42, Map.of("stateChangeReason", "1"));
        assertEquals("本次体验已到时，即将退出云游戏", dialogText());

        // no touch for the licence's noInputTime: the stand-in reports 11; reconnecting plays again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("长时间未操作，网络连接已断开", dialogText());
        // OK on the idle dialog relaunches the game, which shows up as a second launch event.
        tap(R.id.okBtn);
        await(() -> backend.records("launchEvent").size() == 2);

        // An authorisation failure and a logout message each show a dialog; confirming the logout
        // closes the game, and the page gets the fail callback.
        cloudSays(game, "AUTHORIZATION_FAIL", null);
        assertEquals("托管失败，请稍后再试", dialogText());
        cloudSays(game, "AUTH_LOGIN_OUT", null);
        assertEquals("检测到游戏已退出登录，请重新启动游戏上号", dialogText());
        tap(R.id.okBtn);
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._startGameAndroid_fail_callback('上号失败')", page());
    }

    @Test
    public void hostingGiveUpPermissionsAndTheCloudToGoBackTo() throws Exception {
        start();
        JsBridge.getInstance()._qqLogin("108", "1", "80008", "pw", "undefined", "1");
        ActivityController<HmyActivity> controller = open(HmyActivity.class);
        HmyActivity game = controller.get();
        await(() -> backend.records("launchEvent").size() == 1);
        String cloudId = HmcpManager.getInstance().getCloudId();
        assertTrue(((TextView) game.findViewById(R.id.cloudTimer)).getText().toString().matches("30:00|29:59"));

        // the cloud game asks for the camera: refused; then for the microphone: granted before
        game.onPermissionNotGranted(Manifest.permission.CAMERA);
        idle();
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.onPermissionNotGranted(Manifest.permission.RECORD_AUDIO);
        Field answers = HmcpVideoView.class.getDeclaredField("permissionResults");
        answers.setAccessible(true);
        assertEquals(Map.of(Manifest.permission.CAMERA, false, Manifest.permission.RECORD_AUDIO, true),
                answers.get(game.findViewById(R.id.gameView)));

        // A logged-in QQ that differs from the requested one makes giving up report the mismatch
        // to the page.
        cloudSays(game, "QQ_LOGIN_SUCCEED", Map.of("qq", "80009"));
        game.findViewById(R.id.cloudCloseBtn).performClick();
        idle();
        assertEquals("请确认是否放弃托管？", dialogText());
        tap(R.id.cancelBtn);
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._qqLogin_fail_callback('登录QQ账号不一致')", page());

        // the next hosting goes back to the same cloud; the server logs in with the password itself
        // (qrAuthType 3), once the cloud game says QQ is logged in
        long account = backend.addAccount(108L, "80008", 2, 300);
        backend.setPasswordAuthType(3);
        JsBridge.getInstance()._qqLogin("108", "1", "80008", "pw", "undefined", "1");
        controller = open(HmyActivity.class);
        game = controller.get();
        await(() -> backend.records("launchEvent").size() == 2);
        assertEquals(cloudId, backend.records("launchEvent").get(1).getString("cloudId"));
        // With qqlogin 0 the completion tap leaves the screen open; after qqlogin 1 it completes,
        // and the account's QQ auth status becomes 1.
        cloudSays(game, "QQ_LOGIN_SUCCEED", Map.of("qq", "80008", "qqlogin", 0));
        game.findViewById(R.id.cloudCompleteBtn).performClick();
        idle();
        assertFalse(game.isFinishing());
        cloudSays(game, "QQ_LOGIN_SUCCEED", Map.of("qq", "80008", "qqlogin", 1));
        game.findViewById(R.id.cloudCompleteBtn).performClick();
        await(game::isFinishing);
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._qqLogin_success_callback('80008')", page());
        assertEquals(1, CloudApi.getInstance().getAccountInfo(account).getIntValue("qqAuthStatus"));

        // a hosting without a QQ: the page is told the one logged in on the cloud game
        JsBridge.getInstance()._qqLogin("108", "1", "undefined", null, "undefined", "1");
        controller = open(HmyActivity.class);
        cloudSays(controller.get(), "AUTH_SUCCESS", Map.of("qq", "80010"));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._qqLogin_success_callback('80010')", page());
    }
}
