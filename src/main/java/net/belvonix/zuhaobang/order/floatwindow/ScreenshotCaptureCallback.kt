/*
 * Handles a screenshot's outcome: success uploads the image under the current scan order's ID, and
 * failure resets the card and shows the error text.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.graphics.Bitmap

import app.api.CloudApi

import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotCallback

/**
 * 截图回调。
 *
 * 处理截图的三个阶段：开始、成功、失败。
 * 成功后按当前订单上报截图。
 */
internal class ScreenshotCaptureCallback(
    private val panel: FloatWindowOperatePanelV2,
) : ScreenshotCallback {
    override fun onStart() {
    }

    override fun onSuccess(bitmap: Bitmap) {
        val orderId = OrderManager.currentScanConfig?.orderId
        // The log is sent before the null check, so it can record a null orderId.
        CloudApi.getInstance().postScreenshotLogAsync("11、截图成功，开始上报截图，orderId：$orderId")
        // With no order ID the bitmap is not uploaded; the card returns to default so the user can
        // try again.
        if (orderId == null) {
            panel.loginCard.state = LoginFloatCardView.State.DEFAULT
            panel.invokeShowToast("订单信息异常，请返回重试")
            return
        }
        // 上报截图和订单信息
        panel.uploadQrCodeInfo(orderId, bitmap)
    }

    override fun onFailure(message: String) {
        panel.loginCard.state = LoginFloatCardView.State.DEFAULT
        CloudApi.getInstance().postScreenshotLogAsync("11、******截图失败******  :$message")
        panel.invokeShowToast(message)
    }
}
