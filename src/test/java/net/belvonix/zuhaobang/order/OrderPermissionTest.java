/*
 * Tests the permission steps around an order, reusing OrderFlowTest's helpers. The steps covered
 * are the background pop-up guide with its vendor settings pages, the screen-capture consent page,
 * and the device fingerprint upload. settingsPage registers a settings activity, so once
 * Robolectric checks that activities resolve, an intent with that action and a package URI finds a
 * target. Outcomes are read from the started-activity and started-service queues, from the texts
 * on screen, and from the requests the backend recorded.
 */
package net.belvonix.zuhaobang.order;

import static net.belvonix.zuhaobang.order.OrderFlowTest.app;
import static net.belvonix.zuhaobang.order.OrderFlowTest.await;
import static net.belvonix.zuhaobang.order.OrderFlowTest.open;
import static net.belvonix.zuhaobang.order.OrderFlowTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import net.belvonix.zuhaobang.AppTest;
import net.belvonix.zuhaobang.MainActivity;
import net.belvonix.zuhaobang.R;
import net.belvonix.zuhaobang.order.floatwindow.ScreenshotV2dPrepareActivity;
import net.belvonix.zuhaobang.order.safecheck.DeviceSafeCheck;
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotPreparedListener;
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBuild;

/** The permissions around an order: background pop-ups, screen capture, the device fingerprint. */
public class OrderPermissionTest extends AppTest {

    /** The system settings app, with a page for [action] about an app. */
    private static void settingsPage(String action) {
        // The class is named after action.hashCode(), so each action gets its own component and
        // pages for different actions do not collide.
        ComponentName page = new ComponentName("com.android.settings", "com.android.settings." + action.hashCode());
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter takes the default category and the package scheme, so it matches an implicit
        // intent whose data is a package: URI.
        filter.addDataScheme("package");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(page, filter);
    }

    @Test
    public void backgroundPopupGuideOpensTheVendorPageOrFallsBack() {
        MainActivity main = open();
        ShadowBuild.setBrand("HONOR");
        // For the HONOR brand, the guide dialog shows its step text. OK opens the app details page
        // and records in startGameSP that the guide was shown.
        new BackgroundPopupPermissionDialog(main).I();
        assertTrue(screen(main).contains("1. 点击「去设置」，进入应用信息"));
        main.findViewById(R.id.okBtn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertTrue(app().getSharedPreferences("startGameSP", Context.MODE_PRIVATE).getBoolean("hasShownBackgroundPopupGuide", false));

        ShadowBuild.setBrand("Xiaomi");
        BackgroundPopupPermission.tryOpenBackgroundPopupSettings(main);
        // Activity checking is still off here, so the Xiaomi vendor component is started as is.
        assertEquals("com.miui.securitycenter", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        // From here on, Robolectric throws for intents no activity resolves. The vendor page is
        // not registered, so the call must fall back to the overlay page that settingsPage
        // registers next.
        shadowOf(app()).checkActivities(true);
        settingsPage(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        BackgroundPopupPermission.tryOpenBackgroundPopupSettings(main);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void consentPageAsksTheSystemAndReportsOnce() {
        open();
        List<String> heard = new ArrayList<>();
        ScreenshotPreparedListener listener = new ScreenshotPreparedListener() {
            @Override
            public void onPrepared() {
                heard.add("ok");
            }

            @Override
            public void onError(String message) {
                heard.add(message);
            }
        };
        ScreenshotV2d.launchPermissionActivity(app(), listener);
        // The consent intent is never built into an activity here. After five seconds of looper
        // time, the listener gets an error whose text starts with the no-response message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(heard.get(0).startsWith("录屏授权无响应"));

        // Each round builds the consent page from its intent and answers the system request it
        // started. The page must finish whether the result is canceled or granted.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            ScreenshotV2d.launchPermissionActivity(app(), listener);
            Intent page = shadowOf(app()).getNextStartedActivity();
            assertEquals(ScreenshotV2dPrepareActivity.class.getName(), page.getComponent().getClassName());
            ScreenshotV2dPrepareActivity activity = Robolectric.buildActivity(ScreenshotV2dPrepareActivity.class, page).setup().get();
            IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(consent.intent, result, new Intent());
            assertTrue(activity.isFinishing());
        }
        // Exactly three reports, in order: the timeout, the cancel message, then ok. The grant
        // also starts a service whose action extra is start.
        assertEquals(List.of(heard.get(0), "取消录屏授权", "ok"), heard);
        assertEquals("start", shadowOf(app()).getNextStartedService().getStringExtra("action"));

        // The queue is cleared so that a null afterwards shows this launch started no page. Once
        // consent was given, the listener hears ok at once.
        shadowOf(app()).clearNextStartedActivities();
        ScreenshotV2d.launchPermissionActivity(app(), listener);
        assertEquals("ok", heard.get(3));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void deviceFingerprintTokenIsUploadedWithOrWithoutThePhonePermission() throws Exception {
        MainActivity main = open();
        // An app id given as the text null requests no permission.
        DeviceSafeCheck.instance.initDevice("null", "key1", "u1", null);
        assertNull(shadowOf(main).getLastRequestedPermission());

        DeviceSafeCheck.instance.initDevice("app1", "key1", "u1", null);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Denying READ_PHONE_STATE does not stop the upload. It still arrives with the given user
        // id and app key.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        await(() -> backend.records("securityToken").size() == 1);
        assertEquals("u1", backend.records("securityToken").get(0).getString("userId"));
        assertEquals("key1", backend.records("securityToken").get(0).getString("appKey"));

        // With the permission granted, a second init under another key and user uploads the same
        // token, 64 characters long.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceSafeCheck.instance.initDevice("app1", "key2", "u2", null);
        await(() -> backend.records("securityToken").size() == 2);
        assertEquals(backend.records("securityToken").get(0).getString("token"),
                backend.records("securityToken").get(1).getString("token"));
        assertEquals(64, backend.records("securityToken").get(1).getString("token").length());
    }
}
