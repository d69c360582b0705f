/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served): the result of a request.
 * onGranted gets the granted permissions (all: every one asked for); onDenied gets the denied
 * ones (never: each was denied for good, so only the settings page can grant it).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
