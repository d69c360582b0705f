/*
 * Runs a screen-recording permission request through a transparent activity. The companion object
 * keeps at most one pending callback, and every outcome goes through notifyPrepared or
 * notifyError, which clear that callback before invoking it, so each request is answered at most
 * once. request launches the activity in a new task and schedules a 5,000 ms check. The active
 * flag, set in onCreate, lets that check tell a page that never opened apart from one still in
 * progress. If the page is destroyed while a callback is still pending, it reports an
 * interruption.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ThreadUtils
import net.belvonix.zuhaobang.util.ToastUtils2
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotPermissionHelper
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotPreparedListener
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d

/**
 * 透明 Activity：发起录屏授权，并把结果回调给等待中的请求方后自行关闭。
 */
class ScreenshotV2dPrepareActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the page as opened so the pending timeout check will not report it as
        // unresponsive.
        active = true

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(
            ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)),
        )
        window.setDimAmount(0f)

        // Permission already available: reports success and closes without asking again.
        if (ScreenshotV2d.isReady()) {
            finishWithResult(true)
            return
        }
        ScreenshotPermissionHelper
            .requestScreenshotPermission(this, object : ScreenshotPreparedListener {
                override fun onPrepared() {
                    // The listener's result is moved onto the UI thread before the callback is
                    // delivered and the page is finished.
                    runOnUiThread { finishWithResult(true) }
                }

                override fun onError(message: String) {
                    runOnUiThread { finishWithResult(false, message) }
                }
            })
    }

    override fun onDestroy() {
        active = false
        // The callback is still pending only if no result was delivered before destruction.
        if (pendingCallback != null) {
            notifyError("录屏授权已中断")
        }
        super.onDestroy()
    }

    private fun finishWithResult(success: Boolean, message: String? = null) {
        if (success) {
            notifyPrepared()
        } else if (message != null) {
            notifyError(message)
        }
        // Skips finish when the page is already finishing.
        if (!isFinishing) {
            finish()
        }
    }

    companion object ScreenshotPermissionRequester {
        /**
         * Posts the timeout check on the main looper, whichever thread called request.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        @Volatile
        private var pendingCallback: ScreenshotPreparedListener? = null
        @Volatile
        private var active = false

        fun request(context: Context, callback: ScreenshotPreparedListener) {
            if (ScreenshotV2d.isReady()) {
                callback.onPrepared()
                return
            }
            // Only one request at a time; a second caller gets only a toast and never receives a
            // callback.
            if (pendingCallback != null) {
                ToastUtils2.showToast("请勿重复请求")
                return
            }
            pendingCallback = callback
            // Reset so the timeout check reflects whether this launch's page reached onCreate.
            active = false
            val intent = Intent(context, ScreenshotV2dPrepareActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                notifyError("无法打开录屏授权页，请返回示例助手后重试")
                return
            }
            scheduleTimeoutCheck(context)
        }

        fun isActive(): Boolean = active

        private fun notifyPrepared() {
            // The callback is cleared before it is invoked, so a second notify call finds nothing
            // and returns.
            val cb = pendingCallback ?: return
            pendingCallback = null
            cb.onPrepared()
        }

        private fun notifyError(message: String) {
            val cb = pendingCallback ?: return
            pendingCallback = null
            cb.onError(message)
        }

        private fun scheduleTimeoutCheck(context: Context) {
            mainHandler.postDelayed({ checkResponseTimeout(context) }, 5_000)
        }

        // 授权页未能启动（如被系统拦截后台弹窗）时，回报错误并提示用户
        private fun checkResponseTimeout(context: Context) {
            // Returns when the page has opened or a result was already delivered; otherwise the
            // request is failed.
            if (isActive() || pendingCallback == null) return
            notifyError("录屏授权无响应，请打开「后台弹窗」权限或返回示例助手重试")
            // The settings toast follows the error, posted to the UI thread with the application
            // context.
            ThreadUtils.runOnUiThread {
                showSettingsHintLater(context)
            }
        }

        private fun showSettingsHintLater(context: Context) {
            showSettingsToast(context)
        }

        private fun showSettingsToast(context: Context) {
            Toast.makeText(
                context.applicationContext,
                "如录屏无响应，请在系统设置中允许示例助手「后台弹窗」后重试",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
