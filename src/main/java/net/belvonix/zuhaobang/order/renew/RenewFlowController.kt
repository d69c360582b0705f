/*
 * Opens the renewal screen and watches whether it actually reaches the foreground. start clears
 * earlier state, closes the renewal floating panel, registers an activity lifecycle callback,
 * launches the screen and posts a 900ms timeout on the main looper. Whichever comes first,
 * RenewActivity resuming or the timeout, calls clearRenewState, which cancels the other. If the
 * timeout finds no resumed RenewActivity, it finishes any leftover instance and resets the
 * floating operate panel. handler, pendingRunnable and lifecycleCallbacks are shared singleton
 * state, so only one launch is watched at a time.
 */
package net.belvonix.zuhaobang.order.renew

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.ActivityUtils
import floatwindow.FloatWindowManager
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.order.floatwindow.FloatWindowOperatePanelV2
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView
import net.belvonix.zuhaobang.util.EmulatorDetector

/**
 * 续费流程控制器（单例对象）
 * 职责：启动续费时跳转 RenewActivity、重置悬浮窗、注册 Activity 生命周期回调监听续费页启动结果
 */
object RenewFlowController {
    private val handler = Handler(Looper.getMainLooper())
    private var pendingRunnable: Runnable? = null
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * 清除所有续费相关回调和监听器
     */
    private fun clearRenewState() {
        // This does nothing when no watch is pending, so both the resume callback and the timeout
        // can call it.
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
        lifecycleCallbacks?.let {
            try {
                // Exceptions from unregistering are swallowed, so the field below is still reset.
                MainApplication.getInstance().unregisterActivityLifecycleCallbacks(it)
            } catch (e: Exception) {
                // ignore
            }
        }
        lifecycleCallbacks = null
    }

    /**
     * 查找当前栈中未结束、未销毁的 RenewActivity 实例
     */
    private fun findRenewActivity(): RenewActivity? {
        // Returns the first matching instance in ActivityUtils' activity list.
        return ActivityUtils.getActivityList().firstOrNull {
            it is RenewActivity && !it.isFinishing && !it.isDestroyed
        } as? RenewActivity
    }

    /**
     * 开始续费跳转
     * 流程：清除旧回调 → 关闭续费悬浮窗 → 注册生命周期监听 → 启动续费页 → 900ms 后检查续费页是否已进入 RESUMED
     */
    @JvmStatic
    fun start(context: Context, orderId: Long?) {
        // This runs before the early returns below. Even when nothing is launched, for example
        // because RenewActivity is already resumed, an older pending timeout and callback are
        // dropped.
        clearRenewState()

        // 每次进入续费流程时关闭续费悬浮窗
        if (FloatRenewPanel.isPanelShowing()) {
            FloatRenewPanel.dismissSharedPanel()
        }

        // 处于容器环境时不跳转，直接重置悬浮窗
        if (EmulatorDetector.isInContainer()) {
            // In a container the screen is not launched and no watch is registered; the floating
            // panel is reset right away.
            resetFloatPanel()
            return
        }

        // RenewActivity 已在前台，不拉起重复实例
        findRenewActivity()?.let { activity ->
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        }

        // A null or non-positive orderId falls back to the scan config. For example, orderId 0
        // uses currentScanConfig's orderId, which may itself be null.
        val effectiveOrderId = (orderId?.takeIf { it > 0 }
            ?: OrderManager.currentScanConfig?.orderId)

        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity is RenewActivity) {
                    // The callback removes itself and the pending timeout on the first
                    // RenewActivity resume. Resumes of other activities are ignored.
                    clearRenewState()
                }
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        lifecycleCallbacks = callbacks

        MainApplication.getInstance().registerActivityLifecycleCallbacks(callbacks)

        // 通过 RenewLaunchService 拉起续费页
        RenewLaunchService.launch(context, effectiveOrderId)

        pendingRunnable = Runnable { onTimeout() }
        // RenewActivity has 900ms to reach RESUMED before onTimeout runs.
        handler.postDelayed(pendingRunnable!!, 900)
    }

    /**
     * 续费超时处理：续费页已在前台则只清理监听；否则结束残留的续费页并恢复悬浮窗
     */
    private fun onTimeout() {
        val activity = findRenewActivity()
        // A resumed RenewActivity at this point counts as a finished launch, so only the watch is
        // cleared.
        if (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
            clearRenewState()
            return
        }
        try {
            // Errors from finish are ignored, so the cleanup and the panel reset still run.
            activity?.finish()
        } catch (e: Exception) { }
        clearRenewState()
        resetFloatPanel()
    }

    /**
     * 续费页未启动时重置悬浮窗操作面板到默认状态
     */
    private fun resetFloatPanel() {
        try {
            // Returns without changing anything when no view is registered under this key or the
            // view is not an operate panel.
            val panelView = FloatWindowManager.getView("FloatWindowOperatePanelV2") ?: return
            val operatePanel = panelView as? FloatWindowOperatePanelV2 ?: return
            // 从悬浮窗管理器中移除操作面板
            if (FloatWindowManager.getView("FloatWindowOperatePanelV2") != null) {
                FloatWindowManager.removeView("FloatWindowOperatePanelV2")
            }
            // 重置 float_login_view 到默认状态
            operatePanel.loginCard.setState(LoginFloatCardView.State.DEFAULT)
            // Any exception in this sequence is swallowed, so a failed reset leaves the panel as
            // it was at that point.
            operatePanel.expandFromAdsorption()
        } catch (e: Exception) { }
    }
}
