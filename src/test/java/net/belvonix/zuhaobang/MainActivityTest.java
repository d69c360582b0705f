/*
 * Robolectric tests of what the main screen does for other parts of the app. They cover intent
 * extras that choose the page, the open-screen cover laid over the page, the config refresh after
 * a login, routing to face verification and the update dialog. The page checks read the URL the
 * WebView last loaded. The open-screen checks count the layers in the content view.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.AppConfig;
import app.api.CloudApi;
import app.api.JsBridge;
import com.blankj.utilcode.util.SPStaticUtils;
import java.time.Duration;
import net.belvonix.zuhaobang.bean.SysConfUpdateInfo;
import net.belvonix.zuhaobang.util.DeviceUtil;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What other parts ask of the main screen. */
public class MainActivityTest extends AppTest {
    /**
     * Marks privacy as agreed before each test so no consent dialog covers the main screen.
     */
    @Before
    public void agreed() {
        DeviceUtil.setAgreePrivacy();
    }

    static String shown(MainActivity main) {
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    /**
     * Idles first so a pending dismissal has run. The count is 2 while the open-screen cover lies
     * over the page and 1 once it is gone.
     */
    static int layers(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void extrasTakeThePageWhereTheyName() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("open_cry-recharge", true)).setup();
        assertEquals(backend.base() + "h5/cry-recharge", shown(app.get()));
        // `newIntent` delivers to the running activity, so each extra must move the page without a
        // rebuild.
        app.newIntent(new Intent().putExtra("open_server", true));
        assertEquals(backend.base() + "h5/server", shown(app.get()));
        app.newIntent(new Intent().putExtra("afterSaleId", Long.valueOf(42)));
        assertEquals(backend.base() + "h5/afterSale?afterSaleId=42", shown(app.get()));
        // A "type" extra alone does not move the page; the last loaded URL stays the after-sale
        // page.
        app.newIntent(new Intent().putExtra("type", 1));
        assertEquals(backend.base() + "h5/afterSale?afterSaleId=42", shown(app.get()));
    }

    @Test
    public void theOpenScreenLeavesWhenThePageClosesItOrAfterTheConfigsTimeElseThreeSeconds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, layers(main));
        // The page closing the cover through the bridge removes it at once.
        JsBridge.getInstance()._closeOpenScreen();
        assertEquals(1, layers(main));

        MainActivity pictured = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView cover = (ImageView) ((ViewGroup) pictured.findViewById(android.R.id.content)).getChildAt(1);
        // Waits until the cover picture has loaded at the view's height, so the timing below
        // starts from a shown picture.
        JsBridgeTest.await(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == cover.getHeight());
        // After 1.5 s the cover is still up, and after 2.5 s it is gone, so the config's time
        // falls between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, layers(pictured));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, layers(pictured));

        // Without an open-screen URL in the config, the cover stays 2.5 s and is gone by 3.5 s.
        backend.setSysConf("", "openScreenUrl", null);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsBridgeTest.await(() -> AppConfig.sysConfig.openScreenUrl == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, layers(again));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, layers(again));
        // Dismissing a cover that has already gone changes nothing.
        again.dismissOpenScreen("web");
        assertEquals(1, layers(again));
    }

    @Test
    public void refreshConfigAfterLoginAndTheFaceVerifyRoute() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String phone = "13800000006";
        CloudApi.getInstance().requestLoginCode(phone);
        SPStaticUtils.put("auth", CloudApi.getInstance().loginByCode(phone, backend.lastCode(phone)).data);
        // With a token stored, the refresh loads a config that names the player and carries update
        // info.
        main.refreshConfig();
        JsBridgeTest.await(() -> AppConfig.sysConfig != null && AppConfig.sysConfig.playerId != null);
        assertEquals(Long.valueOf(backend.player(phone).id), AppConfig.sysConfig.playerId);
        assertNotNull(AppConfig.sysConfig.updateInfo);

        // The host of the given link is dropped; the same path and query load under the backend's
        // base URL.
        main.routeToFaceVerify("https://app.example/h5/humanFaceVerify?access=foundAccount");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(backend.base() + "h5/humanFaceVerify?access=foundAccount", shown(main));
    }

    @Test
    public void updateDialogForTheLauncherAppAndNoneWithoutADownload() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SysConfUpdateInfo info = new SysConfUpdateInfo();
        info.title = "请安装登号器";
        info.content = "点击下载安装登号器";
        // Without a download URL no dialog with an OK button appears.
        main.showUpdateDialog(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getWindow().getDecorView().findViewById(R.id.okBtn));
        info.downloadUrl = backend.base() + "apk/launcher/c/launcher_home.apk";
        info.apkSizeDesc = "12.5MB";
        main.showUpdateDialog(info);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog text joins the content and the APK size with a newline.
        assertEquals("点击下载安装登号器\n12.5MB",
                ((TextView) main.getWindow().getDecorView().findViewById(R.id.desc)).getText().toString());
        assertEquals("立即更新",
                ((TextView) main.getWindow().getDecorView().findViewById(R.id.okBtn)).getText().toString());
    }
}
