/*
 * Polls the server on a repeating Timer until the launch succeeds, fails or times out, then hides
 * the loading dialog and cancels and clears the shared OrderManager.scanTimer. Each run first
 * compares elapsed time with the config's wxScanTimeout (set to 120000 ms when unset) and only
 * then calls getWxLink.
 */
package net.belvonix.zuhaobang.order

import app.api.CloudApi
import com.blankj.utilcode.util.ToastUtils
import java.util.TimerTask
import net.belvonix.zuhaobang.util.DialogUtil

class ScanPollTask(
    private val startTime: Long,
    private val orderId: Long
) : TimerTask() {
    override fun run() {
        if (OrderManager.currentScanConfig?.wxScanTimeout == null) {
            OrderManager.currentScanConfig?.wxScanTimeout = 120000
        }

        // Example: started at t=0 with the 120000 default, any run at t>=120000 shows the timeout
        // toast and stops the timer.
        if (startTime + OrderManager.currentScanConfig?.wxScanTimeout!! <= System.currentTimeMillis()) {
            DialogUtil.dismissLoading()
            ToastUtils.showLong("启动超时，请稍后重试")
            OrderManager.scanTimer?.cancel()
            OrderManager.scanTimer = null
            return
        }

        val body = CloudApi.getInstance().getWxLink(orderId, startTime)
        if (body != null) {
            if (body.success == true) {
                // A success with any code other than 1 leaves the timer running, so the next
                // scheduled run polls again.
                if (body.code == 1) {
                    DialogUtil.dismissLoading()
                    OrderManager.scanTimer?.cancel()
                    OrderManager.scanTimer = null
                }
            } else {
                DialogUtil.dismissLoading()
                ToastUtils.showLong(body.message)
                OrderManager.scanTimer?.cancel()
                OrderManager.scanTimer = null
            }
        } else {
            DialogUtil.dismissLoading()
            ToastUtils.showLong("获取账号信息失败，请重试。")
            OrderManager.scanTimer?.cancel()
            OrderManager.scanTimer = null
        }
    }
}
