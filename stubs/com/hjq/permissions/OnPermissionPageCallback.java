/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served): the state of a permission when
 * the user comes back from its settings page.
 */
package com.hjq.permissions;

public interface OnPermissionPageCallback {
    void onGranted();

    void onDenied();
}
