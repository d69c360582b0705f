/*
 * Drives MainActivity through Robolectric to check the privacy consent flow. On first start the
 * activity loads the backend's page into its WebView and shows a consent dialog. Agreeing stores
 * consent, removes the dialog, replaces the default "android" user agent and lets device info be
 * gathered in the background. Refusing finishes the activity and stores nothing, so the dialog
 * returns on the next start. The base class supplies the backend and wipes stored settings and
 * statics after each test, so each test starts as a fresh install.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.belvonix.zuhaobang.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTest {
    private static View decor(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void firstStartAsksConsentOnceAndYesRunsTheOptionalInit() throws Exception {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        assertTrue(MainApplication.isInForeground);
        assertSame(main, MainActivity.instance);
        assertEquals(backend.base(), shadowOf(main.webView).getLastLoadedUrl());
        TextView yes = decor(main).findViewById(R.id.okBtn);
        assertEquals("同意", yes.getText().toString());
        assertEquals("android", MainApplication.userAgent);

        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceUtil.isAgreePrivacy());
        assertNull(decor(main).findViewById(R.id.okBtn));
        assertNotEquals("android", MainApplication.userAgent);
        // Device info is filled on another thread, so this polls up to 100 times at 50 ms (about
        // five seconds) before the check below.
        for (int i = 0; i < 100 && DeviceUtil.getDeviceInfo().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(DeviceUtil.getDeviceInfo().contains("\"osVersion\""));

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(decor(again.get()).findViewById(R.id.okBtn));
        // With two started activities, the foreground flag stays true until the last of them
        // stops.
        start.pause().stop();
        assertTrue(MainApplication.isInForeground);
        again.pause().stop();
        assertFalse(MainApplication.isInForeground);
    }

    @Test
    public void noToConsentClosesTheAppAndAsksAgainNextTime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cancel path persists nothing, so the next build shows the consent button again.
        decor(main).findViewById(R.id.cancelBtn).performClick();
        assertTrue(main.isFinishing());
        assertFalse(DeviceUtil.isAgreePrivacy());
        assertEquals("android", MainApplication.userAgent);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("同意", ((TextView) decor(again).findViewById(R.id.okBtn)).getText().toString());
    }
}
