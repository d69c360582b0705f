package net.belvonix.zuhaobang.order.renew

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

internal class RenewCoordinator(
    private val fragmentManager: FragmentManager,
    private val containerId: Int,
    private val overlay: RenewOverlayController,
    private val initialId: Long?,
    private val closeShell: () -> Unit,
) : RenewContract {
    private var pendingId: Long? = null
    private var pendingAmount: Long = 0L

    fun showHome() {
        fragmentManager.beginTransaction()
            .replace(containerId, RenewHomeFragment())
            .commit()
    }

    override fun showFaq() {
        showFragment(RenewFaqFragment(), "faq")
    }

    override fun showPackage() {
        showFragment(RenewPackageFragment(), "package")
    }

    fun hideOverlay() {
        overlay.dismiss()
    }

    override fun showToast(message: String) {
        overlay.showToast(message)
    }

    override fun showCouponPicker(
        items: List<*>,
        anchorView: View,
        onSelect: (Any) -> Unit,
        onClear: () -> Unit
    ) {
        overlay.showCouponSidePopup(items.filterIsInstance<CouponListItem>(), anchorView, onSelect, onClear)
    }

    override fun showConfirmDialog(title: String, message: String, onConfirm: (() -> Unit)?) {
        overlay.showDialog(title, message, onConfirm)
    }

    /**
     * Pops every back-stack entry, because a null name with INCLUSIVE clears them all. This leaves
     * the fragment placed by showHome visible.
     */
    override fun backToHome() {
        hideOverlay()
        // 清空整个回退栈.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }

    override fun closeRenew() {
        hideOverlay()
        closeShell.invoke()
    }

    /** Cancelling the renewal closes the renew screen as well. */
    override fun dismissRenew() {
        closeRenew()
    }

    override fun getRenewId(): Long? {
        return pendingId
    }

    override fun getOrderId(): Long? {
        // A zero or negative initialId is reported as null.
        return initialId?.takeIf { it > 0L }
    }

    override fun showGoldPicker(
        items: List<*>,
        anchorView: View,
        onSelect: (Any) -> Unit,
        onClear: () -> Unit
    ) {
        overlay.showGoldSidePopup(items.filterIsInstance<RenewGoldHelper.Option>(), anchorView, onSelect, onClear)
    }

    /**
     * Held only on this object in memory. getRenewId and getCountdown read it back.
     */
    override fun saveRenewState(renewId: Long?, countdown: Long) {
        pendingId = renewId
        pendingAmount = countdown
    }

    override fun getCountdown(): Long {
        return pendingAmount
    }

    /** Forgets the saved countdown, so a package screen opened later starts without it. */
    override fun cancelCountdown() {
        pendingId = null
        pendingAmount = 0L
    }

    /**
     * The overlay is dismissed first so it does not stay over the new page. The back-stack entry,
     * which showHome never adds, lets back return to the previous page.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        hideOverlay()
        fragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(tag)
            .commit()
    }
}
