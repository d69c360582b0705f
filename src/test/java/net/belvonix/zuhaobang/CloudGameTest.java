package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.api.CloudApi;
import app.api.JsBridge;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPStaticUtils;
import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.Message;
import java.util.function.BooleanSupplier;
import net.belvonix.zuhaobang.bean.MessageBean;
import net.belvonix.zuhaobang.hmy.CloudGameLauncher;
import net.belvonix.zuhaobang.hmy.HmyActivity;
import net.belvonix.zuhaobang.util.DeviceUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CloudGameTest extends AppTest {
    private static final String PHONE = "13800000011";
    private MainActivity main;

    /** A signed-in player on the app's main screen. */
    private MainActivity start() {
        CloudApi api = CloudApi.getInstance();
        api.requestLoginCode(PHONE);
        SPStaticUtils.put("auth", api.loginByCode(PHONE, backend.lastCode(PHONE)).data);
        DeviceUtil.setAgreePrivacy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next screen the app opens (from any thread), as Android would start it. */
    private Intent started() throws InterruptedException {
        Intent next = shadowOf(main).getNextStartedActivity();
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** What the page was told last. */
    private String page() {
        idle();
        return shadowOf(main.webView).getLastEvaluatedJavascript();
    }

    /** The cloud game sends a message through the SDK. */
    private static void cloudSays(HmyActivity game, String type, Object data) {
        Message message = new Message();
        message.payload = JSON.toJSONString(new MessageBean(type, data == null ? null : JSON.toJSONString(data)));
        game.onMessage(message);
        idle();
    }

    private static String dialogText() {
        return ((TextView) CloudGameLauncher.popDialog.findViewById(R.id.desc)).getText().toString();
    }

    private static void tap(int button) {
        CloudGameLauncher.popDialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void rentalOnHaimaPlaysAndAnswersThePage() throws Exception {
        start();
        long order = backend.createOrder(PHONE, backend.addAccount(101L, "9001", 2, 300), 2);
        JsBridge.getInstance()._startGameAndroid(String.valueOf(order), "1");
        ActivityController<HmyActivity> controller = open(HmyActivity.class);
        HmyActivity game = controller.get();

        // init, play: status 1 then 2, and the launch reported with the session's cloud id
        await(() -> !backend.records("launchEvent").isEmpty());
        assertEquals(HmcpManager.getInstance().getCloudId(), backend.records("launchEvent").get(0).getString("cloudId"));
        assertEquals(View.GONE, game.findViewById(R.id.cloudTipsLayout).getVisibility());

        cloudSays(game, "AUTH_SUCCESS", null);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("当前正在游戏中，确认退出游戏吗？", dialogText());
        tap(R.id.okBtn);
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("zeroSDK._startGameAndroid_success_callback()", page());
    }
}
