/*
 * Activity host for the renew flow. It inflates the renew layout, builds a RenewOverlayController
 * over the overlay container, and builds a RenewCoordinator that places fragments into the
 * fragment container, then implements RenewContract by delegating each member to that coordinator.
 * The coordinator receives the order id from the Intent extra and a callback that finishes the
 * activity. Both the system back and the back button dismiss any open overlay first. After that,
 * system back pops the fragment back stack before finishing, while the button finishes directly;
 * slide-to-close stays disabled.
 */
package net.belvonix.zuhaobang.order.renew

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import databinding.ActivityRenewBinding
import app.util.withDefaultFontScale
import net.belvonix.zuhaobang.order.BaseSlideOverlayActivity

class RenewActivity : BaseSlideOverlayActivity(), RenewContract {

    companion object {
        /**
         * Intent extra key for the order id; BaseRenewFragment also reads it as a fallback.
         */
        const val EXTRA_ORDER_ID = "extra_order_id"
    }

    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped here, before it is attached, so the activity's resources come
        // from the wrapped context.
        super.attachBaseContext(newBase.withDefaultFontScale())
    }

    private lateinit var binding: ActivityRenewBinding
    private lateinit var overlay: RenewOverlayController
    private lateinit var coordinator: RenewCoordinator
    /**
     * A constant false, so isSlideEnabled always reports false.
     */
    private val slideCloseEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRenewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.renewPanel.applyStatusInset()

        // Missing or non-positive ids become null; a missing extra reads as 0 and so yields null.
        val orderId = intent.getLongExtra(EXTRA_ORDER_ID, 0L).takeIf { it > 0L }

        // overlay is created before the coordinator because the coordinator receives it.
        overlay = RenewOverlayController(this, binding.renewOverlayContainer)
        coordinator = RenewCoordinator(
            supportFragmentManager,
            binding.fragmentContainer.id,
            overlay,
            orderId,
            { finish() }
        )
        binding.backButton.setOnClickListener { onBackClicked(it) }

        // Home is shown only on a fresh start; after recreation the fragment manager restores its
        // fragments itself.
        if (savedInstanceState == null) {
            coordinator.showHome()
        }

        // Checks run in a fixed order: an open overlay is dismissed first, then the back stack is
        // popped if it has entries, and only an empty stack finishes the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (overlay.hasOverlay()) {
                    dismissOverlay()
                    return
                }
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Unlike system back, this skips the back stack and finishes even when fragments are stacked.
     */
    private fun onBackClicked(view: View) {
        if (overlay.hasOverlay()) {
            dismissOverlay()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // The isInitialized guard avoids an UninitializedPropertyAccessException when overlay was
        // never assigned.
        if (::overlay.isInitialized) overlay.clearViews()
        super.onDestroy()
    }

    override val isSlideEnabled: Boolean get() = slideCloseEnabled

    /**
     * Both back paths use this; it asks the coordinator to hide the overlay.
     */
    fun dismissOverlay() {
        coordinator.hideOverlay()
    }

    /**
     * Each RenewContract member delegates to the coordinator, so any call before onCreate assigns
     * it fails on the uninitialized lateinit.
     */
    override fun showToast(message: String) { coordinator.showToast(message) }
    override fun getRenewId(): Long? = coordinator.renewId
    override fun getCountdown(): Long = coordinator.countdown
    override fun getOrderId(): Long? = coordinator.orderId
    override fun cancelCountdown() { coordinator.cancelCountdown() }
    override fun closeRenew() { coordinator.closeRenew() }
    override fun dismissRenew() { coordinator.dismissRenew() }
    override fun saveRenewState(renewId: Long?, deadline: Long) { coordinator.saveRenewState(renewId, deadline) }
    override fun showCouponPicker(items: List<*>, anchorView: View, onSelect: (Any?) -> Unit, onClear: () -> Unit) {
        coordinator.showCouponPicker(items, anchorView, onSelect, onClear)
    }
    override fun showConfirmDialog(title: String, message: String, onConfirm: (() -> Unit)?) { coordinator.showConfirmDialog(title, message, onConfirm) }
    override fun showGoldPicker(items: List<*>, anchorView: View, onSelect: (Any?) -> Unit, onClear: () -> Unit) {
        coordinator.showGoldPicker(items, anchorView, onSelect, onClear)
    }
    override fun backToHome() { coordinator.backToHome() }
    override fun showPackage() { coordinator.showPackage() }
    override fun showFaq() { coordinator.showFaq() }
}
