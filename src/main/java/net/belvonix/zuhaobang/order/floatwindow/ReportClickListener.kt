/*
 * Passes a debounced tap on the report button to the panel's account exception diagnosis, dropping
 * repeat taps within one second.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.view.View

import com.blankj.utilcode.util.ClickUtils

/**
 * 上报按钮点击监听器。
 *
 * 点击后触发上报处理逻辑。
 */
internal class ReportClickListener(
    private val panel: FloatWindowOperatePanelV2,
) : ClickUtils.OnDebouncingClickListener(1000L) {
    override fun onDebouncingClick(view: View) {
        // 上报 → 执行上报处理
        panel.startAccountExceptionDiagnose()
    }
}
