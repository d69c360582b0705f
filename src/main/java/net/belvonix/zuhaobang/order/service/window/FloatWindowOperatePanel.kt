package net.belvonix.zuhaobang.order.service.window

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.api.AppConfig
import app.api.CloudApi
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ThreadUtils
import floatwindow.FloatWindowManager
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.util.DisplayUtil
import net.belvonix.zuhaobang.util.QrCodeUtil
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotCallback
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d
import app.util.logWithTag

class FloatWindowOperatePanel constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * True while a capture is being started. It is set on click and cleared by startScreenshot or
     * by the 5 s timer.
     */
    private val screenshotsDoing = AtomicReference(false);

    companion object {
    }

    private val cloudApi = CloudApi.getInstance()
    private val scanBtn: ImageView
    private val tagTime: TextView
    private val helpBtn: ImageView
    private val btnClose: ImageView
    private val faceBtn: ImageView

    init {
        inflate(context, R.layout.floatwindow_operatepanel, this)
        scanBtn = findViewById(R.id.scanBtn)
        tagTime = findViewById(R.id.tagTime)
        helpBtn = findViewById(R.id.helpBtn)
        btnClose = findViewById(R.id.btnClose)
        faceBtn = findViewById(R.id.faceBtn)

        scanBtn.setOnClickListener(this)
        helpBtn.setOnClickListener(this)
        faceBtn.setOnClickListener(this)

        btnClose.setOnClickListener(this)
        // This listener replaces the one set above, so scan clicks never reach onClick. It is
        // debounced at 100 ms and gated by screenshotsDoing so captures cannot overlap.
        scanBtn.setOnClickListener(object : ClickUtils.OnDebouncingClickListener(100) {
            override fun onDebouncingClick(v: View?) {
                CloudApi.getInstance().postScreenshotLogAsync("9、点击截图")
                "onDebouncingClick: ${screenshotsDoing.get()}"
                updateTime()
                if (screenshotsDoing.get()) {
                    toastOnUiThread("处理中，请勿重复点击")
                    return
                }
                screenshotsDoing.set(true);
                // Cleared once the screenshot has started; otherwise the timer releases the lock after 5 s
                var mTimerFlag = true
                // Safety release: if the delayed block has not run within 5000 ms, the lock is
                // freed so the button is not stuck. Each click starts its own Timer thread.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        if (mTimerFlag) {
                            screenshotsDoing.set(false);
                            "auto cancel: ${screenshotsDoing.get()}"
                        }
                    }
                }, 5000)

                val screenshotTime = AppConfig.sysConf?.screenshotTime
                val isShowLoading = screenshotTime != null && screenshotTime >= 0
                // The capture starts after the configured screenshot time (1000 ms without one).
                // The block then clears mTimerFlag so the timer leaves the lock alone.
                OrderManager.launchAppDelay(if (isShowLoading) screenshotTime!! else 1000L) {
                    OrderManager.hideLoading()
                    startScreenshot()
                    mTimerFlag = false
                }
            }
        })
        updateTime()
    }

    /**
     * Uses the window manager's context, else the fallback. If both are null, nothing is restored
     * and the callback is skipped. Exceptions are printed, not rethrown.
     */
    internal fun restorePanelAndNotify(onPanelRestored: (Context) -> Unit = {}) {
        try {
            OrderManager.apply {
                val context =
                    floatWindowManager.context ?: com.blankj.utilcode.util.ActivityUtils.getTopActivity()
                if (context != null)
                {
                    floatWindowManager.showOrRestoreOperatePanel(context)
                    onPanelRestored(context)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null text shows an empty toast. The toast is posted to the UI thread, so this can be
     * called from any thread.
     */
    private fun toastOnUiThread(text: String?) {
        try {
            ThreadUtils.runOnUiThread {
                Toast.makeText(context, text ?: "", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    constructor(context: Context) : this(context, null)

    fun startScreenshot() {
        val context = this@FloatWindowOperatePanel.context
        ScreenshotV2d.captureScreen(context, object : ScreenshotCallback {
            override fun onStart() {
            }

            override fun onSuccess(sourceBitmap: Bitmap) {
                val orderId = OrderManager.currentScanConfig?.orderId
                CloudApi.getInstance().postScreenshotLogAsync("11、截图成功，开始上报截图，orderId：$orderId")
                // Without a current order, the upload is skipped and the user is asked to go back.
                if (orderId == null) {
                    OrderManager.hideLoading()
                    toastOnUiThread("订单信息异常，请返回重试")
                    return
                }
                // The upload hides the loading window when it ends.
                OrderManager.showLoading("正在登录中...")
                uploadQrCodeInfo(orderId, sourceBitmap)
            }

            override fun onFailure(message: String) {
                CloudApi.getInstance().postScreenshotLogAsync("11、******截图失败******")
                toastOnUiThread(message)
            }
        })
        // The lock is released once startCapture returns; the capture callbacks never touch
        // screenshotsDoing.
        screenshotsDoing.set(false);
        "success cancel: ${screenshotsDoing.get()}"
    }

    fun showButtons() {
        helpBtn.visibility = View.VISIBLE
        faceBtn.visibility = View.GONE
    }

    fun updateTime() {
        // First line is the month/day hour:minute; the second is "v:" followed by the version
        // name.
        tagTime.text =
            DateFormat.format("MM/dd HH:mm", Date())
                .toString() + "\n" + "v:" + DisplayUtil.getVersionName() + ""
    }

    /**
     * Returns at once; decoding and uploading run on Dispatchers.IO. The bitmap is recycled inside
     * and must not be used by the caller afterwards.
     */
    fun uploadQrCodeInfo(orderId: Long, sourceBitmap: Bitmap) {
        MainScope().launch(Dispatchers.IO) {
            var localCheckAgrees = false
            val message = StringBuilder()
            try {
                val localQrCode = QrCodeUtil.decodeQrCode(sourceBitmap)

                val qrImagePath = cloudApi.uploadQrImage(4, sourceBitmap)
                // The bitmap is freed right after the image upload; only the decoded QR code and
                // the returned path are used after this. The finally block checks isRecycled, so
                // it never recycles the bitmap twice.
                val isRecycled = sourceBitmap.isRecycled
                if (!isRecycled) {
                    sourceBitmap.recycle()
                }
                val bean = cloudApi.uploadOrderQr(
                    orderId,
                    localQrCode,
                    qrImagePath
                )
                message.append("本地校验结果：")
                // Appends "true" when the local decode produced a non-empty QR code.
                message.append(!TextUtils.isEmpty(localQrCode))
                message.append("  ｜  ")
                if (bean.isSucceed) {
                    message.append("远程校验结果：")
                    message.append("success")
                    message.append("  |")
                    // True when the local and remote checks agree. On success that means a QR code
                    // was decoded locally; in the failure branches it means nothing was decoded.
                    localCheckAgrees = !TextUtils.isEmpty(localQrCode)

                    withContext(Dispatchers.Main) {
                        restorePanelAndNotify()
                    }
                    CloudApi.getInstance().postScreenshotLogAsync("12、用户上号成功")
                } else {
                    val failedMsg = bean.message ?: ""
                    // This remote message is matched literally. It restores the panel and then
                    // shows the screenshot-failure view.
                    if (failedMsg.contains("未检测到二维码")) {
                        localCheckAgrees = TextUtils.isEmpty(localQrCode)
                        message.append("远程校验结果：")
                        message.append("fail：")
                        message.append("未检测到二维码")
                        message.append("  |")
                        withContext(Dispatchers.Main) {
                            restorePanelAndNotify {
                                OrderManager.floatWindowManager.showScreenshotFailure()
                            }
                        }
                        CloudApi.getInstance().postScreenshotLogAsync("12、上号失败，未检测到二维码")
                    } else {
                        // An empty server message falls back to a generic retry text.
                        val failEmsg = failedMsg.let { if (it.isNullOrEmpty()) "上号失败请重试" else it }
                        localCheckAgrees = TextUtils.isEmpty(localQrCode)
                        message.append("远程校验结果：")
                        message.append("fail：")
                        message.append(failEmsg)
                        message.append("  |")
                        withContext(Dispatchers.Main) {
                            toastOnUiThread(failEmsg)
                            restorePanelAndNotify()
                        }
                        CloudApi.getInstance()
                            .postScreenshotLogAsync("12、上号失败，$failEmsg")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    toastOnUiThread("异常 " + e)
                    restorePanelAndNotify()
                }
                CloudApi.getInstance()
                    .postScreenshotLogAsync("12、上号数据解析异常，${e.message} \n ${Log.getStackTraceString(e)}")
                message.append("本地抛出异常：")
                message.append("fail：")
                message.append(e.message)
                message.append("  |")
            } finally {
                // Runs on every path, including exceptions, so loading is hidden and the
                // comparison result is always logged.
                OrderManager.hideLoading()
                val isRecycled = sourceBitmap.isRecycled
                if (!isRecycled) {
                    sourceBitmap.recycle()
                }
                logWithTag("ScanLogin Scan Comparison Results：${localCheckAgrees}   |   ${message}")
                CloudApi.getInstance()
                    .postLogOnMain("ScanLogin Scan Comparison Results：${localCheckAgrees}   |   ${message}")
            }
        }
    }

    override fun onClick(v: View) {
        updateTime()
        when (v.id) {
            R.id.btnClose -> {
                FloatWindowManager
                    .dismissWindow("FloatWindowOperatePanel")
                ScreenshotV2d.stopHoldService(context)
            }
            R.id.helpBtn ->  {
                OrderManager.floatWindowManager.showLoginTeachV2(this.context, false)
            }
            R.id.faceBtn ->  {
                OrderManager.floatWindowManager.showLoginFace(this.context, false)
            }
        }
    }
}
