/*
 * Drives the JavaScript bridge the way the web page calls it, under Robolectric, against a started
 * main activity. Each test checks what the bridge returns, the callback script it evaluates in the
 * web view, and the activities, toasts, dialogs, downloads and files that result. Every test
 * starts from startApp, which builds the activity and takes the bridge singleton. The helpers idle
 * the main looper before reading results because the bridge posts its work there, and await polls
 * for work finished on other threads. The backend field serves releases, login codes, recharge
 * records, logs and bargains, which tests set up and read back.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.api.CloudApi;
import app.api.JsBridge;
import app.push.message.UrlRouter;
import com.blankj.utilcode.util.SPStaticUtils;
import dialog.LoadingDialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import net.belvonix.zuhaobang.util.DeviceUtil;
import net.belvonix.zuhaobang.util.DialogUtil;
import net.belvonix.zuhaobang.util.DisplayUtil;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The JS bridge as the page calls it, on the main screen of a started app. */
public class JsBridgeTest extends AppTest {
    /**
     * Base64 image text used by the save and share tests. They compare the written bytes with its
     * decoded form, so it must stay valid base64.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Rebuilt for every test, and rebuilt again after login in the recharge test so the screen
     * starts in the logged-in state.
     */
    MainActivity main;
    JsBridge bridge;

    @Before
    public void startApp() {
        // Set before the activity is built, so the main screen starts with privacy already agreed.
        DeviceUtil.setAgreePrivacy();
        // setup() runs create, start and resume, so the web view and the bridge registration exist
        // before any test body runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same object the web view exposes to the page, as infoForThePage asserts.
        bridge = JsBridge.getInstance();
    }

    /**
     * Checks the condition before each sleep, so a condition that already holds returns at once.
     * Otherwise it waits 50 ms and idles the main looper up to 100 times, about 5 seconds. The
     * final assert fails the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only the most recent script is kept, so each callback must be read before the next bridge
     * call replaces it. Returns null when nothing was evaluated.
     */
    String js() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.webView).getLastEvaluatedJavascript();
    }

    /**
     * Idles first so posted dialogs are attached. Returns null once a dialog's views are gone,
     * which the tests use to check that a dialog closed.
     */
    TextView view(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Tries the activity's queue first, then the application's, because some bridge calls start
     * activities from the application context. Each call consumes one intent.
     */
    Intent started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An installed app's activity for action, category and a data scheme or type. */
    static ComponentName addActivity(String pkg, String action, String category, String data) throws Exception {
        // The component is named pkg + ".Main". Registering it alone does not make it resolvable;
        // the filter below is what lets intents match it.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // A value containing "/" is a MIME type such as "text/plain", and any other value is a
        // scheme such as "https". Null adds no data, as for a launcher entry.
        if (data != null && data.contains("/")) {
            filter.addDataType(data);
        } else if (data != null) {
            filter.addDataScheme(data);
        }
        shadowOf(pm).addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void infoForThePage() throws Exception {
        // The registration name matches the "zeroSDK." prefix of every callback script checked
        // below.
        assertSame(bridge, shadowOf(main.webView).getJavascriptInterface("zeroSDK"));
        assertEquals("2.0.0.7", bridge._getAppVersion());
        assertEquals("net.belvonix.zuhaobang", bridge._getPackageName());
        assertEquals(Build.VERSION.RELEASE, bridge._getSystemVersion());
        assertEquals("2007", bridge._getBuildVersion());
        assertEquals("2.0.0.7", DisplayUtil.getVersionName());
        assertEquals("official", bridge._getChannel());
        // The phone-sized default config gives 24 and 48. The xlarge test below gives 20 for the
        // bottom.
        assertEquals(24, bridge.getStatusBarHeight());
        assertEquals(48, bridge.getBottomSafeHeight());
        // The device id appears only after background work, so the test waits until it has at
        // least 16 characters.
        await(() -> bridge._getDeviceId().length() >= 16);

        // With nothing on the clipboard the bridge returns null rather than an empty string.
        assertNull(bridge.getClipInfo());
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "邀请码 8848"));
        assertEquals("邀请码 8848", bridge.getClipInfo());
        // Called from a separate thread, as the page's calls arrive off the main thread. The toast
        // is posted to the main looper, hence the await.
        Thread page = new Thread(() -> bridge.toast("已复制"));
        page.start();
        page.join();
        await(() -> "已复制".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletTheBottomSafeHeightIsAtMost20() {
        // Only the screen-size qualifier differs from the default run, and it changes the result
        // from 48 to 20.
        assertEquals(20, bridge.getBottomSafeHeight());
    }

    @Test
    public void cacheSizeAndClearing() throws Exception {
        // Mounted storage makes the external cache directory count toward the total.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Taken as a baseline because app start-up may already have left files in the cache.
        long before = Long.parseLong(bridge._getCacheInfo());
        File inner = new File(main.getCacheDir(), "web/a/page.bin");
        inner.getParentFile().mkdirs();
        Files.write(inner.toPath(), new byte[1000]);
        Files.write(new File(main.getExternalCacheDir(), "pic.bin").toPath(), new byte[500]);
        // Both caches are summed, including nested directories: before + 1000 + 500.
        assertEquals(before + 1500, Long.parseLong(bridge._getCacheInfo()));

        // Clearing deletes the cache's contents but keeps the cache directory itself. It also
        // clears the web view cache and then reports "0".
        bridge._clearCache();
        assertEquals("zeroSDK._clearCache_callback()", js());
        assertTrue(shadowOf(main.webView).wasClearCacheCalled());
        assertFalse(inner.exists());
        assertTrue(main.getCacheDir().isDirectory());
        assertEquals("0", bridge._getCacheInfo());
        // History is cleared through a post to the main looper, so the looper is idled before
        // checking.
        bridge._clearHistory();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main.webView).wasClearHistoryCalled());
    }

    @Test
    public void checkVersionSaysLatestOrOffersTheDownload() throws Exception {
        // With no newer release on the backend, only a toast shows and no update dialog opens.
        bridge._checkVersion();
        await(() -> "当前已是最新版".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(view(R.id.okBtn));

        backend.release("2.0.1.0");
        bridge._checkVersion();
        await(() -> view(R.id.okBtn) != null);
        assertEquals("发现新版本 v2.0.1.0", view(R.id.title).getText().toString());
        assertEquals("优化体验，修复已知问题", view(R.id.desc).getText().toString());
        // The click enqueues exactly one download. Its URL is built from the backend base and the
        // version, and its title matches the dialog's, while a loading dialog shows.
        view(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(backend.base() + "apk/app/2.0.1.0.apk", shadowOf(request).getUri().toString());
        assertEquals("发现新版本 v2.0.1.0", shadowOf(request).getTitle().toString());
        assertTrue(((LoadingDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void permissionAnswers() {
        // The permission answer comes back as a callback carrying '0' or '1', while _requestNotify
        // returns its answer directly.
        bridge._hasPermission(Manifest.permission.CAMERA);
        assertEquals("zeroSDK._hasPermission_callback('0')", js());
        assertEquals("0", bridge._requestNotify());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        bridge._hasPermission(Manifest.permission.CAMERA);
        assertEquals("zeroSDK._hasPermission_callback('1')", js());
        assertEquals("1", bridge._requestNotify());

        // Opens the app's own notification settings, with the NEW_TASK flag set.
        bridge._requestNotifyPermission();
        Intent settings = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void saveImageWritesToPicturesWithoutAskingForStorage() throws Exception {
        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The resolver is given a stream for the content uri with id 1, which the test expects the
        // first picture insert to return. The saved bytes land in this buffer.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);

        // On the default SDK no storage dialog appears. The decoded bytes go to Pictures/ under a
        // name starting with image_save_.
        bridge._saveIMG(PNG);
        assertNull(view(R.id.okBtn));
        assertEquals("zeroSDK._saveIMG_callback()", js());
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), saved.toByteArray());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("image_save_"));
    }

    /** A media store that takes no pictures (storage full or gone). */
    public static class FullMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void saveImageUnwrittenIsNoSuccess() {
        // Registered under the media store authority so it takes the bridge's inserts in place of
        // the default provider.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        // Storage is granted so the failure comes from the insert, not from a missing permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge._saveIMG(PNG);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed save evaluates no callback and only shows the failure toast.
        assertNull(js());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void beforeAndroid10StorageIsAskedForAndPicturesGoToDcimAndXiaomiHuaweiToItsCamera() throws Exception {
        // DCIM/Camera is created up front. Later assertions count one file there from the first
        // brand and one in DCIM itself from the second.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        new File(dcim, "Camera").mkdirs();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 to take the storage-permission path. The finally block restores
        // it even if an assertion fails, so later tests run on the real SDK level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ShadowBuild.setBrand("Huawei");
            bridge._saveIMG(PNG);
            // Without storage permission, the save first shows an explanation dialog, and its OK
            // button requests the permission.
            assertEquals("需要您授予存储权限，用于将图片保存至设备，点击同意拉起授权", view(R.id.desc).getText().toString());
            view(R.id.okBtn).performClick();
            // Request code 100 is the one the result callback below must carry back.
            assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
            String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The granted result runs the pending save into DCIM/Camera and then clears the stored
            // callback.
            main.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED});
            assertNull(main.permissionCallback);
            bridge._saveIMG(PNG);
            view(R.id.okBtn).performClick();
            // A denied result also clears the callback and writes nothing, which the file counts
            // at the end confirm.
            main.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(main.permissionCallback);
            // With the permission already held no dialog appears. Under this brand the picture
            // goes straight into DCIM rather than Camera.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowBuild.setBrand("OPPO");
            bridge._saveIMG(PNG);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("zeroSDK._saveIMG_callback()", js());
        // The single Camera file comes from the granted save; the denied attempt added none.
        assertEquals(1, new File(dcim, "Camera").list().length);
        assertTrue(new File(dcim, "Camera").list()[0].startsWith("image_save_"));
        assertEquals(1, dcim.list((dir, name) -> name.startsWith("image_save_")).length);
    }

    @Test
    public void routesFromThePage() {
        String help = backend.base() + "h5/help";
        // An app-scheme web route opens WebActivity with the decoded url and the title. It has no
        // NEW_TASK flag because it starts from the activity.
        bridge._execAppRoute("appscheme://app.example/web?url=" + URLEncoder.encode(help) + "&title=帮助");
        assertEquals("zeroSDK._execAppRoute_callback('1')", js());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(help, web.getStringExtra("url"));
        assertEquals("帮助", web.getStringExtra("title"));
        assertEquals(0, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Surrounding spaces are trimmed, and a plain https link is opened in the app through the
        // URL as CloudApi.mapUrl rewrites it.
        bridge._execAppRoute(" https://shop.example/a?b=1 ");
        assertEquals(CloudApi.mapUrl("https://shop.example/a?b=1"), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // An unknown route path, or a web route without a url parameter, answers '0'.
        bridge._execAppRoute("appscheme://app.example/nosuch");
        assertEquals("zeroSDK._execAppRoute_callback('0')", js());
        bridge._execAppRoute("appscheme://app.example/web");
        assertEquals("zeroSDK._execAppRoute_callback('0')", js());
        assertEquals("0", UrlRouter.openRoute("mailto:a@b.example"));
        // The overlay-permission route opens overlay settings for this package with NEW_TASK. It
        // is read through started() because it may start from the application context.
        assertEquals("1", UrlRouter.openRoute("appscheme://app.example/requestPermission?value=android.permission.SYSTEM_ALERT_WINDOW"));
        Intent overlay = started();
        assertTrue((overlay.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:net.belvonix.zuhaobang", overlay.getDataString());
    }

    @Test
    public void linksAndApps() throws Exception {
        // With activity checking on, a start with no matching activity fails, so the bridge can
        // tell whether a link opened.
        shadowOf(main.getApplication()).checkActivities(true);
        String shop = "https://shop.example/item?id=9";
        // No browser handles https yet, so the answer is "0"; after registering one it is "1".
        assertEquals("0", bridge.openURL(shop));
        addActivity("com.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        assertEquals("1", bridge.openURL(shop));
        assertEquals(shop, shadowOf(main).getNextStartedActivity().getDataString());

        bridge.openURLBySelf(shop, "商城");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("商城", web.getStringExtra("title"));

        // The target package has no activity for the link, so the answer is the not-installed
        // message rather than an empty string.
        assertEquals("应用未安装", bridge.openUrlWithPkg(shop, "com.shop"));
        addActivity("com.shop", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        // The link is trimmed and URL-decoded before it becomes the intent data, and the intent is
        // limited to the given package. Success returns an empty string.
        assertEquals("", bridge.openUrlWithPkg(" " + URLEncoder.encode(shop, "UTF-8") + " ", "com.shop"));
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals(shop, app.getDataString());
        assertEquals("com.shop", app.getPackage());
        // A blank link returns the invalid-link message and reports pkgName and errMsg to the
        // backend's log/app records. That report is sent asynchronously, hence the await.
        assertEquals("链接无效", bridge.openUrlWithPkg("  ", "com.shop"));
        await(() -> backend.records("log/app").stream().anyMatch(r -> r.getString("message").endsWith("pkgName:com.shop   errMsg:链接为空 ")));

        // Nothing starts until the package has a MAIN/LAUNCHER activity; then that component is
        // started.
        bridge.appopen("com.game");
        assertNull(shadowOf(main).getNextStartedActivity());
        ComponentName game = addActivity("com.game", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        bridge.appopen("com.game");
        assertEquals(game, shadowOf(main).getNextStartedActivity().getComponent());
    }

    /**
     * Unwraps the chooser to the inner send intent and its stream uri, which must point at
     * share_temp/share.png through the file provider. Every picture share writes that same file,
     * so it must be read right after each share.
     */
    static byte[] sharedBytes(Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://net.belvonix.zuhaobang.fileprovider/pictures/share_temp/share.png", uri.toString());
        return Files.readAllBytes(new File(RuntimeEnvironment.getApplication()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_temp/share.png").toPath());
    }

    @Test
    public void share() throws Exception {
        // The title goes on the chooser, and the text goes in the wrapped send intent.
        bridge.share("一起来玩", "分享给好友");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("分享给好友", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("一起来玩", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Nothing starts while no app accepts text/plain sends; once one is registered, a chooser
        // wrapping the text starts.
        bridge.shareText("邀请码 8848");
        assertNull(shadowOf(main).getNextStartedActivity());
        addActivity("com.chat", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "text/plain");
        bridge.shareText("邀请码 8848");
        assertEquals("邀请码 8848", ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));

        String picture = backend.base() + "static/teach/wz_1.png";
        // The picture is downloaded from the backend, and the shared file must equal the bytes
        // served at the same URL.
        bridge.sharePicByUrl(picture);
        try (InputStream served = new URL(picture).openStream()) {
            assertArrayEquals(served.readAllBytes(), sharedBytes(shadowOf(main).getNextStartedActivity()));
        }
        // The data-URI prefix is stripped before decoding, so the file equals the plain decoded
        // PNG text.
        bridge.sharePicByBase64("data:image/png;base64," + PNG);
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), sharedBytes(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void alipayRechargeAnswersUnpaidAndBargainCheck() throws Exception {
        String phone = "13800000005";
        CloudApi.getInstance().requestLoginCode(phone);
        // Logs in with the code the backend issued and stores the returned auth. The activity and
        // bridge are then rebuilt so they start with it.
        SPStaticUtils.put("auth", CloudApi.getInstance().loginByCode(phone, backend.lastCode(phone)).data);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = JsBridge.getInstance();

        // The backend records the logged-in phone and the second argument as accountType "600".
        // The callback passes back resultStatus '6001' in an object literal.
        bridge._alipayRecharge(3, 600);
        await(() -> js() != null);
        assertEquals("zeroSDK._alipayRecharge_callback({resultStatus:'6001'})", js());
        assertEquals(phone, backend.records("recharge").get(0).getString("phone"));
        assertEquals("600", backend.records("recharge").get(0).getString("accountType"));

        backend.addBargain("g1");
        // True only for the goods id the backend was given. A different id or a null token gives
        // false.
        assertTrue(bridge.checkBargain("pdd-token", "g1"));
        assertFalse(bridge.checkBargain("pdd-token", "g2"));
        assertFalse(bridge.checkBargain(null, "g1"));
    }

    @Test
    public void dialogs() {
        // Records which dialog actions ran; ran[0] is set by OK actions and ran[1] by the cancel
        // action.
        boolean[] ran = new boolean[2];
        DialogUtil.showLoadingAsync("加载中");
        shadowOf(Looper.getMainLooper()).idle();
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Showing this dialog closes the loading dialog and hides the cancel button. OK runs the
        // action and removes the dialog's views.
        DialogUtil.showDialog("订单已提交", "好的", () -> ran[0] = true);
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, view(R.id.cancelBtn).getVisibility());
        view(R.id.okBtn).performClick();
        assertTrue(ran[0]);
        assertNull(view(R.id.okBtn));

        DialogUtil.showDialogWithCancel("确定退出？", "退出", "再想想", () -> ran[0] = false, () -> ran[1] = true);
        assertEquals("再想想", view(R.id.cancelBtn).getText().toString());
        // Cancel runs only the cancel action, so ran[0] stays true from the previous dialog.
        view(R.id.cancelBtn).performClick();
        assertTrue(ran[0] && ran[1]);

        DialogUtil.showDialogWithCancel("确定退出？", "退出", "再想想", () -> ran[0] = false, null);
        // The async dialog replaces the one just shown, so clicking OK leaves ran[0] true. The
        // click opens the route, whose url goes through CloudApi.mapUrl.
        DialogUtil.showDialogAsync("提示", "去看看帮助", "去看看", "取消", null, null,
                "appscheme://app.example/web?url=https%3A%2F%2Fapp.example%2Fh5%2Fhelp", null, null, null);
        assertEquals("去看看帮助", view(R.id.desc).getText().toString());
        view(R.id.okBtn).performClick();
        assertTrue(ran[0]);
        assertEquals(CloudApi.mapUrl("https://app.example/h5/help"), started().getStringExtra("url"));
        assertNull(view(R.id.okBtn));

        // Dismissing right after the asynchronous show still leaves the latest dialog hidden once
        // the looper is idled.
        DialogUtil.showLoadingAsync("下载中 50%");
        DialogUtil.dismissLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
