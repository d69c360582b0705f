/*
 * Drives the in-app browser under Robolectric. Each test opens WebActivity the way the page does,
 * through JsBridge.openURLBySelf, and then builds the activity from the intent MainActivity
 * started. Small helpers find the WebView inside the webContent frame, call bridge objects by
 * method name through reflection, and send horizontal swipes. The tests then read the WebView's
 * shadow and the activity's shadow to check several things: the loaded URL and title, both
 * JavaScript interfaces, the script run after a load, and history navigation. They also check the
 * file chooser, downloads, camera prompts, and activities that close when their intent has no URL.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsBridge;
import java.io.InputStream;
import java.lang.reflect.Method;
import net.belvonix.zuhaobang.util.DeviceUtil;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser as the page opens it and the user uses it. */
public class WebActivityTest extends AppTest {
    /**
     * Rebuilt before every test. open() takes the next intent this activity started, so main must
     * be set up before any page is opened.
     */
    MainActivity main;

    /** A page that has finished loading (Robolectric's web view reports no progress). */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    @Before
    public void startApp() {
        // Recorded before MainActivity is built, so the app starts with the privacy terms already
        // accepted.
        DeviceUtil.setAgreePrivacy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity consumes the intent that openURLBySelf caused, so each page needs its
     * own openURLBySelf call. setup() then runs the activity through create, start and resume.
     */
    ActivityController<WebActivity> open(String url, String title) {
        JsBridge.getInstance().openURLBySelf(url, title);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * The cast expects the WebView as the frame's first child. Any other first child makes it
     * throw ClassCastException.
     */
    static WebView page(Activity web) {
        return (WebView) ((FrameLayout) web.findViewById(R.id.webContent)).getChildAt(0);
    }

    /**
     * Looks up a public method with one String parameter on the object's runtime class, so the
     * bridge objects need no compile-time type. A primitive result comes back boxed, which is why
     * assertEquals(2, ...) compares against Integer 2.
     */
    static Object call(Object target, String name, String arg) throws Exception {
        Method method = target.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        return method.invoke(target, arg);
    }

    /**
     * Both events are at y = 100, and the up comes 100 ms after the down. The sign of toX minus
     * fromX gives the direction: positive is rightward.
     */
    static void swipe(WebView page, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    @Config(shadows = LoadedWebView.class)
    public void openUrlBySelfShowsThePageWithItsTitleBridgeAppLinksAndScript() throws Exception {
        String shop = backend.base() + "h5/shop";
        WebActivity web = open(shop, "商城").get();
        WebView page = page(web);
        assertEquals(shop, shadowOf(page).getLastLoadedUrl());
        TextView title = (TextView) ((LinearLayout) web.getSupportActionBar().getCustomView()).getChildAt(0);
        assertEquals("商城", title.getText().toString());
        // assertSame requires the singleton itself under the name zeroSDK, not a copy.
        assertSame(JsBridge.getInstance(), shadowOf(page).getJavascriptInterface("zeroSDK"));

        Object party = shadowOf(page).getJavascriptInterface("partyMethod");
        // For a package the package manager does not know, isInstall answers 2.
        assertEquals(2, call(party, "isInstall", "com.game"));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game";
        // The package and a MAIN/LAUNCHER activity are both registered. After that, isInstall
        // answers 1 and openApp must start exactly that component.
        shadowOf(web.getPackageManager()).installPackage(game);
        ComponentName launcher = JsBridgeTest.addActivity("com.game", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        assertEquals(1, call(party, "isInstall", "com.game"));
        call(party, "openApp", "com.game");
        assertEquals(launcher, shadowOf(web).getNextStartedActivity().getComponent());

        // The success callbacks run first, then a second URL is loaded and the looper drained.
        // After that, the last script the page evaluated must equal the raw ad resource read as
        // UTF-8.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(shop + "?page=2");
        shadowOf(Looper.getMainLooper()).idle();
        try (InputStream ad = web.getResources().openRawResource(R.raw.ad)) {
            assertEquals(new String(ad.readAllBytes(), "UTF-8"), shadowOf(page).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void swipesAndKeysMoveThroughTheHistoryAndBackLeaves() {
        WebActivity web = open(backend.base() + "h5/a", "A").get();
        WebView page = page(web);
        // The swipe threshold sits at a quarter of the screen width. With a 320-pixel width,
        // quarter is 80: a swipe from 10 to 95 (85 px) navigates and one from 10 to 85 (75 px)
        // does not.
        int quarter = web.getResources().getDisplayMetrics().widthPixels / 4;
        // Swiping past the threshold with an empty history must not go back.
        swipe(page, 10, 10 + quarter + 5);
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        shadowOf(page).pushEntryToHistory("a");
        shadowOf(page).pushEntryToHistory("b");
        swipe(page, 10, 10 + quarter - 5);
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        swipe(page, 10, 10 + quarter + 5);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // A leftward swipe of the same length goes forward instead.
        swipe(page, 10 + quarter + 5, 10);
        assertEquals(1, shadowOf(page).getGoForwardInvocations());

        // With history, the back key is consumed (returns true) and goes back. An unrelated key
        // leaves the activity open. Back with no history finishes it.
        shadowOf(page).setCanGoBack(true);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(page).getGoBackInvocations());
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());
        shadowOf(page).setCanGoBack(false);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedFilesAndDownloadsOpenOutside() {
        WebActivity web = open(backend.base() + "h5/upload", "上传").get();
        WebView page = page(web);
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> toPage = uris -> picked[0] = uris;
        // onShowFileChooser must return true, which claims the callback. The picker is an
        // ACTION_GET_CONTENT request for any type, started for a result.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, toPage, null));
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("*/*", chooser.intent.getType());
        Uri photo = Uri.parse("content://media/external/images/media/3");
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // A RESULT_OK with one data URI reaches the page as a one-element array.
        assertArrayEquals(new Uri[]{photo}, picked[0]);

        // The same callback is reused, so picked[0] turning null proves a cancel calls it with
        // null rather than skipping it.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, toPage, null);
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);

        String apk = backend.base() + "apk/game.apk";
        // The user agent, disposition, MIME type and length are arbitrary. The check is that the
        // download URL goes out as an ACTION_VIEW intent with that URL as data.
        shadowOf(page).getDownloadListener().onDownloadStart(apk, "ua", "attachment", "application/vnd.android.package-archive", 100);
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());
    }

    @Test
    public void aPagesCameraRequestWaitsForTheUsersAnswer() {
        WebActivity web = open(backend.base() + "h5/face", "认证").get();
        StringBuilder answers = new StringBuilder();
        // The anonymous request logs each answer in order. That lets the test tell that the first
        // request was denied and the second granted.
        PermissionRequest camera = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://h5.example/"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.append("grant ").append(resources[0]); }
            @Override public void deny() { answers.append("deny;"); }
        };
        shadowOf(page(web)).getWebChromeClient().onPermissionRequest(camera);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is answered before the user taps, even after the looper drains. The prompt shows
        // the origin followed by the camera/microphone text.
        assertEquals("", answers.toString());
        TextView ask = web.getWindow().getDecorView().findViewById(R.id.desc);
        assertEquals("https://h5.example/ 请求使用摄像头或麦克风", ask.getText().toString());
        web.getWindow().getDecorView().findViewById(R.id.cancelBtn).performClick();
        shadowOf(page(web)).getWebChromeClient().onPermissionRequest(camera);
        shadowOf(Looper.getMainLooper()).idle();
        web.getWindow().getDecorView().findViewById(R.id.okBtn).performClick();
        assertEquals("deny;grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, answers.toString());
    }

    @Test
    public void withoutAUrlThePagesCloseAtOnceAndTouchNothing() {
        // The intent carries no URL, so the activity must finish during setup without ever adding
        // the webContent frame.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(main, WebActivity.class)).setup().get();
        assertTrue(web.isFinishing());
        assertNull(web.findViewById(R.id.webContent));

        // The cookie is set before the cloud game activity runs. The activity also closes without
        // a URL, and the cookie must still be there afterwards.
        CookieManager.getInstance().setCookie("https://app.example", "session=abc");
        CloudGameV2Activity game = Robolectric.buildActivity(CloudGameV2Activity.class,
                new Intent(main, CloudGameV2Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertEquals("session=abc", CookieManager.getInstance().getCookie("https://app.example"));
    }
}
