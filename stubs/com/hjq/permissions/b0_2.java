/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served) under the shrunk names the app
 * calls it by: d = isGranted, o = with, e/g = permission, h = request, i and n =
 * startPermissionActivity. Each one hands over to XXPermissions.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;

public final class b0_2 {
    private final XXPermissions request;

    private b0_2(XXPermissions request) {
        this.request = request;
    }

    public static boolean d(Context context, String... permissions) {
        return XXPermissions.isGranted(context, permissions);
    }

    public static b0_2 o(Context context) {
        return new b0_2(XXPermissions.with(context));
    }

    public b0_2 e(String permission) {
        request.permission(permission);
        return this;
    }

    public b0_2 g(String... permissions) {
        request.permission(permissions);
        return this;
    }

    public void h(OnPermissionCallback callback) {
        request.request(callback);
    }

    public static void i(Activity activity, String permission, OnPermissionPageCallback callback) {
        XXPermissions.startPermissionActivity(activity, permission, callback);
    }

    public static void n(Context context, String... permissions) {
        XXPermissions.startPermissionActivity(context, permissions);
    }
}
