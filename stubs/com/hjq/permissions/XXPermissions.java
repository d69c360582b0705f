/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served), on the Android permission APIs:
 * runtime permissions are checked with ContextCompat and asked for through the activity (a
 * headless PermissionFragment); SYSTEM_ALERT_WINDOW is special: Settings.canDrawOverlays, and it
 * is granted on its settings page.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (name != null && !permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    /**
     * Grants nothing by itself: what is granted already is answered at once; the rest is asked
     * for in the context's activity, and without a live activity it is denied.
     */
    public void request(OnPermissionCallback callback) {
        List<String> asked = new ArrayList<>(permissions);
        if (denied(context, asked).isEmpty()) {
            callback.onGranted(asked, true);
            return;
        }
        Activity activity = activityOf(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            List<String> granted = new ArrayList<>(asked);
            List<String> denied = denied(context, asked);
            granted.removeAll(denied);
            if (!granted.isEmpty()) {
                callback.onGranted(granted, false);
            }
            callback.onDenied(denied, false);
            return;
        }
        PermissionFragment.request(activity, asked, callback, null);
    }

    public static boolean isGranted(Context context, String... names) {
        return denied(context, Arrays.asList(names)).isEmpty();
    }

    /** Opens the settings page where the first of these that is not granted can be granted. */
    public static void startPermissionActivity(Context context, String... names) {
        List<String> denied = denied(context, Arrays.asList(names));
        Intent intent = settingsIntent(context, denied.isEmpty() ? null : denied.get(0));
        if (activityOf(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the permission's settings page and tells whether it is granted on the way back. */
    public static void startPermissionActivity(Activity activity, String permission, OnPermissionPageCallback callback) {
        PermissionFragment.request(activity, new ArrayList<>(Arrays.asList(permission)), null, callback);
    }

    static boolean isSpecial(String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    static List<String> denied(Context context, List<String> names) {
        List<String> denied = new ArrayList<>();
        for (String name : names) {
            boolean granted = isSpecial(name)
                    ? Settings.canDrawOverlays(context)
                    : ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(name);
            }
        }
        return denied;
    }

    static Intent settingsIntent(Context context, String permission) {
        Uri app = Uri.parse("package:" + context.getPackageName());
        if (isSpecial(permission)) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app);
    }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
