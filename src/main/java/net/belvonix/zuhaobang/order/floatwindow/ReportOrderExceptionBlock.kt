/*
 * Switches the panel to show a login exception for one order, then cancels the report job so no
 * further reporting runs.
 */
package net.belvonix.zuhaobang.order.floatwindow

/**
 * 上报截图任务中的登录异常处理块。
 *
 * 1. 展开浮窗
 * 2. 设置异常内容（订单ID + 诊断结果）
 * 3. 将状态设为 [LoginFloatCardView.State.LOGIN_EXCEPTION]
 * 4. 取消上报任务
 */
internal class ReportOrderExceptionBlock(
    private val panel: FloatWindowOperatePanelV2,
    private val orderId: Long,
) {
    /**
     * 执行上报异常流程。
     */
    suspend operator fun invoke() {
        panel.expandFromAdsorption()
        // panel.diagnoseBean must be non-null here, or the !! throws after the panel has already
        // expanded.
        panel.loginCard.setOrderExceptionContent(orderId.toString(), panel.diagnoseBean!!)
        // 将状态切换为登录异常，浮窗显示异常信息
        panel.loginCard.state = LoginFloatCardView.State.LOGIN_EXCEPTION
        panel.reportJob?.cancel()
    }
}
