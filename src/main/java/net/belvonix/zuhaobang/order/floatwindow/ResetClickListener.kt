/*
 * Returns the float panel to its collapsed adsorbed state on a tap, with repeat taps inside one
 * second dropped by the debouncer.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.view.View

import com.blankj.utilcode.util.ClickUtils

/**
 * 重置/恢复点击监听器。
 *
 * 点击后将浮窗重置到吸附状态。
 */
internal class ResetClickListener(
    private val panel: FloatWindowOperatePanelV2,
) : ClickUtils.OnDebouncingClickListener(1000L) {
    override fun onDebouncingClick(view: View) {
        // 重置 → 恢复到吸附状态
        panel.invokeCollapseToAdsorption()
    }
}
