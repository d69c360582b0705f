/*
 * Runs orders from the page's _startGameAndroid call for each game type against the backend: scan
 * login (type 1), wx login (type 4), and cloud games (types 2 and 3). The static helpers are also
 * shared by the other order tests. They log in once, create an order on a game whose id equals its
 * type, install signed launcher apps, open MainActivity, and read the screen's texts or the latest
 * toast. Much of the flow finishes later, so tests poll with await. Intents are read from the
 * application's started-activity queue, and each read removes what it returns.
 */
package net.belvonix.zuhaobang.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.CloudApi;
import app.api.JsBridge;
import backend.StandInBackend;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lzf.easyfloat.EasyFloat;
import dialog.LoadingDialog;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.belvonix.zuhaobang.AppTest;
import net.belvonix.zuhaobang.MainActivity;
import net.belvonix.zuhaobang.R;
import net.belvonix.zuhaobang.util.DeviceUtil;
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** An order started from the page (JsBridge._startGameAndroid), for each game type. */
public class OrderFlowTest extends AppTest {
    /**
     * The one account every order is made for.
     */
    static final String PHONE = "13800000009";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling the main looper then sleeping 30 ms, about 30 seconds in
        // all. The final assert makes a condition that never comes true fail the test instead of
        // hanging it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts on the activity's screen, popups included. */
    static String screen(Activity activity) {
        return screenOf(activity.getWindow().getDecorView());
    }

    static String screenOf(View view) {
        // Depth-first. A TextView adds its text and a newline, then each child of a ViewGroup is
        // visited in order, so the texts come out in layout order. TextView is not a ViewGroup, so
        // its loop runs zero times.
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(screenOf(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The latest toast's text: utilcodex shows it in a view of its own, over apps when it may. */
    static String toast() {
        // Searches the window manager's views from newest to oldest for one whose class name
        // contains ToastUtils, and returns its text trimmed. It falls back to the system's latest
        // toast only when no such view is found, and returns null when there is neither.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).getClass().getName().contains("ToastUtils")) {
                return screenOf(windows.get(i)).trim();
            }
        }
        return ShadowToast.getLatestToast() == null ? null : screenOf(ShadowToast.getLatestToast().getView()).trim();
    }

    /** Signs [pkg] as its maker would: the signature is the package name's bytes. */
    static void sign(String pkg) {
        SigningInfo signing = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[] {new Signature(pkg.getBytes())});
        // The signing info is written into the package manager's mutable record for pkg, so later
        // signature reads of that package see these bytes.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(pkg).signingInfo = signing;
    }

    /** A game (or any) app as the device's package manager lists it: a launcher activity, signed. */
    static void installGame(String pkg) {
        // com.game1, for example, gets com.game1.Main with a MAIN/LAUNCHER filter, so launching
        // the package resolves to that activity.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        sign(pkg);
    }

    /** Opens the app, agreed to before. */
    static MainActivity open() {
        DeviceUtil.setAgreePrivacy();
        // The app's own package is signed the same way as the games before MainActivity is built.
        sign(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Logs in and makes an order of a game of [gameType] (game id = gameType). */
    static long order(StandInBackend backend, int gameType) {
        CloudApi api = CloudApi.getInstance();
        // The login code is requested and redeemed only while the stored auth is empty, so later
        // calls in the same test reuse the login. Every call still adds a new account named acc
        // plus the type and creates an order on it.
        if (SPStaticUtils.getString("auth", "").isEmpty()) {
            api.requestLoginCode(PHONE);
            SPStaticUtils.put("auth", api.loginByCode(PHONE, backend.lastCode(PHONE)).data);
        }
        return backend.createOrder(PHONE, backend.addAccount(gameType, "acc" + gameType, gameType, 300), 2);
    }

    static Intent nextStarted(String action) {
        Intent intent;
        // Earlier intents with other actions are dropped along the way, and null means the queue
        // ran out. Two calls in a row therefore return the first and second match.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    static boolean loadingClosed() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only when the most recent dialog is a dismissed LoadingDialog. A newer dialog of
        // another kind makes it false.
        return dialog instanceof LoadingDialog && !dialog.isShowing();
    }

    static IntentForResult awaitForResult(Activity activity) throws InterruptedException {
        // peek waits without consuming, so the get that follows returns and removes the same
        // request.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void scanLoginAsksOverlayAndCaptureThenLaunchesTheGameAndThePanel() throws Exception {
        long order = order(backend, 1);
        MainActivity main = open();
        installGame("com.game1");
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        // The permission list appears only after the order has loaded and the game is found.
        await(() -> main.findViewById(R.id.permissionList) != null);

        ((ViewGroup) main.findViewById(R.id.permissionList)).getChildAt(0).performClick();
        IntentForResult settings = awaitForResult(main);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The result comes back CANCELED, but the overlay is granted before it arrives. The flow
        // still goes on to the capture consent, so it depends on the permission state rather than
        // the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        IntentForResult consent = awaitForResult(main);
        assertNull(main.findViewById(R.id.permissionList));
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

        // The launch checks wait until DelayOpenFloatService's stop callback has been set.
        await(() -> DelayOpenFloatService.Companion.getStopCallback() != null);
        assertTrue(ScreenshotV2d.isReady());
        // The game's launcher intent is found first. Then two services come out of the queue in
        // order: one whose action extra is start, then DelayOpenFloatService.
        assertEquals("com.game1", nextStarted(Intent.ACTION_MAIN).getComponent().getPackageName());
        assertEquals("start", shadowOf(app()).getNextStartedService().getStringExtra("action"));
        assertEquals(DelayOpenFloatService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Robolectric does not run started services, so the service is created by hand. After
        // three seconds of looper time the operate panel must float and the service must have
        // stopped itself.
        ServiceController<DelayOpenFloatService> delay = Robolectric.buildService(DelayOpenFloatService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> EasyFloat.isShow("FloatWindowOperatePanelV2"));
        assertTrue(shadowOf(delay.get()).isStoppedBySelf());
        delay.destroy();
        // The scan config now current belongs to this order.
        assertEquals(order, (long) OrderManager.INSTANCE.getCurrentScanConfig().orderId);
    }

    @Test
    public void scanLoginStopsWithoutTheGameOrTheCaptureConsent() throws Exception {
        long order = order(backend, 1);
        MainActivity main = open();
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        // Without the game installed, only the install-the-game toast shows. The permission list
        // never appears, so the missing game is reported before any permission is asked.
        await(() -> "请安装游戏".equals(toast()));
        assertNull(main.findViewById(R.id.permissionList));

        installGame("com.game1");
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        await(() -> main.findViewById(R.id.startGameBtn) != null);
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.startGameBtn).performClick();
        IntentForResult consent = awaitForResult(main);
        // After the consent request, draining the looper starts no second request for a result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the capture consent leaves a message on the screen, ScreenshotV2d not ready,
        // and no game launched.
        await(() -> screen(main).contains("上号需要截屏/录屏权限"));
        assertFalse(ScreenshotV2d.isReady());
        assertNull(nextStarted(Intent.ACTION_MAIN));
    }

    @Test
    public void wxLoginAsksOverlayThenChecksAndPollsUntilScanned() throws Exception {
        long order = order(backend, 4);
        MainActivity main = open();
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        // The overlay prompt's OK opens the overlay settings page as a plain start, not for a
        // result.
        await(() -> main.findViewById(R.id.permission_title2) != null);
        main.findViewById(R.id.okBtn).performClick();
        assertNotNull(nextStarted(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));

        ShadowSettings.setCanDrawOverlays(true);
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        // With the overlay granted but no game, the toast shows and the backend has no safeCheck
        // record, so the check runs only after the game is found.
        await(() -> "请安装游戏".equals(toast()));
        assertTrue(backend.records("safeCheck").isEmpty());

        installGame("com.game4");
        // With the build tags set to test-keys, the check is recorded once and loading closes, but
        // no scan timer is left running.
        ShadowBuild.setTags("test-keys");
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        await(() -> backend.records("safeCheck").size() == 1 && loadingClosed());
        assertNull(OrderManager.INSTANCE.getScanTimer());

        // With release-keys, polling starts. The second record carries the game-start source and
        // the order id. When the timer ends, the backend counts one login.
        ShadowBuild.setTags("release-keys");
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        await(() -> OrderManager.INSTANCE.getScanTimer() != null);
        assertEquals("启动游戏", backend.records("safeCheck").get(1).getString("source"));
        assertEquals(order, backend.records("safeCheck").get(1).getLongValue("orderId"));
        await(() -> OrderManager.INSTANCE.getScanTimer() == null && loadingClosed());
        assertEquals(1, backend.order(order).getIntValue("logins"));
    }

    @Test
    public void wxPollStopsOnTimeoutOrRefusal() throws Exception {
        long order = order(backend, 4);
        long other = order(backend, 1);
        OrderManager.INSTANCE.setScanConfig(CloudApi.getInstance().getOrderScanConfig(order).data);
        // With wxScanTimeout cleared, a task that began 120,000 ms ago still ends with the timeout
        // toast.
        OrderManager.INSTANCE.getCurrentScanConfig().wxScanTimeout = null;
        new ScanPollTask(System.currentTimeMillis() - 120_000, order).run();
        await(() -> "启动超时，请稍后重试".equals(toast()));
        // A task that began 110,000 ms ago leaves the order's login count at 0.
        new ScanPollTask(System.currentTimeMillis() - 110_000, order).run();
        assertEquals(0, backend.order(order).getIntValue("logins"));
        // Polling the type-1 order is refused with a toast.
        new ScanPollTask(System.currentTimeMillis(), other).run();
        await(() -> "该订单不支持微信登录".equals(toast()));
    }

    @Test
    public void loadingWindowShowsOnceUntilItsTimeout() throws Exception {
        open();
        ShadowSettings.setCanDrawOverlays(true);
        // hidden as soon as asked for: it does not come up afterwards
        OrderManager.INSTANCE.showLoading("正在检测设备环境");
        OrderManager.INSTANCE.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EasyFloat.isShow("FloatWindowLoading"));
        OrderManager.INSTANCE.showLoading("正在登录中...");
        await(() -> EasyFloat.isShow("FloatWindowLoading"));
        // A second showLoading while the window is up replaces its text in place and leaves a
        // loading timer set.
        OrderManager.INSTANCE.showLoading("正在检测设备环境");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在检测设备环境", screenOf(EasyFloat.getFloatView("FloatWindowLoading")).trim());
        assertNotNull(OrderManager.INSTANCE.getLoadingTimer());
        // Running the timeout task by hand closes the window and clears the timer.
        new LoadingTimeoutTask().run();
        await(() -> !EasyFloat.isShow("FloatWindowLoading"));
        assertNull(OrderManager.INSTANCE.getLoadingTimer());
    }

    @Test
    public void cloudGameOrdersGoToTheCloudLauncherWithTheirType() throws Exception {
        long order = order(backend, 2);
        open();
        // The first order is made before open() and the second after it. Both use the login stored
        // by the first order() call.
        long v2 = order(backend, 3);
        SPUtils license = SPUtils.getInstance("getLicense");
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        // Each start writes the launch data as JSON under the getLicense key. Type 2 must carry
        // launchType 0 and type 3 launchType 9, next to the order id.
        await(() -> license.getString("getLicense").contains("\"orderId\":" + order));
        assertTrue(license.getString("getLicense").contains("\"launchType\":0"));
        JsBridge.getInstance()._startGameAndroid(String.valueOf(v2), "0");
        await(() -> license.getString("getLicense").contains("\"orderId\":" + v2));
        assertTrue(license.getString("getLicense").contains("\"launchType\":9"));

        // 3 * 3600_000L is three hours, 10,800,000 ms, on the backend's clock. After that,
        // starting the first order again gives the order-ended toast.
        backend.advance(3 * 3600_000L);
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "0");
        await(() -> "订单已结束".equals(toast()));
    }
}
