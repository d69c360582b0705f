package net.belvonix.zuhaobang.order.floatwindow

/**
 * 远程 OCR 诊断的登录异常处理块。
 *
 * 1. 展开浮窗
 * 2. 设置异常内容（订单ID + 诊断结果）
 * 3. 将状态设为 [LoginFloatCardView.State.LOGIN_EXCEPTION]
 * 4. 取消上报任务
 */
internal class RemoteOcrBlock(
    private val panel: FloatWindowOperatePanelV2,
    private val orderId: Long,
) {
    /**
     * 执行远程 OCR 诊断流程。
     */
    suspend operator fun invoke() {
        panel.expandFromAdsorption()
        // diagnoseBean must be set before this block runs, or the !! throws NullPointerException.
        panel.loginCard.setOrderExceptionContent(orderId.toString(), panel.diagnoseBean!!)
        panel.loginCard.state = LoginFloatCardView.State.LOGIN_EXCEPTION
        // The job is cancelled after the exception view is shown.
        panel.reportJob?.cancel()
    }
}
