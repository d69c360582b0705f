package net.belvonix.zuhaobang.util.screenshotv2d

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import net.belvonix.zuhaobang.order.floatwindow.ScreenshotV2dPrepareActivity

/**
 * Asks the system for screen-capture consent. On consent the hold service takes the capture and
 * the listener hears onPrepared; a refusal gives onError.
 */
object ScreenshotPermissionHelper {
    private var launcher: ActivityResultLauncher<Intent>? = null

    fun requestScreenshotPermission(activity: Activity, listener: ScreenshotPreparedListener) {
        if (activity !is ComponentActivity) {
            // Only an AndroidX activity can take the result: the consent page asks instead.
            ScreenshotV2dPrepareActivity.request(activity, listener)
            return
        }
        release()
        ScreenshotManager.preparedListener = listener
        val manager = activity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        launcher = activity.activityResultRegistry.register(
            "screenshot_v2d_consent", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val waiting = ScreenshotManager.preparedListener
            ScreenshotManager.preparedListener = null
            release()
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                ScreenshotV2dHoldService.start(activity.applicationContext, result.resultCode, data)
                ScreenshotManager.ready.set(true)
                waiting?.onPrepared()
            } else {
                waiting?.onError("取消录屏授权")
            }
        }
        launcher!!.launch(manager.createScreenCaptureIntent())
    }

    /** Drops the pending request, if any. */
    fun release() {
        launcher?.unregister()
        launcher = null
    }
}
