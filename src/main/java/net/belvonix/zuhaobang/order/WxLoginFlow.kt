/*
 * Starts the login launch for an order. It runs SafeManager.safeCheck behind a loading dialog and
 * returns quietly if the check fails or throws. It then switches to the main thread, shows the
 * configured loading message and restarts polling on a fresh OrderManager.scanTimer. The loading
 * dialog stays up until ScanPollTask dismisses it.
 */
package net.belvonix.zuhaobang.order

import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.bean.OrderScanConfigResponse
import net.belvonix.zuhaobang.order.safecheck.SafeManager
import net.belvonix.zuhaobang.util.DialogUtil

suspend fun launchWxLogin(orderId: Long, orderScanConfigResponse: OrderScanConfigResponse) {
    DialogUtil.showLoadingAsync("正在检测设备环境")
    try {
        if (SafeManager.safeCheck(
                MainApplication.appContext,
                OrderManager.currentScanConfig?.launchUploadType!!,
                OrderManager.currentScanConfig?.launchUploadDatas,
                orderId,
                orderScanConfigResponse.data.gameId,
                "启动游戏"
            ).not()
        ) {
            DialogUtil.dismissLoading()
            return
        }
    } catch (e: Exception) {
        e.printStackTrace()
        DialogUtil.dismissLoading()
        return
    }

    DialogUtil.dismissLoading()

    // 切换到 Main 线程做 UI 操作
    withContext(Dispatchers.Main) {

        // 1. 显示 Loading
        val loadMsg = OrderManager.currentScanConfig?.loadMsg
        // A missing or empty loadMsg falls back to the default text.
        DialogUtil.showLoadingAsync(if (loadMsg.isNullOrEmpty()) "启动中，请稍后" else loadMsg)

        // 2. 清理旧的 Timer
        OrderManager.scanTimer?.let {
            it.cancel()
            OrderManager.scanTimer = null
        }

        // 3. 启动新的 Timer 轮询
        if (OrderManager.scanTimer == null) {
            OrderManager.scanTimer = Timer()
            val launchTime = System.currentTimeMillis()
            // The first poll runs immediately and then repeats every 3000 ms; launchTime restarts
            // the timeout window for this launch.
            OrderManager.scanTimer?.schedule(ScanPollTask(launchTime, orderId), 0, 3000)
        }
    }
}
