/*
 * Robolectric tests of push registration, notification clicks, app links and app routes. Each path
 * is followed to the activity it starts and, for web pages, to the URL that activity loads. Login
 * for these tests goes straight through CloudApi and stores the token in "auth", with no login
 * screen. Server-side effects are checked through the records the backend keeps per request kind,
 * such as "securityToken" and "faceScheme".
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.AppConfig;
import app.api.CloudApi;
import app.api.JsBridge;
import app.push.message.UrlRouter;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPStaticUtils;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.belvonix.zuhaobang.order.OrderManager;
import net.belvonix.zuhaobang.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushAndLinksTest extends AppTest {
    private static final String PHONE = "13900000007";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Up to 100 rounds of idling the main looper and then sleeping 50 ms, about 5 s. A last idle
     * runs callbacks posted during the final sleep before the check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** utilcodex writes a toast's text into its own view. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static MainActivity startApp() {
        DeviceUtil.setAgreePrivacy();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void login() {
        CloudApi api = CloudApi.getInstance();
        // The code request must succeed before `backend.lastCode` holds a code for the login.
        assertTrue(api.requestLoginCode(PHONE).isSucceed());
        SPStaticUtils.put("auth", api.loginByCode(PHONE, backend.lastCode(PHONE)).data);
    }

    /** The page that a WebActivity started with [intent] loads. */
    private static String pageOf(Intent intent) {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebView is the first child of the content container, not a view with its own id.
        View page = ((ViewGroup) web.findViewById(R.id.webContent)).getChildAt(0);
        return shadowOf((WebView) page).getLastLoadedUrl();
    }

    @Test
    public void pushTokenFromTheRegistrationIsKeptAndUploaded() throws Exception {
        PushAgent agent = PushAgent.getInstance(app());
        // Cleared first so the wait below sees the callback that this app start registers.
        agent.setRegisterCallback(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Agreeing in the consent dialog lets the app's init run the push registration.
        main.getWindow().getDecorView().findViewById(R.id.okBtn).performClick();
        // the app's init registers on a thread of its own (the SDK's stored key is left out: the
        // SDK's statics outlive a test's application, so whether it stores it again varies)
        await(() -> agent.getRegisterCallback() != null);

        // no Umeng server here: hand the token over as the SDK does
        agent.getRegisterCallback().onSuccess("Ak3u-made-up-device-token");
        // The token from the callback is kept on the device and then uploaded to the server with
        // the app key.
        assertEquals("Ak3u-made-up-device-token", DeviceUtil.getDeviceToken());
        await(() -> !backend.records("securityToken").isEmpty());
        JSONObject upload = backend.records("securityToken").get(0);
        assertEquals("Ak3u-made-up-device-token", upload.getString("token"));
        assertEquals("6af15bf3b321c5391a8b146c", upload.getString("appKey"));
    }

    @Test
    public void notificationClickOpensTheRouteInItsCustomField() throws Exception {
        // a cold start: the main screen is not running
        Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse("agoo://net.belvonix.zuhaobang/thirdpush"))
                .putExtra("body", "{\"msg_id\":\"uu01\",\"display_type\":\"notification\",\"body\":{\"title\":\"订单提醒\","
                        + "\"text\":\"您的订单即将到期\",\"after_open\":\"go_custom\",\"custom\":\"https://app.example/h5/notice?id=7\"}}");
        // The manifest sends this push click link to MfrMessageActivity.
        assertEquals(MfrMessageActivity.class.getName(),
                app().getPackageManager().resolveActivity(click, 0).activityInfo.name);
        MfrMessageActivity activity = Robolectric.buildActivity(MfrMessageActivity.class, click).setup().get();
        // The activity finishes at once and opens the message's custom URL in a WebActivity under
        // the backend's base URL.
        assertTrue(activity.isFinishing());
        Intent opened = nextStarted();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(backend.base() + "h5/notice?id=7", pageOf(opened));

        // a notification without a route only opens the app's notification handling
        click.putExtra("body", "{\"msg_id\":\"uu02\",\"display_type\":\"notification\",\"body\":{\"title\":\"活动\"}}");
        Robolectric.buildActivity(MfrMessageActivity.class, click).setup();
        assertNull(nextStarted());

        // the login route: the login keeps the token and leaves the user on the main screen
        click.putExtra("body", "{\"msg_id\":\"uu03\",\"display_type\":\"notification\",\"body\":{\"title\":\"登录\","
                + "\"after_open\":\"go_custom\",\"custom\":\"appscheme://app.example/login\"}}");
        Robolectric.buildActivity(MfrMessageActivity.class, click).setup();
        // The custom login route starts the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
        assertTrue(CloudApi.getInstance().requestLoginCode(PHONE).isSucceed());
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.code)).setText(backend.lastCode(PHONE));
        login.findViewById(R.id.agreeRadio).performClick();
        login.findViewById(R.id.codeLogin).performClick();
        await(login::isFinishing);
        String token = SPStaticUtils.getString("auth");
        // After the login, the main screen is started, and building it shows the bridge holding
        // the new token.
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, home).setup();
        assertEquals(token, JsBridge.getInstance().getAuthToken());
        assertEquals(backend.player(PHONE).id, (long) CloudApi.getInstance().getSysConfig("index").playerId);
    }

    @Test
    public void linkIntoTheAppOpensTheFaceRouteOfTheRunningOrder() throws Exception {
        startApp();
        login();
        // Creates a running order for the player; the order's scan config tells the app which
        // order a face link belongs to.
        long orderId = backend.createOrder(PHONE, backend.addAccount(11, "acc11", 1, 200), 2);
        OrderManager.INSTANCE.setScanConfig(CloudApi.getInstance().getOrderScanConfig(orderId).data);
        String link = "appscheme://app.example/faceResult?bizId=fb-31";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(SchemeReceiveActivity.class.getName(),
                app().getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // SchemeReceiveActivity finishes at once. It sends the link and order id to the server,
        // then opens the face page for that order.
        assertTrue(Robolectric.buildActivity(SchemeReceiveActivity.class, view).setup().get().isFinishing());
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        List<JSONObject> sent = backend.records("faceScheme");
        assertEquals(link, sent.get(0).getString("url"));
        assertEquals(orderId, sent.get(0).getLongValue("orderId"));
        assertEquals(backend.base() + "h5/face?orderId=" + orderId + "&n=1", pageOf(nextStarted()));
    }

    @Test
    public void linkNeedsLoginAndShowsTheServersRefusal() throws Exception {
        startApp();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://app.example/faceResult?bizId=fb-32"));
        Robolectric.buildActivity(SchemeReceiveActivity.class, view).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a token the link is refused locally with a toast.
        assertEquals("请先登录", toast());

        login(); // but no running order
        Robolectric.buildActivity(SchemeReceiveActivity.class, view).setup();
        // With a token but no running order, the server's refusal message is shown, nothing starts
        // and no link is recorded.
        await(() -> "未找到进行中的订单".equals(toast()));
        assertNull(nextStarted());
        assertTrue(backend.records("faceScheme").isEmpty());
    }

    @Test
    public void routesOpenWhatTheirNamesSay() {
        startApp();
        String pkg = app().getPackageName();
        // `openRoute` answers "1" when it handled the route. The overlay permission opens its own
        // settings page for this package in a new task.
        assertEquals("1", UrlRouter.openRoute("appscheme://app.example/requestPermission?value=android.permission.SYSTEM_ALERT_WINDOW"));
        Intent overlay = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + pkg, overlay.getDataString());
        assertTrue((overlay.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Other permissions open the app's details settings.
        assertEquals("1", UrlRouter.openRoute("appscheme://app.example/requestPermission?value=android.permission.CAMERA"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        // Surrounding spaces are trimmed, and the web URL is moved under the backend's base URL.
        assertEquals("1", UrlRouter.openRoute(" https://app.example/h5/help "));
        assertEquals(backend.base() + "h5/help", nextStarted().getStringExtra("url"));
        assertEquals("1", UrlRouter.openRoute("appscheme://app.example/login"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A permission route without a value, a web route without a URL, an unknown path, another
        // scheme and non-URL text all answer "0" and start nothing.
        for (String wrong : new String[]{"appscheme://app.example/requestPermission", "appscheme://app.example/web",
                "appscheme://app.example/nowhere", "tel:10086", "not a route"}) {
            assertEquals(wrong, "0", UrlRouter.openRoute(wrong));
        }
        assertNull(nextStarted());
    }

    @Test
    public void pageRouteOpensFromTheScreenAndAnswersThePage() {
        MainActivity main = startApp();
        JsBridge.getInstance()._execAppRoute("appscheme://app.example/web?url="
                + Uri.encode("https://app.example/h5/rule?x=1") + "&title=" + Uri.encode("规则"));
        shadowOf(Looper.getMainLooper()).idle();
        // Started from the main activity, so the intent carries no new-task flag.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("规则", web.getStringExtra("title"));
        assertEquals(0, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(backend.base() + "h5/rule?x=1", pageOf(web));
        // The page gets the route result through a JavaScript callback: '1' when opened, '0' for
        // null.
        assertEquals("zeroSDK._execAppRoute_callback('1')", shadowOf(main.webView).getLastEvaluatedJavascript());

        JsBridge.getInstance()._execAppRoute(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zeroSDK._execAppRoute_callback('0')", shadowOf(main.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void notifyDialogAfterLoginRoutesToTheNotificationSettings() throws Exception {
        MainActivity main = startApp();
        // A loaded config must be present before the login success shows the notification dialog.
        AppConfig.sysConfig = CloudApi.getInstance().getSysConfig("home");
        JsBridge.getInstance().onLoginSuccess("t0k");
        await(() -> main.getWindow().getDecorView().findViewById(R.id.okBtn) != null);
        View allow = main.getWindow().getDecorView().findViewById(R.id.okBtn);
        allow.performClick();
        Intent settings = nextStarted();
        // Allowing opens this app's notification settings, with its package passed as the extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
