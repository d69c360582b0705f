/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served), on the Android permission APIs:
 * runtime permissions are checked with ContextCompat and asked for through the activity's result
 * registry (the system dialog); SYSTEM_ALERT_WINDOW is special: Settings.canDrawOverlays, granted
 * on its settings page, which is opened first when it is asked for.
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

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class XXPermissions {
    private static final AtomicInteger REQUESTS = new AtomicInteger();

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
     * What is granted already is answered at once; the rest is asked for in the context's
     * activity (one that has a result registry); without one it stays denied.
     */
    public void request(OnPermissionCallback callback) {
        List<String> asked = new ArrayList<>(permissions);
        Activity activity = activityOf(context);
        if (denied(context, asked).isEmpty() || !(activity instanceof ComponentActivity) || activity.isFinishing()) {
            answer(context, asked, callback);
            return;
        }
        ask((ComponentActivity) activity, asked, callback);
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
        Runnable check = () -> {
            if (isGranted(activity, permission)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        };
        if (activity instanceof ComponentActivity) {
            launch((ComponentActivity) activity, new ActivityResultContracts.StartActivityForResult(),
                    settingsIntent(activity, permission), result -> check.run());
        } else {
            activity.startActivity(settingsIntent(activity, permission));
        }
    }

    /** The special permissions' settings pages first, one by one, then the system dialog. */
    private static void ask(ComponentActivity activity, List<String> asked, OnPermissionCallback callback) {
        List<String> runtime = new ArrayList<>();
        for (String permission : denied(activity, asked)) {
            if (isSpecial(permission)) {
                launch(activity, new ActivityResultContracts.StartActivityForResult(), settingsIntent(activity, permission),
                        result -> {
                            List<String> rest = new ArrayList<>(asked);
                            rest.remove(permission);
                            askRuntime(activity, asked, rest, callback);
                        });
                return;
            }
            runtime.add(permission);
        }
        askRuntime(activity, asked, runtime, callback);
    }

    private static void askRuntime(ComponentActivity activity, List<String> asked, List<String> rest, OnPermissionCallback callback) {
        List<String> runtime = new ArrayList<>();
        for (String permission : denied(activity, rest)) {
            if (!isSpecial(permission)) {
                runtime.add(permission);
            }
        }
        if (runtime.isEmpty()) {
            answer(activity, asked, callback);
            return;
        }
        launch(activity, new ActivityResultContracts.RequestMultiplePermissions(), runtime.toArray(new String[0]),
                result -> answer(activity, asked, callback));
    }

    private static <I, O> void launch(ComponentActivity activity, ActivityResultContract<I, O> contract, I input, Consumer<O> then) {
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<I> registered = activity.getActivityResultRegistry().register(
                "XXPermissions#" + REQUESTS.incrementAndGet(), contract, result -> {
                    launcher[0].unregister();
                    then.accept(result);
                });
        launcher[0] = registered;
        registered.launch(input);
    }

    /** onGranted with those granted, onDenied with those denied (never: none may be asked again). */
    private static void answer(Context context, List<String> asked, OnPermissionCallback callback) {
        List<String> denied = denied(context, asked);
        List<String> granted = new ArrayList<>(asked);
        granted.removeAll(denied);
        Activity activity = activityOf(context);
        boolean never = !denied.isEmpty() && activity != null;
        for (String permission : denied) {
            if (activity == null || isSpecial(permission) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                never = false;
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    /**
     * Only the overlay permission counts as special in this stub, so every other name goes to the
     * system dialog, whereas XXPermissions also treats other special permissions, such as
     * MANAGE_EXTERNAL_STORAGE and WRITE_SETTINGS, as special and grants them on their own settings
     * pages.
     */
    private static boolean isSpecial(String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    private static List<String> denied(Context context, List<String> names) {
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

    private static Intent settingsIntent(Context context, String permission) {
        Uri app = Uri.parse("package:" + context.getPackageName());
        if (isSpecial(permission)) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
