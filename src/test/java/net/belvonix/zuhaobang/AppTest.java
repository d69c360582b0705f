package net.belvonix.zuhaobang;

import app.api.AppConfig;
import app.api.CloudApi;
import backend.StandInBackend;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;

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
        // utilcode's top activity and app: this test's (its provider does it in a merged manifest)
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
    }
}
