package app.permission;

import com.hjq.permissions.OnPermissionCallback;

/** The answer to a runtime permission request (XXPermissions): granted and denied ones. */
public interface PermissionCallback extends OnPermissionCallback {
}
