package net.belvonix.zuhaobang.order.floatwindow

import android.content.Intent
import app.api.CloudApi
import floating.FloatWindowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.MainActivity
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.util.BitmapUtils
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotPreparedListener
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d

class FloatWindowOperatePanelV2 {
    private suspend fun seedOrderRemainWatchLaunch(oid: Long) {
        try {
            // Returns without starting the countdown when the response or its data is missing. Any
            // exception is swallowed below.
            val response = CloudApi.getInstance().getOrderInfo(oid) ?: return
            val data = response.data ?: return
            // Difference between server clock and local clock
            val serverOffset = data.serverDate?.minus(System.currentTimeMillis()) ?: 0L
            withContext(Dispatchers.Main) {
                // The server's order id wins, and the requested oid is only a fallback when the
                // response has none.
                val realOid = data.orderId ?: oid
                RenewCountdownManager.start(realOid, data.endTime, serverOffset)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every failure path, including exceptions, puts the card back to restoreState on the main
     * thread.
     */
    private suspend fun CoroutineScope.submitAfterSaleLaunch(restoreState: LoginFloatCardView.State) {
        try {
            //获取订单号
            val scanQrDto = OrderManager.currentScanConfig
            val orderId = scanQrDto?.orderId
            val context = getContext()
            val fullBitmap = ScreenshotV2d.captureBitmapOrNull(context)
            if (fullBitmap != null) {
                val compressedBitmap = BitmapUtils.shrinkBitmap(
                    fullBitmap,
                    1080,
                    1920,
                    true
                )
                val aftersalePath = CloudApi.getInstance()
                    .uploadImageByPreSign("$orderId", "aftersale", compressedBitmap)
                if (aftersalePath != null) {
                    val confirmedDiagnoseBean = getDiagnoseBean()
                    val afterSaleId = CloudApi.getInstance()
                        .createAftersale(
                            "$orderId", confirmedDiagnoseBean?.afterType.toString(),
                            aftersalePath
                        )
                    launch(Dispatchers.Main) {
                        invokeCollapseToAdsorption()
                        getLoginCard().setState(LoginFloatCardView.State.DEFAULT)
                        val context = getContext()
                        ScreenshotV2d.stopHoldService(context)
                        val launchIntent = Intent(getContext(), MainActivity::class.java)
                        launchIntent.putExtra("afterSaleId", afterSaleId)
                        // This is FLAG_ACTIVITY_NEW_TASK, which is required to start an activity
                        // from a non-activity context such as a floating window.
                        launchIntent.addFlags(0x10000000)
                        getContext().startActivity(launchIntent)
                        FloatWindowManager.dismiss("FloatWindowOperatePanelV2")
                    }
                } else {
                    launch(Dispatchers.Main) {
                        getLoginCard().setState(restoreState)
                        invokeShowToast("提交失败，请重试")
                    }
                }
                // The compressed copy is recycled on both upload outcomes. The Main-thread blocks
                // above never touch it.
                if (!compressedBitmap.isRecycled) {
                    compressedBitmap.recycle()
                }
            } else {
                launch(Dispatchers.Main) {
                    getLoginCard().setState(restoreState)
                    invokeShowToast("截图失败，请重试")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            launch(Dispatchers.Main) {
                getLoginCard().setState(restoreState)
            }
        }
    }

    internal class StartAccountExceptionDiagnoseListener(
        private val panelView: FloatWindowOperatePanelV2,
        private val orderId: Long?
    ) : ScreenshotPreparedListener {
        override fun onPrepared() {
            //回到窗口
            panelView.expandFromAdsorption()
            panelView.getLoginCard().setState(LoginFloatCardView.State.EXCEPTION_DIAGNOSING)
            MainScope().launch(Dispatchers.IO) {
                // orderId must be non-null here, or this throws inside the IO coroutine.
                panelView.invokeRunAccountExceptionDiagnose(orderId!!)
            }
        }

        override fun onError(message: String) {
            panelView.invokeShowToast("${message}")
        }

    }
}
