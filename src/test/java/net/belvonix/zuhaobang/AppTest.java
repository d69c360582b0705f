package net.belvonix.zuhaobang;

import app.api.AppConfig;
import app.api.CloudApi;
import backend.StandInBackend;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;

import net.belvonix.zuhaobang.order.OrderManager;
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
    public void newInstall() {
        backend.stop();
        SPStaticUtils.clear(true);
        MainApplication.userAgent = "android";
        MainActivity.instance = null;
        AppConfig.sysConfig = null;
        AppConfig.encryptedToken = null;
        LoginActivity.loginFinishEvent = new MutableLiveData<>();
        OrderManager.INSTANCE.setScanConfig(null);
        ScreenshotManager.INSTANCE.gcAll();
        s6.a_2.INSTANCE.d("FloatWindowOperatePanelV2", true);
        s6.a_2.INSTANCE.d("FloatWindowLoading", true);
    }
}
