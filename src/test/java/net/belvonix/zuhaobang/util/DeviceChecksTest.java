package net.belvonix.zuhaobang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import app.overlay.DefaultNavBarHeightProvider;
import app.overlay.DisplayInsets;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import net.belvonix.zuhaobang.AppTest;
import net.belvonix.zuhaobang.bean.AndroidApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

/** The device and environment checks that the order flow's safe check rests on. */
public class DeviceChecksTest extends AppTest {

    private static void install(String pkg, int flags, byte[] cert) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        info.signatures = new Signature[] {new Signature(cert)};
        info.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(info.signatures);
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<AndroidApp> userApps() throws Exception {
        return (List<AndroidApp>) BuildersKt.runBlocking(Dispatchers.getUnconfined(),
                (scope, cont) -> SafeUtils.INSTANCE.getAllInstallAppWithSign(
                        RuntimeEnvironment.getApplication(), false, (Continuation) cont));
    }

    @Test
    public void userAppsLeaveOutSystemAndUpdatedSystemAppsAndCarryTheirSigningHash() throws Exception {
        byte[] cert = {1, 2, 3, 4};
        // Robolectric's own package has no signing info, which a real install always has.
        PackageInfo self = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        self.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        shadowOf(self.signingInfo).setSignatures(new Signature[] {new Signature(cert)});
        install("com.example.game", 0, cert);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, cert);
        install("com.example.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, cert);

        List<String> names = new ArrayList<>();
        for (AndroidApp app : userApps()) {
            names.add(app.p);
        }
        assertTrue(names.contains("com.example.game"));
        assertFalse(names.contains("com.example.system"));
        assertFalse(names.contains("com.example.updated"));

        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals(sha1.toString(), SafeUtils.INSTANCE.getPackageSign("com.example.game"));
        assertEquals("", SafeUtils.INSTANCE.getPackageSign("com.example.missing"));
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void aNavigationBarAtTheSideCountsInLandscape() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int barPx = DisplayInsets.INSTANCE.getNavigationBarHeight(app);
        int realWidth = ShadowDisplay.getDefaultDisplay().getWidth() + barPx;
        display.setRealWidth(realWidth);
        assertTrue(DisplayInsets.INSTANCE.hasNavigationBar(app));
        assertEquals(barPx, new DefaultNavBarHeightProvider().getNavigationBarHeight(app));

        display.setRealWidth(realWidth - barPx);
        assertFalse(DisplayInsets.INSTANCE.hasNavigationBar(app));
        assertEquals(0, new DefaultNavBarHeightProvider().getNavigationBarHeight(app));
    }
}
