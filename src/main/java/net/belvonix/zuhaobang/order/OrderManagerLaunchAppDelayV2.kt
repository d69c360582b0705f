package net.belvonix.zuhaobang.order

import app.api.CloudApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView
import net.belvonix.zuhaobang.order.safecheck.SafeManager

/**
 * The V2 panel's screenshot flow: like the V1 flow, but the login card shows the environment
 * check and its failure instead of the loading window and a toast.
 */
internal suspend fun launchAppDelayV2Flow(delayTime: Long, loginView: LoginFloatCardView, callback: () -> Unit) {
    if ((OrderManager.currentScanConfig?.qqQuickLogin ?: 0) == 1) {
        withContext(Dispatchers.Main) { launchGameForQuickLoginV2() }
    }
    delay(delayTime)
    if (SafeManager.isCheckDue()) {
        val config = OrderManager.currentScanConfig
        val passed = try {
            SafeManager.safeCheck(
                MainApplication.appContext, config?.screenshotUploadType ?: 0, config?.screenshotUploadDatas,
                config?.orderId, config?.gameId, "截图"
            )
        } catch (e: Exception) {
            false
        }
        OrderManager.resetCounters()
        CloudApi.getInstance().postScreenshotLogAsync("10、截图前准备，检测环境结果-> $passed")
        if (!passed) {
            OrderManager.failCount++
            withContext(Dispatchers.Main) { loginView.setState(LoginFloatCardView.State.ENVIRONMENT_ERROR) }
            return
        }
        // The check may have covered the game: bring it back before the capture.
        withContext(Dispatchers.Main) { bringGameBackV2() }
    }
    withContext(Dispatchers.Main) { continueV2(callback) }
}
