/*
 * Robolectric tests that drive the app's floating windows from start to finish against the backend
 * object inherited from AppTest. A signed-in player's order is started, capture consent is
 * granted, and the delayed float service brings up the V2 operate panel. The tests then hand
 * made-up screen captures to the callback pending in ScreenshotManager, and check the login card's
 * state, the toasts, the float windows and the backend's records. Work finishes on other threads
 * and posts back to the paused main looper, so helper loops alternate real sleeps with looper
 * time. The last test shadows MediaProjection and ImageReader so the older projection-service path
 * can draw and read a real frame.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.ComponentActivity;

import app.api.CloudApi;
import backend.StandInBackend;
import com.blankj.utilcode.util.SPStaticUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lzf.easyfloat.EasyFloat;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import net.belvonix.zuhaobang.order.DelayOpenFloatService;
import net.belvonix.zuhaobang.order.ImageListener;
import net.belvonix.zuhaobang.order.MediaProjectionService;
import net.belvonix.zuhaobang.order.OrderManager;
import net.belvonix.zuhaobang.order.ScreenshotCallbackHolder;
import net.belvonix.zuhaobang.order.ScreenshotPermissionContract;
import net.belvonix.zuhaobang.order.ScreenshotRequestPermissionActivity;
import net.belvonix.zuhaobang.order.floatwindow.FloatWindowManage;
import net.belvonix.zuhaobang.order.floatwindow.FloatWindowOperatePanelV2;
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView.State;
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView;
import net.belvonix.zuhaobang.order.floatwindow.LoginTeachActivity;
import net.belvonix.zuhaobang.order.floatwindow.RenewCountdownManager;
import net.belvonix.zuhaobang.util.LocalOcrManager;
import net.belvonix.zuhaobang.util.QrCodeUtil;
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotCallback;
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotManager;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The float windows: the scan-login panels, their capture and the order's countdown. */
public class FloatWindowTest extends AppTest {
    /**
     * Used both to sign in and to create orders, so every order made by order() belongs to the
     * signed-in player.
     */
    private static final String PHONE = "13800000009";
    /**
     * EasyFloat tag of the V2 panel; isShow and getFloatView look the panel up by this tag.
     */
    private static final String V2 = "FloatWindowOperatePanelV2";

    /**
     * Runs before each test, so the shadowed settings report overlay permission as granted before
     * any float window is requested.
     */
    @Before
    public void overlays() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Waits for [done], running the main thread's due tasks meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round first runs the main looper's due tasks, then sleeps 25 ms of real time so
        // background work can post back; 200 rounds give about 5 s before giving up.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A condition that never came true fails here as an assertion instead of hanging the test.
        assertTrue(done.getAsBoolean());
    }

    private static void idleFor(Duration duration) {
        // Only the looper's clock moves: delayed main-thread tasks due within the duration run,
        // but no real time passes for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A made-up screen capture: white, with a QR code of [text] if not null. */
    static Bitmap screen(String text) throws Exception {
        // The code sits at offset (100, 50), so it covers x 100 to 299 and y 50 to 249 of the 400
        // by 300 frame, leaving a white border on every side.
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
        // A non-null callback means the code under test has asked for a capture; until then there
        // is no one to deliver to.
        await(() -> ScreenshotManager.INSTANCE.getCallback() != null);
        ScreenshotCallback callback = ScreenshotManager.INSTANCE.getCallback();
        // The callback is cleared before it is called, so the next deliver() waits for a fresh
        // capture request instead of reusing this one.
        ScreenshotManager.INSTANCE.setCallback(null);
        // The frame is handed over on the test thread; whatever the callback starts may still
        // finish later, hence the awaits after each deliver().
        callback.onSuccess(frame);
    }

    /** A signed-in player with a running scan-login order of [hours] on an installed game. */
    private long order(int hours) {
        CloudApi api = CloudApi.getInstance();
        // Signs in through the app's own API: ask for a code, read it back from the backend, and
        // store the login data under "auth" in SPStaticUtils.
        api.requestLoginCode(PHONE);
        SPStaticUtils.put("auth", api.loginByCode(PHONE, backend.lastCode(PHONE)).data);
        long account = backend.addAccount(7, "qq7", 1, 600);
        // The game's package is installed in the shadow package manager, so the order's game can
        // be found when the order starts.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game7";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        // Returns the id of an order of the given hours on the account just added.
        return backend.createOrder(PHONE, account, hours);
    }

    private FloatWindowOperatePanelV2 startScanLogin(long orderId) throws Exception {
        // The test's own backend, with the server's clock left as it is.
        return startScanLogin(backend, orderId, 0);
    }

    /**
     * From the order's start to its V2 panel: consent to capture, the game, the delay service;
     * the server's clock moves [ahead] on while the game starts.
     */
    static FloatWindowOperatePanelV2 startScanLogin(StandInBackend backend, long orderId, long ahead) throws Exception {
        // A fully set-up MainActivity serves as the foreground activity that the order start uses
        // to ask for capture consent.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The consent request is started asynchronously, so the test waits for it before
        // answering.
        OrderManager.INSTANCE.startOrder(orderId);
        ShadowActivity shadow = shadowOf(main);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        // Answers the consent request with RESULT_OK and an empty result intent.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // A registered stop callback is the sign that the order has reached the delay service
        // step.
        await(() -> DelayOpenFloatService.Companion.getStopCallback() != null);
        // The backend's clock moves before the service runs, so everything the panel later reads
        // from the server sees the later time.
        backend.advance(ahead);
        // The service is created by hand rather than started through an intent.
        Robolectric.buildService(DelayOpenFloatService.class).create();
        // Three seconds of looper time let the service's delayed work run before waiting for the
        // panel to show.
        idleFor(Duration.ofSeconds(3));
        await(() -> EasyFloat.isShow(V2));
        return (FloatWindowOperatePanelV2) EasyFloat.getFloatView(V2);
    }

    @Test
    public void scanLoginFromTheOrderStartThenTheCheckAfterTheLogin() throws Exception {
        long orderId = order(1);
        // by the time the panel shows, the order has 12 s left on the server's clock
        FloatWindowOperatePanelV2 panel = startScanLogin(backend, orderId, 3600_000L - 12_000);
        LoginFloatCardView card = panel.loginCardView();
        assertEquals(State.DEFAULT, card.getState());

        // Tapping the card's body asks for a capture, which the next line answers with a QR code
        // holding the order id.
        card.findViewById(R.id.loginFloatCardBody).performClick();
        deliver(screen("https://login.example/qr?order=" + orderId));
        // On success the backend counts one login and keeps the decoded QR text as the order's
        // qrCode.
        await(() -> card.getState() == State.LOGIN_SUCCESS);
        assertEquals(1, backend.order(orderId).getIntValue("logins"));
        assertEquals("https://login.example/qr?order=" + orderId, backend.order(orderId).getString("qrCode"));
        // Three seconds after the success the panel reports itself adsorbed.
        idleFor(Duration.ofSeconds(3));
        assertTrue(panel.isAdsorbed());

        // the check after the login: the game now shows a ban
        backend.markUnusual(orderId, "账号封禁");
        // This capture is the check after the login; with the order marked unusual, the card shows
        // the backend's reason and the panel is no longer adsorbed.
        deliver(screen(null));
        await(() -> card.getState() == State.LOGIN_EXCEPTION);
        assertFalse(panel.isAdsorbed());
        assertTrue(((TextView) card.findViewById(R.id.tv_login_exception_content)).getText().toString().contains("账号封禁"));

        // the countdown that the panel began reaches the order's end: the panel and the capture close
        tickUntil(() -> !EasyFloat.isShow(V2));
        // A false ready flag shows the capture was shut down together with the panel.
        assertFalse(ScreenshotManager.INSTANCE.getReady().get());
    }

    /** Real and main-thread time go on together, in steps, until [done]. */
    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        // Each step sleeps 200 ms and then moves the looper 200 ms, so the wall clock and
        // scheduled tasks stay in step; 100 steps allow about 20 s.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
            idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Text of the remaining-time tip window, or null while no window with that tag exists.
     */
    private static String tip() {
        View tip = EasyFloat.getFloatView("FloatOrderRemainTip");
        return tip == null ? null : ((TextView) tip.findViewById(R.id.tv_float_order_remain_text)).getText().toString();
    }

    @Test
    public void countdownTipsAt20And5MinutesThenTheOrderEndClosesThePanel() throws Exception {
        long orderId = order(1);
        // the server's clock runs 5 minutes ahead; the order has 20 minutes and 3 s left on it
        backend.advance(5 * 60_000L);
        // The end time is local now plus 1,503,000 ms; with the backend 300,000 ms ahead,
        // 1,203,000 ms remain on its clock, which is 20 minutes and 3 seconds.
        backend.order(orderId).put("endTime", System.currentTimeMillis() + 25 * 60_000L + 3_000);
        // The V2 panel is shown directly from the order's scan config, without going through the
        // order start.
        OrderManager.INSTANCE.getFloatWindowManager().showOperatePanelV2(
                RuntimeEnvironment.getApplication(), CloudApi.getInstance().getOrderScanConfig(orderId));
        assertTrue(EasyFloat.isShow(V2));
        // The tip is expected once 20 minutes remain, about 3 s into the ticking.
        tickUntil(() -> tip() != null);
        assertEquals("订单剩余20分钟，请留意游戏时长", tip());

        // a renewal's new end restarts it (server time = local time here)
        RenewCountdownManager.INSTANCE.start(orderId, System.currentTimeMillis() + 5 * 60_000L + 1_500, 0);
        // The new end is 5 minutes and 1.5 s away, so the tip text changes after about 1.5 s.
        tickUntil(() -> "订单剩余5分钟，请留意游戏时长".equals(tip()));
        // An end 1.5 s away closes the panel, and the tip window goes with it.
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
        // A capture without a code ends in LOGIN_FAIL, and in portrait the hint comes as a toast.
        await(() -> card.getState() == State.LOGIN_FAIL);
        await(() -> "未检测到二维码，请按照左侧「上号教程」教程截图".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Three seconds later the card is back to DEFAULT, ready for the next tap.
        idleFor(Duration.ofSeconds(3));
        assertEquals(State.DEFAULT, card.getState());

        // landscape: the full hint in a float dialog, which its button closes
        rotate(Surface.ROTATION_90);
        body.performClick();
        deliver(screen(null));
        // In landscape the hint opens the FloatPopDialog window instead of a toast.
        await(() -> EasyFloat.isShow("FloatPopDialog"));
        View pop = EasyFloat.getFloatView("FloatPopDialog");
        assertTrue(((TextView) pop.findViewById(R.id.contentText)).getText().toString().contains("防电诈模式"));
        pop.findViewById(R.id.okBtn).performClick();
        // Closing is synchronous: the dialog is gone right after the click.
        assertFalse(EasyFloat.isShow("FloatPopDialog"));
        // Lets the card return to DEFAULT before the next tap.
        idleFor(Duration.ofSeconds(3));

        // the order has ended meanwhile: the server's message
        backend.advance(2 * 3600_000L);
        body.performClick();
        // This time the capture does hold a code, so the failure comes from the server's answer,
        // shown as a toast.
        deliver(screen("qr"));
        await(() -> card.getState() == State.LOGIN_FAIL);
        await(() -> "订单已结束".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The rejected attempt is not counted as a login.
        assertEquals(0, backend.order(orderId).getIntValue("logins"));
    }

    @Test
    public void diagnoseShowsTheAccountNormalThenAfterSaleOpensTheAppOnIt() throws Exception {
        long orderId = order(1);
        FloatWindowOperatePanelV2 panel = startScanLogin(orderId);
        LoginFloatCardView card = panel.loginCardView();

        // The report button starts a diagnosis, which takes its own capture while the card shows
        // EXCEPTION_DIAGNOSING.
        panel.findViewById(R.id.float_report_view).performClick();
        await(() -> card.getState() == State.EXCEPTION_DIAGNOSING);
        deliver(screen(null));
        await(() -> card.getState() == State.ACCOUNT_NORMAL);
        // The diagnosis leaves one loginSnapshot record on the backend.
        assertEquals(1, backend.records("loginSnapshot").size());
        // within the first 10 minutes all is refunded: the button files the after-sale (RenewTest: none left, it renews)
        assertTrue(((TextView) card.findViewById(R.id.tv_account_normal_refund_tip)).getText().toString().contains("6.00"));

        // The after-sale button takes one more capture in SUBMIT_AFTER_SALE before filing.
        card.findViewById(R.id.tv_account_normal_after_sale).performClick();
        await(() -> card.getState() == State.SUBMIT_AFTER_SALE);
        deliver(screen(null));
        // Filing closes the V2 panel, records an after-sale of afterType 2, and opens MainActivity
        // with the order's afterSaleId as an extra.
        await(() -> !EasyFloat.isShow(V2));
        assertEquals(2, backend.records("aftersale").get(0).getIntValue("afterType"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(backend.order(orderId).getLongValue("afterSaleId"), opened.getLongExtra("afterSaleId", 0));
        // The capture is shut down as well.
        assertFalse(ScreenshotManager.INSTANCE.getReady().get());
    }

    @Test
    public void v1PanelScansAndLogsInAndItsTimeTagShowsTheVersion() throws Exception {
        long orderId = order(1);
        // Brings up V2 first; showing the V1 panel then replaces it, so V2 is no longer shown.
        startScanLogin(orderId);
        OrderManager.INSTANCE.getFloatWindowManager().showOperatePanel(RuntimeEnvironment.getApplication());
        assertFalse(EasyFloat.isShow(V2));
        View v1 = EasyFloat.getFloatView("FloatWindowOperatePanel");
        // The time tag carries a line break followed by "v:" and the version.
        assertTrue(((TextView) v1.findViewById(R.id.tagTime)).getText().toString().contains("\nv:"));

        // The scan button asks for a capture; the decoded text becomes the order's qrCode and
        // counts one login.
        v1.findViewById(R.id.scanBtn).performClick();
        deliver(screen("v1-" + orderId));
        await(() -> backend.order(orderId).getIntValue("logins") == 1);
        assertEquals("v1-" + orderId, backend.order(orderId).getString("qrCode"));
        // The V1 panel is expected to be showing again after the scan.
        await(() -> EasyFloat.isShow("FloatWindowOperatePanel"));

        // Closing removes the V1 view entirely, not just hides it, and shuts the capture down.
        v1.findViewById(R.id.btnClose).performClick();
        assertNull(EasyFloat.getFloatView("FloatWindowOperatePanel"));
        assertFalse(ScreenshotManager.INSTANCE.getReady().get());
    }

    private static void rotate(int rotation) {
        // Sets the shadow default display's rotation, then tells the float window manager itself,
        // since the test raises no rotation event.
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        shadowOf(displays.getDisplay(Display.DEFAULT_DISPLAY)).setRotation(rotation);
        OrderManager.INSTANCE.getFloatWindowManager().onScreenDirectionChanged();
    }

    @Test
    public void helpOpensTheTeachPageOrItsFloatWindowAndRotationHidesIt() throws Exception {
        // A two-hour order's scan config is set on OrderManager directly, with no capture consent
        // taken.
        OrderManager.INSTANCE.setScanConfig(CloudApi.getInstance().getOrderScanConfig(order(2)).data);
        FloatWindowManage windows = OrderManager.INSTANCE.getFloatWindowManager();
        windows.showOperatePanel(RuntimeEnvironment.getApplication());
        View v1 = EasyFloat.getFloatView("FloatWindowOperatePanel");

        // the face window: refused in portrait; in landscape shown until its button
        v1.findViewById(R.id.faceBtn).performClick();
        assertNull(EasyFloat.getFloatView("FloatWindowLoginFace"));
        rotate(Surface.ROTATION_90);
        v1.findViewById(R.id.faceBtn).performClick();
        assertTrue(EasyFloat.isShow("FloatWindowLoginFace"));
        EasyFloat.getFloatView("FloatWindowLoginFace").findViewById(R.id.okBtn).performClick();
        assertFalse(EasyFloat.isShow("FloatWindowLoginFace"));

        // The help button starts LoginTeachActivity.
        v1.findViewById(R.id.helpBtn).performClick();
        Intent teach = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginTeachActivity.class.getName(), teach.getComponent().getClassName());
        // the page did not come up in time (blocked): the teach float window instead
        idleFor(Duration.ofMillis(900));
        assertTrue(EasyFloat.isShow("FloatWindowLoginTeach"));
        // the order's second teach picture is not bundled: the server's, from the stand-in
        View teachWindow = EasyFloat.getFloatView("FloatWindowLoginTeach");
        // The right button moves to the second picture, loaded from the backend.
        teachWindow.findViewById(R.id.rightBtn).performClick();
        ImageView picture = teachWindow.findViewById(R.id.bgImageView);
        await(() -> {
            idleFor(Duration.ofMillis(25)); // Picasso hands on its loads in batches, 200 ms apart
            return picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 160;
        });
        // Turning back to portrait hides the teach window but leaves V1 showing; landscape brings
        // the teach window back.
        rotate(Surface.ROTATION_0);
        assertFalse(EasyFloat.isShow("FloatWindowLoginTeach"));
        assertTrue(EasyFloat.isShow("FloatWindowOperatePanel"));
        rotate(Surface.ROTATION_90);
        assertTrue(EasyFloat.isShow("FloatWindowLoginTeach"));
    }

    @Test
    public void localOcrIsReadyOnceTheUserAgreesThenReadsACapture() throws Exception {
        Bitmap capture = screen("text");
        // Before the user's agreement the read fails with an IllegalStateException inside the
        // result.
        assertEquals("Failure(java.lang.IllegalStateException: OCR not ready)", Ocr.read(capture));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The okBtn in MainActivity's decor view is the agreement that starts the OCR setup.
        main.getWindow().getDecorView().findViewById(R.id.okBtn).performClick();
        await(LocalOcrManager.INSTANCE::isReady);
        // the ML Kit stand-in reads no text
        assertEquals("Success()", Ocr.read(capture));
    }

    /** The system's screen mirror, which can't run here: it draws the screen into the capture's surface. */
    @Implements(MediaProjection.class)
    public static class Mirror {
        /**
         * Target of the last virtual display created, kept static so show() can draw into it; it
         * is only set once createVirtualDisplay has run in the test.
         */
        static Surface surface;
        @RealObject MediaProjection real;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface target, VirtualDisplay.Callback callback, Handler handler) {
            surface = target;
            return reflector(Projection.class, real).createVirtualDisplay(name, width, height, dpi, flags, target, callback, handler);
        }

        /**
         * Reflector view of MediaProjection used for the direct call.
         */
        @ForType(MediaProjection.class)
        interface Projection {
            @Direct
            VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                    Surface target, VirtualDisplay.Callback callback, Handler handler);
        }

        /**
         * Draws the bitmap at (0, 0) with a hardware canvas and posts it, which queues one frame
         * to whatever reads the surface.
         */
        static void show(Bitmap screen) {
            Canvas canvas = surface.lockHardwareCanvas();
            canvas.drawBitmap(screen, 0, 0, null);
            surface.unlockCanvasAndPost(canvas);
        }
    }

    /** Robolectric's reader hands its one queued frame out again and again: the newest is the next. */
    @Implements(value = ImageReader.class, callNativeMethodsByDefault = true)
    public static class Reader extends ShadowNativeImageReader {
        @RealObject ImageReader reader;

        /**
         * Each call takes the next queued image, so a frame posted by show() comes out once and in
         * order.
         */
        @Implementation
        protected Image acquireLatestImage() {
            return reader.acquireNextImage();
        }
    }

    /**
     * Native graphics mode makes bitmaps, surfaces and the image reader hold real pixels; the two
     * shadows above replace the projection and the reader.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {Mirror.class, Reader.class})
    public void olderCaptureAsksConsentOnItsPageThenItsForegroundServiceHandsTheFrameOver() throws Exception {
        // no app code starts this path (the panels capture through ScreenshotV2d): its caller here
        // is the one its parts imply, on the consent contract, the callback holder and the service
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Array holders let the listener and the token proxy report back to the test.
        Bitmap[] got = {null};
        ImageListener listener = new ImageListener() {
            public void onStart() { }
            public void onSuccess(Bitmap bitmap) { got[0] = bitmap; }
            // Any capture error fails the test at once.
            public void onError(Exception error) { throw new AssertionError(error); }
            public void onFinish() { }
        };
        ((ComponentActivity) main).getActivityResultRegistry().register("capture", new ScreenshotPermissionContract(), result -> {
            if (result.getIntExtra("resultCode", 0) == Activity.RESULT_OK) {
                ScreenshotCallbackHolder.INSTANCE.registerScreenshotCallback(listener);
                MediaProjectionService.Companion.startProjection(main, result);
            }
        }).launch("");
        // The contract opens ScreenshotRequestPermissionActivity for a result.
        IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScreenshotRequestPermissionActivity.class.getName(), page.intent.getComponent().getClassName());

        // the system's consent page, and the projection token it gives on consent
        MediaProjectionManager projections = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Registers the screen-capture intent's activity so the consent page's own request
        // resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(projections.createScreenCaptureIntent().getComponent());
        boolean[] stopped = {false};
        Binder token = new Binder();
        // The token's interface records any stop call, returns the token for asBinder, true for
        // boolean methods and null for the rest.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    stopped[0] |= method.getName().equals("stop");
                    return method.getName().equals("asBinder") ? token : method.getReturnType() == boolean.class ? true : null;
                }), IMediaProjection.class.getName());
        Bundle consent = new Bundle();
        consent.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);

        // The permission page starts the system's consent for a result; answering RESULT_OK with
        // the token makes the page finish.
        ScreenshotRequestPermissionActivity ask = Robolectric.buildActivity(ScreenshotRequestPermissionActivity.class, page.intent).setup().get();
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtras(consent));
        assertTrue(ask.isFinishing());
        // The page's result is passed on to MainActivity, which runs the contract's callback
        // registered above.
        shadowOf(main).receiveResult(page.intent, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());

        // The callback started MediaProjectionService; it is built from that intent with flags 0
        // and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MediaProjectionService.class.getName(), start.getComponent().getClassName());
        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class, start).create().startCommand(0, 1).get();
        // The service runs in the foreground with this notification text.
        assertEquals("上号服务运行中", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // Drawing into the mirror's surface yields a frame the service hands to the listener; the
        // QR text shows it is the same picture.
        Mirror.show(screen("old capture"));
        await(() -> got[0] != null);
        assertEquals("old capture", QrCodeUtil.decodeQrCode(got[0]));
        // After handing the frame over, the projection is stopped.
        await(() -> stopped[0]);
    }
}
