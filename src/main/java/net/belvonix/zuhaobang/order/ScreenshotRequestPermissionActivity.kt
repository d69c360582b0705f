/*
 * Opens a transparent activity with no title and no dim, asks the system for screen-capture
 * consent, and returns the outcome to its caller through setResult. If the device cannot handle
 * the capture intent, or launching it throws, the caller gets RESULT_CANCELED with an errorDesc
 * extra. Otherwise the intent produced by IntentResultContract is forwarded as the result.
 */
package net.belvonix.zuhaobang.order

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.Window
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

class ScreenshotRequestPermissionActivity : FragmentActivity() {
    private fun createCaptureIntent(): Intent {
        val mediaProjectionManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        return mediaProjectionManager.createScreenCaptureIntent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val colorDrawable = ColorDrawable(
            ContextCompat.getColor(
                this,
                android.R.color.transparent
            )
        )
        window.setBackgroundDrawable(colorDrawable)
        window.setDimAmount(0f)
        val intent = createCaptureIntent()
        // resolveActivity returns null when no installed activity handles the capture intent, so
        // the caller receives an errorDesc instead of a launch crash.
        if (intent.resolveActivity(packageManager) == null) {
            val resultIntent = Intent()
            resultIntent.putExtra("errorDesc", "当前设备不支持屏幕录制，无法截图")
            this.setResult(RESULT_CANCELED, resultIntent)
            this.finish()
            return
        }
        if (intent.resolveActivity(packageManager) == null) {
            val resultIntent = Intent()
            resultIntent.putExtra("errorDesc", "当前设备不支持屏幕录制，无法截图")
            this.setResult(RESULT_CANCELED, resultIntent)
            this.finish()
            return
        }
        // Registration happens in onCreate, before the activity reaches STARTED, which the
        // Activity Result API requires.
        val activityResultLauncher =
            this.registerForActivityResult(
                IntentResultContract(intent),
                ActivityResultCallback { intent ->
                    handleCaptureResult(this, intent!!)
                })
        try {
            // The launch input is an empty string; the capture intent itself goes to the contract
            // through its constructor.
            activityResultLauncher.launch("")
        } catch (e: Exception) {
            val resultIntent = Intent()
            resultIntent.putExtra("errorDesc", "无法打开系统截图授权，请重试或检查应用权限设置")
            this.setResult(RESULT_CANCELED, resultIntent)
            this.finish()
            return
        }
    }

    private fun handleCaptureResult(activity: ScreenshotRequestPermissionActivity, intent: Intent) {
        // The result code comes from the returned intent's resultCode extra and falls back to -100
        // when that extra is absent; the same intent is returned as the result data.
        activity.setResult(intent.getIntExtra("resultCode", -100), intent)
        activity.finish()
    }
}
