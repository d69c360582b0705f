/*
 * Holds one diagnosis result and its image until invoked, then passes both unchanged to the panel
 * for display, adding no logic of its own.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.graphics.Bitmap

import net.belvonix.zuhaobang.bean.LoginSuccessSnapshotImgResultBean

/**
 * 显示诊断结果回调块。
 *
 * 将远程 OCR 诊断结果和对应图片交给浮窗面板展示。
 */
internal class ShowDiagnoseResultBlock(
    private val panel: FloatWindowOperatePanelV2,
    private val data: LoginSuccessSnapshotImgResultBean.DataBean,
    private val showBitmap: Bitmap,
) {
    /**
     * 执行显示诊断结果流程。
     */
    suspend operator fun invoke() {
        panel.invokeShowDiagnoseResult(data, showBitmap)
    }
}
