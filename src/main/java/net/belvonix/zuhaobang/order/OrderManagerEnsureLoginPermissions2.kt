package net.belvonix.zuhaobang.order

import android.app.Activity

internal suspend fun showOverlayPermissionRequest(context: Activity) {
    // Dialog needs an Activity, so any other Context type is rejected at compile time.
    FloatPermissionDialog(context).showOffset()
}
