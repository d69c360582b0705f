package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.api.CloudApi;
import com.blankj.utilcode.util.SPStaticUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lzf.easyfloat.EasyFloat;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import net.belvonix.zuhaobang.order.DelayOpenFloatService;
import net.belvonix.zuhaobang.order.OrderManager;
import net.belvonix.zuhaobang.order.floatwindow.FloatWindowManage;
import net.belvonix.zuhaobang.order.floatwindow.FloatWindowOperatePanelV2;
import net.belvonix.zuhaobang.order.floatwindow.LoginTeachActivity;
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView;
import net.belvonix.zuhaobang.order.floatwindow.RenewCountdownManager;
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView.State;
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotCallback;
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotManager;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The float windows: the scan-login panels, their capture and the order's countdown. */
public class FloatWindowTest extends AppTest {
    private static final String PHONE = "13800000009";
    private static final String V2 = "FloatWindowOperatePanelV2";

    @Before
    public void overlays() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Waits for [done], running the main thread's due tasks meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A made-up screen capture: white, with a QR code of [text] if not null. */
    static Bitmap screen(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    if (matrix.get(x, y)) bitmap.setPixel(100 + x, 50 + y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    /** The system delivers the next frame to whoever waits for a capture. */
    static void deliver(Bitmap frame) throws InterruptedException {
        await(() -> ScreenshotManager.INSTANCE.getCallback() != null);
        ScreenshotCallback callback = ScreenshotManager.INSTANCE.getCallback();
        ScreenshotManager.INSTANCE.setCallback(null);
        callback.onSuccess(frame);
    }

    /** A signed-in player with a running scan-login order of [hours] on an installed game. */
    private long order(int hours) {
        CloudApi api = CloudApi.getInstance();
        api.requestLoginCode(PHONE);
        SPStaticUtils.put("auth", api.loginByCode(PHONE, backend.lastCode(PHONE)).data);
        long account = backend.addAccount(7, "qq7", 1, 600);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game7";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        return backend.createOrder(PHONE, account, hours);
    }

    /** From the order's start to its V2 panel: consent to capture, the game, the delay service. */
    private FloatWindowOperatePanelV2 startScanLogin(long orderId) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderManager.INSTANCE.startOrder(orderId);
        ShadowActivity shadow = shadowOf(main);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        await(() -> DelayOpenFloatService.Companion.getStopCallback() != null);
        Robolectric.buildService(DelayOpenFloatService.class).create();
        idleFor(Duration.ofSeconds(3));
        await(() -> EasyFloat.isShow(V2));
        return (FloatWindowOperatePanelV2) EasyFloat.getFloatView(V2);
    }

    @Test
    public void scanLoginFromTheOrderStartThenTheCheckAfterTheLogin() throws Exception {
        long orderId = order(1);
        FloatWindowOperatePanelV2 panel = startScanLogin(orderId);
        LoginFloatCardView card = panel.loginCardView();
        assertEquals(State.DEFAULT, card.getState());

        card.findViewById(R.id.loginFloatCardBody).performClick();
        deliver(screen("https://login.example/qr?order=" + orderId));
        await(() -> card.getState() == State.LOGIN_SUCCESS);
        assertEquals(1, backend.order(orderId).getIntValue("logins"));
        assertEquals("https://login.example/qr?order=" + orderId, backend.order(orderId).getString("qrCode"));
        idleFor(Duration.ofSeconds(3));
        assertTrue(panel.isAdsorbed());

        // the check after the login: the game now shows a ban
        backend.markUnusual(orderId, "账号封禁");
        deliver(screen(null));
        await(() -> card.getState() == State.LOGIN_EXCEPTION);
        assertFalse(panel.isAdsorbed());
        assertTrue(((TextView) card.findViewById(R.id.tv_login_exception_content)).getText().toString().contains("账号封禁"));

    }

    /** Real and main-thread time go on together, in steps, until [done]. */
    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
            idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String tip() {
        View tip = EasyFloat.getFloatView("FloatOrderRemainTip");
        return tip == null ? null : ((TextView) tip.findViewById(R.id.tv_float_order_remain_text)).getText().toString();
    }

    @Test
    public void countdownTipsAt20And5MinutesThenTheOrderEndClosesThePanel() throws Exception {
        long orderId = order(1);
        // the server's clock runs 5 minutes ahead; the order has 20 minutes and 3 s left on it
        backend.advance(5 * 60_000L);
        backend.order(orderId).put("endTime", System.currentTimeMillis() + 25 * 60_000L + 3_000);
        OrderManager.INSTANCE.getFloatWindowManager().showOperatePanelV2(
                RuntimeEnvironment.getApplication(), CloudApi.getInstance().getOrderScanConfig(orderId));
        assertTrue(EasyFloat.isShow(V2));
        tickUntil(() -> tip() != null);
        assertEquals("订单剩余20分钟，请留意游戏时长", tip());

        // a renewal's new end restarts it (server time = local time here)
        RenewCountdownManager.INSTANCE.start(orderId, System.currentTimeMillis() + 5 * 60_000L + 1_500, 0);
        tickUntil(() -> "订单剩余5分钟，请留意游戏时长".equals(tip()));
        RenewCountdownManager.INSTANCE.start(orderId, System.currentTimeMillis() + 1_500, 0);
        tickUntil(() -> !EasyFloat.isShow(V2));
        assertNull(tip());
    }

    @Test
    public void loginFailuresShowTheirHintAndTheCardReturnsToDefault() throws Exception {
        long orderId = order(1);
        LoginFloatCardView card = startScanLogin(orderId).loginCardView();
        View body = card.findViewById(R.id.loginFloatCardBody);

        // no QR code on the screen: the server finds none either; portrait gives the short hint
        body.performClick();
        deliver(screen(null));
        await(() -> card.getState() == State.LOGIN_FAIL);
        await(() -> "未检测到二维码，请按照左侧「上号教程」教程截图".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        idleFor(Duration.ofSeconds(3));
        assertEquals(State.DEFAULT, card.getState());

        // the order has ended meanwhile: the server's message
        backend.advance(2 * 3600_000L);
        body.performClick();
        deliver(screen("qr"));
        await(() -> card.getState() == State.LOGIN_FAIL);
        await(() -> "订单已结束".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, backend.order(orderId).getIntValue("logins"));
    }

    @Test
    public void diagnoseShowsTheAccountNormalThenAfterSaleOpensTheAppOnIt() throws Exception {
        long orderId = order(1);
        FloatWindowOperatePanelV2 panel = startScanLogin(orderId);
        LoginFloatCardView card = panel.loginCardView();

        panel.findViewById(R.id.float_report_view).performClick();
        await(() -> card.getState() == State.EXCEPTION_DIAGNOSING);
        deliver(screen(null));
        await(() -> card.getState() == State.ACCOUNT_NORMAL);
        assertEquals(1, backend.records("loginSnapshot").size());
        assertTrue(((TextView) card.findViewById(R.id.tv_account_normal_refund_tip)).getText().toString().contains("6.00"));

        card.findViewById(R.id.tv_account_normal_after_sale).performClick();
        await(() -> card.getState() == State.SUBMIT_AFTER_SALE);
        deliver(screen(null));
        await(() -> !EasyFloat.isShow(V2));
        assertEquals(2, backend.records("aftersale").get(0).getIntValue("afterType"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(backend.order(orderId).getLongValue("afterSaleId"), opened.getLongExtra("afterSaleId", 0));
        assertFalse(ScreenshotManager.INSTANCE.getReady().get());
    }

    @Test
    public void v1PanelScansAndLogsInAndItsTimeTagShowsTheVersion() throws Exception {
        long orderId = order(1);
        startScanLogin(orderId);
        OrderManager.INSTANCE.getFloatWindowManager().showOperatePanel(RuntimeEnvironment.getApplication());
        assertFalse(EasyFloat.isShow(V2));
        View v1 = EasyFloat.getFloatView("FloatWindowOperatePanel");
        assertTrue(((TextView) v1.findViewById(R.id.tagTime)).getText().toString().contains("\nv:"));

        v1.findViewById(R.id.scanBtn).performClick();
        deliver(screen("v1-" + orderId));
        await(() -> backend.order(orderId).getIntValue("logins") == 1);
        assertEquals("v1-" + orderId, backend.order(orderId).getString("qrCode"));
        await(() -> EasyFloat.isShow("FloatWindowOperatePanel"));

        v1.findViewById(R.id.btnClose).performClick();
        assertNull(EasyFloat.getFloatView("FloatWindowOperatePanel"));
        assertFalse(ScreenshotManager.INSTANCE.getReady().get());
    }

    private static void rotate(int rotation) {
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        shadowOf(displays.getDisplay(Display.DEFAULT_DISPLAY)).setRotation(rotation);
        OrderManager.INSTANCE.getFloatWindowManager().onScreenDirectionChanged();
    }

    @Test
    public void helpOpensTheTeachPageOrItsFloatWindowAndRotationHidesIt() throws Exception {
        FloatWindowManage windows = OrderManager.INSTANCE.getFloatWindowManager();
        windows.showOperatePanel(RuntimeEnvironment.getApplication());
        View v1 = EasyFloat.getFloatView("FloatWindowOperatePanel");

        // portrait: the face window is refused (in landscape its GIF needs the native gif library)
        v1.findViewById(R.id.faceBtn).performClick();
        assertNull(EasyFloat.getFloatView("FloatWindowLoginFace"));

        rotate(Surface.ROTATION_90);
        v1.findViewById(R.id.helpBtn).performClick();
        Intent teach = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginTeachActivity.class.getName(), teach.getComponent().getClassName());
        // the page did not come up in time (blocked): the teach float window instead
        idleFor(Duration.ofMillis(900));
        assertTrue(EasyFloat.isShow("FloatWindowLoginTeach"));

        rotate(Surface.ROTATION_0);
        assertFalse(EasyFloat.isShow("FloatWindowLoginTeach"));
        assertTrue(EasyFloat.isShow("FloatWindowOperatePanel"));
        rotate(Surface.ROTATION_90);
        assertTrue(EasyFloat.isShow("FloatWindowLoginTeach"));
    }
}
