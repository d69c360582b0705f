/*
 * Shows a single loading window and arms a 60-second timer whose LoadingTimeoutTask hides it
 * again.
 */
package net.belvonix.zuhaobang.order

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import java.util.Timer

/**
 * 显示等待窗口
 */
internal suspend fun showLoadingOverlay(text: String?) {
    // Falls back to the top activity when the float window manager has no context; with neither,
    // nothing is shown, yet the timer below is still rearmed.
    var context: Context? = OrderManager.floatWindowManager.context
    if (context == null) {
        context = ActivityUtils.getTopActivity()
    }
    // Hide any loading window already shown so only one is visible.
    OrderManager.floatWindowManager.hideWindow("FloatWindowLoading")
    if (context != null) {
        OrderManager.floatWindowManager.showLoading(context, text)
    }
    // Cancelling the earlier timer stops a previous timeout from hiding this newer window early.
    OrderManager.loadingTimer?.cancel()
    OrderManager.loadingTimer = Timer()
    // 超时后隐藏等待窗口
    OrderManager.loadingTimer?.schedule(LoadingTimeoutTask(), 60 * 1000L)
}
