/*
 * Runs the QR-code login step for an order from a float-window panel. It decodes the screenshot
 * bitmap locally, uploads the image, then sends the order id, the local decode result and the
 * upload result to the order QR endpoint. The login card moves from identifying to logging in,
 * then to success or fail. Whatever happens, the finally block hides loading, recycles the bitmap
 * and logs a local-versus-remote comparison string.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import app.api.CloudApi
import app.util.logWithTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.bean.ResponseHeadBean
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.util.QrCodeUtil

/**
 * 上号
 */
internal suspend fun FloatWindowOperatePanelV2.uploadQrCodeInfoCoroutine(scope: CoroutineScope, orderId: Long, bitmap: Bitmap) {
    // flagLocalQr stays false if an exception is thrown before a verdict arrives.
    var flagLocalQr = false
    var flagRemoteQr = false
    loginCard.state = LoginFloatCardView.State.QRCODE_IDENTIFYING
    val resultSB = StringBuilder()
    try {
        val localQrCode: String? = QrCodeUtil.decodeQrCode(bitmap)
        // The bitmap is decoded and uploaded before it is recycled, because a recycled bitmap can
        // no longer be read.
        val uploadQrImage: String = cloudApi.uploadQrImage(4, bitmap)
        if (!bitmap.isRecycled) bitmap.recycle()
        loginCard.state = LoginFloatCardView.State.LOGGING_IN
        // localQrCode is null or empty when no QR code was found locally, and it is still sent
        // with the uploaded image result.
        val response: ResponseHeadBean<Any> = cloudApi.uploadOrderQr(orderId, localQrCode, uploadQrImage)
        resultSB.append("本地校验结果：").append(!TextUtils.isEmpty(localQrCode)).append("  ｜  ")
        if (response.isSucceed) {
            loginCard.state = LoginFloatCardView.State.LOGIN_SUCCESS
            // The panel waits 3000 ms before collapsing, so the success state stays visible first.
            loginCard.postDelayed({ collapseToAdsorption() }, 3000)
            resultSB.append("远程校验结果：").append("success").append("  |")
            flagLocalQr = !TextUtils.isEmpty(localQrCode)
            CloudApi.instance.postScreenshotLogAsync("12、用户上号成功")
            reportThreeImgToServer(orderId, response.responseHeaders)
        } else {
            loginCard.state = LoginFloatCardView.State.LOGIN_FAIL
            val msg: String = response.message ?: ""
            // A server message saying no QR code was detected shows the screenshot-failure view,
            // not a toast.
            if (msg.contains("未检测到二维码")) {
                // on a failed login the local check agrees when it found no QR code either
                flagLocalQr = TextUtils.isEmpty(localQrCode)
                resultSB.append("远程校验结果：").append("fail：").append("未检测到二维码").append("  |")
                withContext(Dispatchers.Main) { OrderManager.floatWindowManager.showScreenshotFailure() }
                CloudApi.instance.postScreenshotLogAsync("12、上号失败，未检测到二维码")
            } else {
                // The toast falls back to a default retry text when the server message is null or
                // empty.
                val message = if (TextUtils.isEmpty(response.message)) "上号失败请重试" else response.message
                flagLocalQr = TextUtils.isEmpty(localQrCode)
                resultSB.append("远程校验结果：").append("fail：").append(message).append("  |")
                withContext(Dispatchers.Main) { showToastMessage(message) }
                CloudApi.instance.postScreenshotLogAsync("12、上号失败，$message")
            }
        }
    } catch (e: java.lang.Exception) {
        loginCard.state = LoginFloatCardView.State.LOGIN_FAIL
        e.printStackTrace()
        withContext(Dispatchers.Main) { showToastMessage("数据异常，请重试") }
        CloudApi.instance.postScreenshotLogAsync("12、上号数据解析异常，" + e.message.toString() + " \n " + Log.getStackTraceString(e))
        resultSB.append("本地抛出异常：").append("fail：").append(e.message.toString()).append("  |")
    } finally {
        OrderManager.hideLoading()
        // The isRecycled guard skips a second recycle when the try block already recycled the
        // bitmap, and still recycles it when an exception came earlier.
        if (!bitmap.isRecycled) bitmap.recycle()
        scope.logWithTag("ScanLogin Scan Comparison Results：$flagLocalQr   |   $resultSB")
        CloudApi.instance.postLogOnMain("ScanLogin Scan Comparison Results：${flagLocalQr or flagRemoteQr}   |   $resultSB")
    }
}
