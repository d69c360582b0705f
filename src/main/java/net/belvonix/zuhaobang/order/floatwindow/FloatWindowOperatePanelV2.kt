package net.belvonix.zuhaobang.order.floatwindow

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import app.api.CloudApi
import com.blankj.utilcode.util.ThreadUtils
import com.lzf.easyfloat.enums.SidePattern
import floatwindow.FloatWindowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.MainActivity
import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.bean.LoginSuccessSnapshotImgResultBean
import net.belvonix.zuhaobang.bean.OrderScanConfigResponse
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.order.renew.RenewFlowController
import net.belvonix.zuhaobang.util.BitmapUtils
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotPreparedListener
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d

/**
 * 操作面板 V2：登录卡片（截图上号、上报与诊断、售后或续租），可收起到屏幕左边缘。
 */
class FloatWindowOperatePanelV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private companion object {
        const val TAG = "FloatWindowOperatePanelV2"
        /** 上号成功后截图上报的间隔 */
        const val REPORT_INTERVAL = 5_000L
        /** 有结果、等待用户处理的卡片状态，重置时回到默认 */
        val SETTLED_STATES = setOf(
            LoginFloatCardView.State.LOGIN_EXCEPTION,
            LoginFloatCardView.State.ACCOUNT_EXCEPTION,
            LoginFloatCardView.State.ACCOUNT_NORMAL,
            LoginFloatCardView.State.ACCOUNT_NORMAL_NO_AFTER_SALE
        )
        /** 处理中的卡片状态，此时不再发起诊断 */
        val BUSY_STATES = setOf(
            LoginFloatCardView.State.ENVIRONMENT_DETECTION,
            LoginFloatCardView.State.QRCODE_IDENTIFYING,
            LoginFloatCardView.State.LOGGING_IN,
            LoginFloatCardView.State.SUBMIT_AFTER_SALE,
            LoginFloatCardView.State.EXCEPTION_DIAGNOSING
        )
    }

    /** 登录卡片（布局中的 float_login_view） */
    val loginCard: LoginFloatCardView
    /** 收起后贴在左边缘的视图及其关闭按钮 */
    val adsorptionView: View
    val adsorptionCloseView: View
    /** 上报异常入口，随卡片显示 */
    private val reportView: View
    var isAdsorbed = false
    /** 截图上传与上号接口（同 V1 面板） */
    val cloudApi: CloudApi = CloudApi.getInstance()
    /** 最近一次检查（上报或诊断）的结果 */
    var diagnoseBean: LoginSuccessSnapshotImgResultBean.DataBean? = null
    /** 上号成功后的截图上报任务 */
    var reportJob: Job? = null
    private val collapseCallback = CollapseToAdsorptionCallback(this)

    init {
        View.inflate(context, R.layout.floatwindow_operatepanel_v2, this)
        loginCard = findViewById(R.id.float_login_view)
        adsorptionView = findViewById(R.id.float_adsorption_view)
        adsorptionCloseView = findViewById(R.id.float_adsorption_close)
        reportView = findViewById(R.id.float_report_view)
        loginCard.setOnCardClickListener(ScreenshotClickListener(this, context))
        loginCard.setOnTutorialClickListener { OrderManager.floatWindowManager.showLoginTeachV2(context, false) }
        loginCard.setOnCloseClickListener(ResetClickListener(this))
        loginCard.setOnCancelAfterSaleClickListener(ResetClickListener(this))
        loginCard.setOnAfterSaleClickListener(StateAwareClickListener(this))
        loginCard.setOnRediagnoseClickListener(ReportClickListener(this))
        reportView.setOnClickListener(ReportClickListener(this))
        adsorptionView.setOnClickListener { expandFromAdsorption() }
        adsorptionCloseView.setOnClickListener { close() }
    }

    @JvmName("loginCardView")
    fun getLoginCard(): LoginFloatCardView = loginCard

    @JvmName("lastDiagnoseBean")
    fun getDiagnoseBean(): LoginSuccessSnapshotImgResultBean.DataBean? = diagnoseBean

    /** 开始跟踪订单剩余时间（20、5 分钟提示与到期）。 */
    fun setOrderData(orderScanConfigResponse: OrderScanConfigResponse) {
        val oid = orderScanConfigResponse.data?.orderId ?: return
        OrderManager.scope.launch(Dispatchers.IO) { seedOrderRemainWatchLaunch(oid) }
    }

    // ==================== 收起 / 展开 ====================

    /** 收起到左边缘，卡片状态不变。 */
    fun collapseToAdsorption() {
        reportView.visibility = View.GONE
        collapseCallback()
    }

    /** 重置：收起到左边缘，已出结果的卡片回到默认状态。 */
    fun invokeCollapseToAdsorption() {
        collapseToAdsorption()
        if (loginCard.state in SETTLED_STATES) loginCard.state = LoginFloatCardView.State.DEFAULT
    }

    fun expandFromAdsorption() {
        isAdsorbed = false
        loginCard.visibility = View.VISIBLE
        reportView.visibility = View.VISIBLE
        adsorptionView.visibility = View.GONE
        adsorptionCloseView.visibility = View.GONE
        FloatWindowManager.setSidePattern(SidePattern.DEFAULT, TAG)
        loginCard.postRelayout()
    }

    /** 转屏后重新贴边（或按内容重排）。 */
    fun refreshAdsorption() {
        if (isAdsorbed) collapseToAdsorption() else loginCard.postRelayout()
    }

    /** 关闭面板并停止录屏。 */
    private fun close() {
        reportJob?.cancel()
        FloatWindowManager.dismiss(TAG)
        ScreenshotV2d.stopHoldService(context)
    }

    override fun onDetachedFromWindow() {
        reportJob?.cancel()
        super.onDetachedFromWindow()
    }

    // ==================== 截图上号 ====================

    fun captureScreenshot() {
        ScreenshotV2d.captureScreen(context, ScreenshotCaptureCallback(this))
    }

    /** 识别并上传截图中的二维码上号；图片在其中回收。 */
    fun uploadQrCodeInfo(orderId: Long, bitmap: Bitmap) {
        OrderManager.scope.launch(Dispatchers.IO) { uploadQrCodeInfoCoroutine(this, orderId, bitmap) }
    }

    /**
     * 上号成功后每隔 [REPORT_INTERVAL] 截一张图（共三张）交服务端检查账号，发现异常即展示并结束上报。
     * headers 为上号应答的响应头，其中的上号次数随图上报。
     */
    fun reportThreeImgToServer(orderId: Long, headers: Map<String, String>?) {
        val loginNo = headers?.entries?.firstOrNull { it.key.equals("X-Login-Count", true) }?.value
        reportJob?.cancel()
        reportJob = OrderManager.scope.launch(Dispatchers.IO) {
            repeat(3) {
                delay(REPORT_INTERVAL)
                val shot = ScreenshotV2d.captureBitmapOrNull(context)
                    ?.let { BitmapUtils.shrinkBitmap(it, 1080, 1920, true) } ?: return@repeat
                val path = cloudApi.uploadImageByPreSign("$orderId", "loginSnapshot", shot)
                shot.recycle()
                val data = path?.let { cloudApi.checkLoginSnapshot(orderId, it, loginNo) }?.data ?: return@repeat
                if (data.isUnusualStatus) {
                    diagnoseBean = data
                    withContext(Dispatchers.Main) { ReportOrderExceptionBlock(this@FloatWindowOperatePanelV2, orderId)() }
                }
            }
        }
    }

    // ==================== 上报与诊断 ====================

    /** 上报异常：取得录屏授权后截图做远程诊断。 */
    fun startAccountExceptionDiagnose() {
        val orderId = OrderManager.currentScanConfig?.orderId
        if (orderId == null) {
            showToastMessage("订单信息异常，请返回重试")
            return
        }
        if (loginCard.state in BUSY_STATES) {
            showToastMessage("处理中，请勿重复点击")
            return
        }
        ScreenshotV2d.launchPermissionActivity(context, StartAccountExceptionDiagnoseListener(this, orderId))
    }

    /** 截图、上传并交服务端识别账号状态，结果交给对应的处理块（在主线程）。 */
    suspend fun invokeRunAccountExceptionDiagnose(orderId: Long) {
        try {
            val shot = ScreenshotV2d.captureBitmapOrNull(context)?.let { BitmapUtils.shrinkBitmap(it, 1080, 1920, true) }
            val path = shot?.let { cloudApi.uploadImageByPreSign("$orderId", "diagnose", it) }
            if (shot == null || path == null) {
                shot?.recycle()
                withContext(Dispatchers.Main) { DiagnoseFailureBlock(this@FloatWindowOperatePanelV2)() }
                return
            }
            val result = cloudApi.checkLoginSnapshot(orderId, path, null)
            val data = result?.data
            withContext(Dispatchers.Main) {
                when {
                    data == null -> {
                        shot.recycle()
                        loginCard.state = LoginFloatCardView.State.DEFAULT
                        showToastMessage(result?.message ?: "诊断失败，请重试")
                    }
                    data.isUnusualStatus -> {
                        shot.recycle()
                        diagnoseBean = data
                        RemoteOcrBlock(this@FloatWindowOperatePanelV2, orderId)()
                    }
                    else -> {
                        diagnoseBean = data
                        ShowDiagnoseResultBlock(this@FloatWindowOperatePanelV2, data, shot)()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                loginCard.state = LoginFloatCardView.State.DEFAULT
                showToastMessage("诊断失败，请重试")
            }
        }
    }

    /** 账号正常：展示截图与预估退款；超出售后时限时售后按钮置灰。 */
    fun invokeShowDiagnoseResult(data: LoginSuccessSnapshotImgResultBean.DataBean, showBitmap: Bitmap) {
        expandFromAdsorption()
        loginCard.setAccountNormalScreenshot(showBitmap)
        loginCard.setEstimatedRefundYuan(data.refundMoney)
        loginCard.state = if (data.afterSubStatus == true) LoginFloatCardView.State.ACCOUNT_NORMAL
        else LoginFloatCardView.State.ACCOUNT_NORMAL_NO_AFTER_SALE
    }

    // ==================== 售后 / 续租 ====================

    /** 账号正常时的售后按钮：诊断给出售后类型时提交售后，没有（无可退金额）时转续租。 */
    fun invokeOpenAfterSaleOrRenew() {
        if ((diagnoseBean?.afterType ?: 0) > 0) {
            invokeSubmitAfterSale()
            return
        }
        invokeCollapseToAdsorption()
        RenewFlowController.start(context, OrderManager.currentScanConfig?.orderId)
    }

    /** 截图提交售后，成功后打开 App 的售后页。 */
    fun invokeSubmitAfterSale() {
        val restoreState = loginCard.state
        if (restoreState == LoginFloatCardView.State.SUBMIT_AFTER_SALE) return
        loginCard.state = LoginFloatCardView.State.SUBMIT_AFTER_SALE
        OrderManager.scope.launch(Dispatchers.IO) { submitAfterSaleLaunch(restoreState) }
    }

    // ==================== 提示 ====================

    /** 在主线程弹出提示（面板在其他 App 之上，用应用上下文）。 */
    fun showToastMessage(message: String?) {
        if (message.isNullOrEmpty()) return
        ThreadUtils.runOnUiThread { Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show() }
    }

    fun invokeShowToast(message: String?) = showToastMessage(message)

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
                            "$orderId", confirmedDiagnoseBean?.afterType?.toString(),
                            aftersalePath
                        )
                    launch(Dispatchers.Main) {
                        invokeCollapseToAdsorption()
                        getLoginCard().setState(LoginFloatCardView.State.DEFAULT)
                        val context = getContext()
                        ScreenshotV2d.stopHoldService(context)
                        val launchIntent = Intent(getContext(), MainActivity::class.java)
                        launchIntent.putExtra("afterSaleId", afterSaleId)
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity
                        // from a non-activity context such as a floating window.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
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
            panelView.invokeShowToast(message)
        }

    }
}
