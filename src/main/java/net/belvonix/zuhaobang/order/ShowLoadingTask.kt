package net.belvonix.zuhaobang.order

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import java.util.Timer

/**
 * 显示等待窗口
 */
internal suspend fun showLoadingOverlay(text: String?) {
    val orderManager = OrderManager
    var context: Context? = orderManager.floatWindowManager.context
    if (context == null) {
        context = ActivityUtils.getTopActivity()
    }
    // Dismiss any loading window already shown so only one is visible.
    orderManager.floatWindowManager.removeWindow("FloatWindowLoading")
    if (context != null) {
        orderManager.floatWindowManager.showLoading(context, text)
    }
    // Cancel the previous timer so an earlier timeout cannot hide this new window; 60 * 1000L is
    // 60 seconds.
    orderManager.loadingTimer?.cancel()
    orderManager.loadingTimer = Timer()
    // 超时后隐藏等待窗口
    orderManager.loadingTimer?.schedule(LoadingTimeoutTask(), 60 * 1000L)
}
