/*
 * Floating-window host for the renew flow that implements each of its RenewContract members by
 * forwarding to the RenewCoordinator held in coordinator. The companion keeps one shared instance
 * reference. It reports the panel as showing when the window manager has a window under the key
 * "FloatRenewPanel" or when an instance is set. dismissSharedPanel dismisses through the window
 * manager when that window exists, and only otherwise disposes the instance itself. dispose runs
 * once: it clears overlay views, then moves the FragmentController through pause, stop,
 * destroy-view and destroy, and then drops its references.
 */
package net.belvonix.zuhaobang.order.renew

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentController
import databinding.ActivityRenewBinding
import floatwindow.FloatWindowManager

/**
 * 续租悬浮面板
 *
 * - RenewContract 调用转发给内部协调器
 */
class FloatRenewPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), RenewContract {

    companion object {
        /**
         * Volatile so reads of the shared reference from any thread see the latest write.
         */
        @Volatile
        private var instance: FloatRenewPanel? = null

        fun getPanel(): FloatRenewPanel? = instance

        /**
         * Either source is enough, so a set instance counts as showing even with no managed
         * window.
         */
        fun isPanelShowing(): Boolean =
            FloatWindowManager.isShowing("FloatRenewPanel") || instance != null

        fun dismissSharedPanel() {
            if (FloatWindowManager.findWindow("FloatRenewPanel") != null) {
                FloatWindowManager.dismiss("FloatRenewPanel")
            } else {
                // With no managed window, the instance is disposed here and the reference cleared,
                // so getPanel returns null afterwards.
                instance?.dispose()
                instance = null
            }
        }
    }

    private var fragmentController: FragmentController? = null
    /**
     * These stay null until the panel is attached and are cleared again by dispose; while
     * coordinator is null, every RenewContract call throws.
     */
    private var coordinator: RenewCoordinator? = null
    private var overlay: RenewOverlayController? = null
    private var binding: ActivityRenewBinding? = null
    private var disposed = false

    /** 完整释放：清理 overlay 视图、结束 FragmentController 生命周期、释放引用 */
    fun dispose() {
        // The flag makes dispose idempotent: a second call returns at once.
        if (disposed) return
        disposed = true
        overlay?.clearViews()
        // With no controller there is no fragment lifecycle to end, so the method returns before
        // the references below are cleared.
        val fc = fragmentController ?: return
        try {
            // Steps run in reverse lifecycle order, so hosted fragments pause and stop before
            // their views and then the fragments themselves are destroyed.
            fc.dispatchPause()
            fc.dispatchStop()
            fc.dispatchDestroyView()
            fc.dispatchDestroy()
        } catch (_: Exception) {}
        fragmentController = null
        coordinator = null
        overlay = null
        binding = null
    }

    // ===== RenewContract 转发 =====

    private fun requireCoordinator(): RenewContract =
        coordinator ?: error("FloatRenewPanel not attached")

    /**
     * Each forward goes through requireCoordinator, which throws IllegalStateException when no
     * coordinator is attached, including after dispose.
     */
    override fun getRenewId(): Long? = requireCoordinator().renewId
    override fun getCountdown(): Long = requireCoordinator().countdown
    override fun getOrderId(): Long? = requireCoordinator().orderId

    override fun showToast(message: String) = requireCoordinator().showToast(message)
    override fun showCouponPicker(items: List<*>, anchorView: View, onSelect: (Any?) -> Unit, onClear: () -> Unit) =
        requireCoordinator().showCouponPicker(items, anchorView, onSelect, onClear)

    override fun showConfirmDialog(title: String, message: String, onConfirm: (() -> Unit)?) =
        requireCoordinator().showConfirmDialog(title, message, onConfirm)
    override fun showGoldPicker(items: List<*>, anchorView: View, onSelect: (Any?) -> Unit, onClear: () -> Unit) =
        requireCoordinator().showGoldPicker(items, anchorView, onSelect, onClear)

    override fun backToHome() = requireCoordinator().backToHome()
    override fun closeRenew() = requireCoordinator().closeRenew()
    override fun dismissRenew() = requireCoordinator().dismissRenew()
    override fun saveRenewState(renewId: Long?, deadline: Long) = requireCoordinator().saveRenewState(renewId, deadline)
    override fun cancelCountdown() = requireCoordinator().cancelCountdown()
    override fun showPackage() = requireCoordinator().showPackage()
    override fun showFaq() = requireCoordinator().showFaq()
}
