package net.belvonix.zuhaobang.order.floatwindow

/**
 * 远程 OCR 诊断中图片上传失败的处理块。
 *
 * 1. 显示 Toast 提示"图片上传失败"
 * 2. 将状态重置为默认（[LoginFloatCardView.State.DEFAULT]）
 */
internal class DiagnoseFailureBlock(
    private val panel: FloatWindowOperatePanelV2,
) {
    /**
     * 执行诊断失败处理流程。
     */
    suspend operator fun invoke() {
        panel.invokeShowToast("图片上传失败")
        // Returning to DEFAULT lets the screenshot button respond to clicks again.
        panel.loginCard.state = LoginFloatCardView.State.DEFAULT
    }
}
