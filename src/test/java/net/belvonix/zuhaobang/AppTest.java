package net.belvonix.zuhaobang;

import app.api.AppConfig;
import app.api.CloudApi;
import backend.StandInBackend;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.lzf.easyfloat.EasyFloat;

import java.lang.reflect.Field;

import net.belvonix.zuhaobang.hmy.CloudGameLauncher;
import net.belvonix.zuhaobang.order.DelayOpenFloatService;
import net.belvonix.zuhaobang.order.OrderManager;
import net.belvonix.zuhaobang.order.ScreenshotCallbackHolder;
import net.belvonix.zuhaobang.order.ServiceNotificationHelper;
import net.belvonix.zuhaobang.order.floatwindow.RenewCountdownManager;
import net.belvonix.zuhaobang.util.LocalOcrManager;
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What each test of the app has: the backend stand-in on 127.0.0.1 with CloudApi pointed at it,
 * and, after the test, the stored settings and the process-wide values wiped, as on a new install
 * (Robolectric keeps static state between the tests of one run).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend().start();
        CloudApi.apiBase = backend.base();
        // a new process: utilcode tracks this test's activities, not the last one's
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void newInstall() throws Exception {
        backend.stop();
        SPStaticUtils.clear(true);
        SPUtils.getInstance("getLicense").clear(true);
        MainApplication.userAgent = "android";
        MainActivity.instance = null;
        AppConfig.sysConfig = null;
        AppConfig.encryptedToken = null;
        LoginActivity.loginFinishEvent = new MutableLiveData<>();
        OrderManager.INSTANCE.setScanConfig(null);
        CloudGameLauncher.reset();
        CloudGameLauncher.loadingDialog = null;
        for (String tag : new String[]{"FloatWindowOperatePanel", "FloatWindowOperatePanelV2", "FloatWindowLoginTeach",
                "FloatWindowLoginFace", "FloatWindowLoading", "FloatOrderRemainTip", "FloatRenewPanel", "FloatPopDialog"}) {
            EasyFloat.dismiss(tag);
        }
        ScreenshotManager.INSTANCE.gcAll();
        DelayOpenFloatService.Companion.setStopCallback(null);
        ScreenshotCallbackHolder.INSTANCE.clearCallback();
        FloatWindowTest.Mirror.surface = null;
        set(ServiceNotificationHelper.class, "notificationId", 1);
        set(LocalOcrManager.class, "ready", false);
        set(LocalOcrManager.class, "client", null);
        for (String field : new String[]{"orderId", "endTimeMillis", "lastRemainingMillis", "notified20MinOrderId",
                "notified5MinOrderId", "endedOrderId"}) {
            set(RenewCountdownManager.class, field, null);
        }
        set(RenewCountdownManager.class, "isEnding", false);
        // utilcode's debounced clicks are off until a posted task, which the next test won't run
        Field clicks = ClickUtils.OnDebouncingClickListener.class.getDeclaredField("mEnabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
    }

    /** Sets a static field that the app keeps private. */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
