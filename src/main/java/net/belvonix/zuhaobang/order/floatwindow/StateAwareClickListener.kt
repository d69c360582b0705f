/*
 * Routes one debounced button to two panel actions, reading the card state at each click rather
 * than at construction, so one instance follows later state changes.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.view.View

import com.blankj.utilcode.util.ClickUtils

/**
 * 状态感知的防抖点击监听器。
 *
 * 继承 [ClickUtils.OnDebouncingClickListener]，在1秒内只响应一次点击。
 * 根据浮窗当前状态自动选择执行的操作：
 * - [LoginFloatCardView.State.ACCOUNT_NORMAL] → 开启后续/续租
 * - 其他状态 → 提交售后
 */
internal class StateAwareClickListener(
    private val panel: FloatWindowOperatePanelV2,
) : ClickUtils.OnDebouncingClickListener(1000L) {
    override fun onDebouncingClick(view: View) {
        // 状态感知：账号正常时执行开启后续/续租，其他状态执行提交售后
        if (panel.loginCard.state == LoginFloatCardView.State.ACCOUNT_NORMAL) {
            panel.invokeOpenAfterSaleOrRenew()
        } else {
            panel.invokeSubmitAfterSale()
        }
    }
}
