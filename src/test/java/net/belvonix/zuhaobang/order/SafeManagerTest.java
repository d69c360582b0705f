/*
 * Tests SafeManager's device-environment check in two ways: as the page calls it through JsBridge,
 * and as OrderManager runs it before a screenshot. check calls the suspend function safeCheck by
 * blocking on it, with fixed ids 1 and 2 and a fixed source. lastApps reads the apps field of the
 * newest safeCheck request the backend recorded. checksBeforeScreenshot sets the server's check
 * type and interval, runs the V1 launch delay to its callback, and counts the checks it caused. A
 * verdict is true when the check passes and false when a risky app is found.
 */
package net.belvonix.zuhaobang.order;

import static net.belvonix.zuhaobang.order.OrderFlowTest.app;
import static net.belvonix.zuhaobang.order.OrderFlowTest.await;
import static net.belvonix.zuhaobang.order.OrderFlowTest.installGame;
import static net.belvonix.zuhaobang.order.OrderFlowTest.nextStarted;
import static net.belvonix.zuhaobang.order.OrderFlowTest.open;
import static net.belvonix.zuhaobang.order.OrderFlowTest.order;
import static net.belvonix.zuhaobang.order.OrderFlowTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.api.AppConfig;
import app.api.CloudApi;
import app.api.JsBridge;
import com.alibaba.fastjson.JSONObject;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import net.belvonix.zuhaobang.AppTest;
import net.belvonix.zuhaobang.MainActivity;
import net.belvonix.zuhaobang.bean.OrderScanConfigDto;
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView;
import net.belvonix.zuhaobang.order.safecheck.SafeManager;
import org.junit.Test;

/** The device-environment check: from the page, and before a screenshot by the server's policy. */
public class SafeManagerTest extends AppTest {
    private static final String TOOL = "com.cheat.tool";

    private boolean check(int uploadType, List<String> datas) throws Exception {
        // runBlocking hands the lambda a scope and a continuation c. c is passed to safeCheck as
        // its last argument, and the boxed Boolean result is unboxed on return.
        return (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                SafeManager.INSTANCE.safeCheck(app(), uploadType, datas, 1L, 2L, "测试", c));
    }

    private String lastApps() {
        List<JSONObject> sent = backend.records("safeCheck");
        // Reads only the newest record, so each call reflects the check just made.
        return sent.get(sent.size() - 1).getString("apps");
    }

    /** Runs the V1 screenshot preparation under the server's [type] and [interval]: the checks it made. */
    private int checksBeforeScreenshot(int type, long interval) throws Exception {
        backend.setSysConf("", "safeCheckType", type);
        backend.setSysConf("", "safeCheckInterval", interval);
        // Nulled after both settings change, so the launch below runs under the new type and
        // interval.
        AppConfig.sysConfig = null;
        int before = backend.records("safeCheck").size();
        boolean[] done = {false};
        // The callback is a Kotlin function, so it returns Unit. The one-element array lets the
        // lambda set a flag the test can read.
        OrderManager.INSTANCE.launchAppDelay(0, () -> {
            done[0] = true;
            return Unit.INSTANCE;
        });
        await(() -> done[0]);
        return backend.records("safeCheck").size() - before;
    }

    private OrderScanConfigDto scanConfig(long order) {
        OrderManager.INSTANCE.setScanConfig(CloudApi.getInstance().getOrderScanConfig(order).data);
        // Counters are reset with the new config, so checks from earlier in the test do not affect
        // interval decisions.
        OrderManager.INSTANCE.resetCounters();
        return OrderManager.INSTANCE.getCurrentScanConfig();
    }

    @Test
    public void pageCheckSendsTheUserAppsAndAnswersWithTheVerdict() throws Exception {
        long order = order(backend, 1);
        MainActivity main = open();
        installGame(TOOL);
        JsBridge.getInstance()._safeCheck(String.valueOf(order));
        // The page's callback gets '1' while the installed tool is not yet marked risky. The
        // upload carries the order id, the zeroSDK source and the tool's package.
        await(() -> "zeroSDK._safeCheck_callback('1')".equals(shadowOf(main.webView).getLastEvaluatedJavascript()));
        JSONObject sent = backend.records("safeCheck").get(0);
        assertEquals(order, sent.getLongValue("orderId"));
        assertEquals("zeroSDK", sent.getString("source"));
        assertTrue(lastApps().contains(TOOL));

        backend.addRiskyApp(TOOL);
        // The text undefined as the order id leads to a record without an orderId. Once the tool
        // is risky, the answer is '0'.
        JsBridge.getInstance()._safeCheckV2("undefined", "续租");
        await(() -> "zeroSDK._safeCheckV2_callback('0')".equals(shadowOf(main.webView).getLastEvaluatedJavascript()));
        assertEquals("续租", backend.records("safeCheck").get(1).getString("source"));
        assertNull(backend.records("safeCheck").get(1).get("orderId"));
    }

    @Test
    public void uploadTypeSaysWhichAppsAreSent() throws Exception {
        order(backend, 1);
        open();
        installGame(TOOL);
        installGame("com.other.app");
        backend.addRiskyApp(TOOL);
        // %040x pads to 40 hex digits, the length of a 20-byte SHA-1, so a digest with leading
        // zero bytes keeps them. Type 1 matches installed apps by this digest.
        String toolSign = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(TOOL.getBytes())));
        assertFalse(check(1, List.of(toolSign)));
        assertFalse(lastApps().contains("com.other.app"));
        // A list entry that matches no installed app passes.
        assertTrue(check(1, List.of("0123")));
        // Type 2 takes package names, and only installed ones are sent, so com.absent never
        // appears.
        assertFalse(check(2, List.of(TOOL, "com.absent")));
        assertFalse(lastApps().contains("com.absent"));
        assertTrue(check(2, List.of("com.other.app")));
        // Type 3 needs no list and still fails on the installed risky tool.
        assertFalse(check(3, null));
        // Type 9 sends an empty app list and passes.
        assertTrue(check(9, List.of(TOOL)));
        assertEquals("[]", lastApps());
    }

    @Test
    public void screenshotCheckFollowsTheServersTypeAndInterval() throws Exception {
        OrderScanConfigDto config = scanConfig(order(backend, 1));
        open();
        // Type 1 never checks before the screenshot. Type 2 checks with a 0 interval but not with
        // 300,000 ms (five minutes). Type 3 checks even with five minutes.
        assertEquals(0, checksBeforeScreenshot(1, 0));
        assertEquals(0, checksBeforeScreenshot(2, 300_000));
        assertEquals(1, checksBeforeScreenshot(2, 0));
        assertEquals(1, checksBeforeScreenshot(3, 300_000));
        assertEquals("截图", backend.records("safeCheck").get(0).getString("source"));

        installGame(TOOL);
        backend.addRiskyApp(TOOL);
        config.screenshotUploadType = 2;
        config.screenshotUploadDatas = List.of(TOOL);
        boolean[] done = {false};
        OrderManager.INSTANCE.launchAppDelay(0, () -> {
            done[0] = true;
            return Unit.INSTANCE;
        });
        // A failing check shows its toast and never runs the callback.
        await(() -> "环境检测未通过".equals(toast()));
        assertFalse(done[0]);
        // after the failure type 2 checks again before its interval; the check that passes clears it
        config.screenshotUploadDatas = List.of("com.absent");
        assertEquals(1, checksBeforeScreenshot(2, 300_000));
        assertEquals(0, checksBeforeScreenshot(2, 300_000));
    }

    @Test
    public void v2ScreenshotRelaunchesTheGameAndShowsAFailedCheckOnTheCard() throws Exception {
        OrderScanConfigDto config = scanConfig(order(backend, 1));
        backend.setSysConf("", "safeCheckType", 3);
        MainActivity main = open();
        config.qqQuickLogin = 1;
        config.packageName = "com.tencent.tmgp.sgame";
        LoginFloatCardView card = new LoginFloatCardView(main);
        boolean[] done = {false};
        OrderManager.INSTANCE.launchAppDelayV2(card, 0, () -> {
            done[0] = true;
            return Unit.INSTANCE;
        });
        await(() -> done[0]);
        assertEquals("smoba://", nextStarted(Intent.ACTION_VIEW).getDataString());
        assertEquals("smoba://", nextStarted(Intent.ACTION_VIEW).getDataString());

        installGame(TOOL);
        backend.addRiskyApp(TOOL);
        config.screenshotUploadType = 2;
        config.screenshotUploadDatas = List.of(TOOL);
        done[0] = false;
        OrderManager.INSTANCE.launchAppDelayV2(card, 0, () -> {
            done[0] = true;
            return Unit.INSTANCE;
        });
        // In V2, a failed check shows up as the card's ENVIRONMENT_ERROR state, and the callback
        // is not run.
        await(() -> card.getState() == LoginFloatCardView.State.ENVIRONMENT_ERROR);
        assertFalse(done[0]);

        // the next tap checks again under type 2, though its interval has not passed
        backend.setSysConf("", "safeCheckType", 2);
        AppConfig.sysConfig = null;
        config.screenshotUploadDatas = List.of("com.absent");
        int checks = backend.records("safeCheck").size();
        OrderManager.INSTANCE.launchAppDelayV2(card, 0, () -> {
            done[0] = true;
            return Unit.INSTANCE;
        });
        await(() -> done[0]);
        // Exactly one new check, and it passes, so the callback runs.
        assertEquals(checks + 1, backend.records("safeCheck").size());
    }
}
