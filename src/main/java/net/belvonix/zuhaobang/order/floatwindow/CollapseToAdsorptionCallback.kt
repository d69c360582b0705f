/*
 * Acts as a plain no-argument function the panel can invoke to collapse itself; it only writes
 * panel fields and the shared window manager's side pattern, and returns nothing.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.view.View

import com.lzf.easyfloat.enums.SidePattern

import floatwindow.FloatWindowManager

/**
 * 收缩到吸附状态回调。
 *
 * 1. 设置 [panel.isAdsorbed] = true
 * 2. 隐藏登录卡片
 * 3. 显示吸附视图
 * 4. 显示吸附关闭按钮
 * 5. 设置侧边显示模式为 RESULT_LEFT（紧贴左侧）
 * 6. 重新布局
 */
class CollapseToAdsorptionCallback(
    private val panel: FloatWindowOperatePanelV2,
) : () -> Unit {
    override fun invoke() {
        panel.isAdsorbed = true
        panel.loginCard.visibility = View.GONE
        panel.adsorptionView.visibility = View.VISIBLE
        panel.adsorptionCloseView.visibility = View.VISIBLE
        FloatWindowManager.setSidePattern(SidePattern.RESULT_LEFT, "FloatWindowOperatePanelV2")
        // The relayout is requested after all visibility and side-pattern changes, so the next
        // layout sees the final collapsed setup.
        panel.loginCard.postRelayout()
    }
}
