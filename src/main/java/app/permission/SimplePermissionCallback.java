package app.permission;

import com.hjq.permissions.OnPermissionPageCallback;

/** Whether a permission is granted when the user comes back from its settings page. */
public interface SimplePermissionCallback extends OnPermissionPageCallback {
}
