/*
 * Shows one overlay at a time in a single container: a gold-option side popup, a coupon side
 * popup, a confirm dialog, or a toast that hides itself. Each show method inflates a new binding
 * and wires its clicks so that tapping the backdrop or choosing an item calls dismiss before the
 * caller's callback runs. It then passes the root to showOverlayView, which clears any previous
 * content. Side popups are positioned in posted runnables after layout, so their triangle can
 * point at the anchor view. The only mutable state is dismissTask, which is run and cancelled
 * through the main-looper handler.
 */
package net.belvonix.zuhaobang.order.renew

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import app.renew.ui.RenewCouponPopupBinding
import app.renew.ui.RenewDialogBinding
import app.renew.ui.RenewGoldPopupBinding
import app.renew.ui.RenewToastBinding
import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse

internal class RenewOverlayController(
    private val context: Context,
    private val overlayContainer: ViewGroup
) {
    private val inflater = LayoutInflater.from(context)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Pending auto-hide for the toast. The show methods, dismiss and clearViews all cancel it
     * first, so an old timer never removes content that was shown after it.
     */
    private var dismissTask: Runnable? = null

    /** 显示金币选择侧边弹窗。 */
    fun showGoldSidePopup(
        items: List<RenewGoldHelper.Option>,
        anchorView: View,
        onSelect: (RenewGoldHelper.Option) -> Unit,
        onClear: () -> Unit
    ) {
        val popupBinding = RenewGoldPopupBinding.inflate(inflater)
        popupBinding.root.setOnClickListener { dismiss() }
        // These empty listeners make the card and anchor clickable, so taps inside the popup stop
        // there. Without them, the taps would reach the root, whose listener dismisses.
        popupBinding.renewGoldPopupCard.setOnClickListener { }
        popupBinding.renewGoldPopupAnchor.setOnClickListener { }
        // dismiss runs before onSelect, so the callback starts with an empty overlay and can open
        // a new overlay without it being cleared.
        val listAdapter = RenewGoldAdapter { option ->
            dismiss()
            onSelect(option)
        }
        // 给 RecyclerView 绑定线性布局与 Adapter。
        popupBinding.rvGoldOptions.layoutManager = LinearLayoutManager(context)
        popupBinding.rvGoldOptions.adapter = listAdapter
        popupBinding.rvGoldOptions.itemAnimator = null
        // 提交金币列表数据。
        listAdapter.submitList(items)
        popupBinding.btnGoldNone.setOnClickListener {
            dismiss()
            onClear()
        }
        popupBinding.renewGoldPopupAnchor.applyStatusMargin()

        // The view must be attached before positioning, because the positioning code reads window
        // locations and measured heights.
        showOverlayView(popupBinding.root)
        showPopupAnchored(
            popupBinding.root,
            popupBinding.renewGoldPopupAnchor,
            popupBinding.renewGoldPopupCard,
            popupBinding.goldPopupTriangle,
            popupBinding.rvGoldOptions,
            anchorView
        )
    }

    /** 显示优惠券选择侧边弹窗。 */
    fun showCouponSidePopup(
        items: List<CouponListItem>,
        anchorView: View,
        onSelect: (Int) -> Unit,
        onClear: () -> Unit
    ) {
        val popupBinding = RenewCouponPopupBinding.inflate(inflater)
        popupBinding.root.setOnClickListener { dismiss() }
        popupBinding.renewCouponPopupCard.setOnClickListener { }
        popupBinding.renewCouponPopupAnchor.setOnClickListener { }
        val listAdapter = CouponListAdapter { coupon ->
            val couponId = coupon.couponId ?: return@CouponListAdapter
            dismiss()
            onSelect(couponId)
        }
        // 给 RecyclerView 绑定线性布局与 Adapter。
        popupBinding.rvCoupons.layoutManager = LinearLayoutManager(context)
        popupBinding.rvCoupons.adapter = listAdapter
        popupBinding.rvCoupons.itemAnimator = null
        // 提交优惠券列表数据。
        listAdapter.submitList(items)
        // Caps the coupon list at dp_280 after its first layout. The repeated positioning pass in
        // alignPopupAndPost runs after a further post.
        popupBinding.rvCoupons.viewTreeObserver.addOnGlobalLayoutListener(
            ViewHeightLimiter(popupBinding, context.resources.getDimensionPixelSize(R.dimen.dp_280))
        )
        popupBinding.btnCouponNone.setOnClickListener {
            dismiss()
            onClear()
        }
        popupBinding.renewCouponPopupAnchor.applyStatusMargin()

        showOverlayView(popupBinding.root)
        showPopupAnchored(
            popupBinding.root,
            popupBinding.renewCouponPopupAnchor,
            popupBinding.renewCouponPopupCard,
            popupBinding.couponPopupTriangle,
            popupBinding.rvCoupons,
            anchorView
        )
    }

    /** 显示续租确认等通用弹窗。 */
    fun showDialog(title: String, message: String, onConfirm: (() -> Unit)?) {
        val dialogBinding = RenewDialogBinding.inflate(inflater)
        dialogBinding.tvRenewDialogTitle.text = title
        dialogBinding.tvRenewDialogMessage.text = message
        dialogBinding.renewDialogDim.setOnClickListener { dismiss() }
        dialogBinding.btnRenewDialogClose.setOnClickListener { dismiss() }
        dialogBinding.btnRenewDialogCancel.setOnClickListener { dismiss() }
        // dismiss runs first. When onConfirm is null, the confirm button only closes the dialog.
        dialogBinding.btnRenewDialogConfirm.setOnClickListener {
            dismiss()
            onConfirm?.invoke()
        }
        showOverlayView(dialogBinding.root)
    }

    /** 显示 Toast 样式的遮罩提示。 */
    fun showToast(message: String) {
        val toastBinding = RenewToastBinding.inflate(inflater)
        toastBinding.tvRenewToast.text = message
        // Makes the toast root itself non-clickable and non-focusable.
        toastBinding.root.isClickable = false
        toastBinding.root.isFocusable = false
        showOverlayView(toastBinding.root)
        dismissTask?.let { handler.removeCallbacks(it) }
        dismissTask = Runnable {
            dismiss()
        }
        // After 2000 ms the runnable calls dismiss, which removes the toast and hides the
        // container. Any show or clear call made before then cancels this timer.
        handler.postDelayed(dismissTask!!, 2000L)
    }

    /** 隐藏当前遮罩层内容。 */
    fun dismiss() {
        dismissTask?.let { handler.removeCallbacks(it) }
        dismissTask = null
        // Unlike clearViews, dismiss also sets the container to GONE.
        overlayContainer.removeAllViews()
        overlayContainer.visibility = View.GONE
    }

    /** 清理遮罩层内容与待执行的隐藏任务，不改变其可见性。 */
    fun clearViews() {
        dismissTask?.let { handler.removeCallbacks(it) }
        dismissTask = null
        overlayContainer.removeAllViews()
    }

    /** 当前遮罩层是否有内容。 */
    fun hasOverlay(): Boolean {
        // This counts children only and ignores the container's visibility.
        return overlayContainer.childCount > 0
    }

    private fun showOverlayView(view: View) {
        dismissTask?.let { handler.removeCallbacks(it) }
        dismissTask = null
        overlayContainer.removeAllViews()
        overlayContainer.addView(view)
        overlayContainer.visibility = View.VISIBLE
    }

    private fun showPopupAnchored(
        root: View,
        popupAnchor: View,
        popupCard: View,
        triangle: View,
        listView: View,
        anchorView: View
    ) {
        // Posting waits until the new views have been measured. Before that, their heights are 0
        // and positionPopup returns early.
        popupAnchor.post {
            alignPopupAndPost(
                popupAnchor,
                popupCard,
                triangle,
                anchorView,
                listView,
                this,
                root
            )
        }
    }

    private fun centerVertically(target: View, parent: View) {
        // The result is an absolute value, so repeated calls give the same result. Example: a card
        // of height 300 with a triangle of height 20 gives 140. If the triangle is taller than the
        // card, the value is clamped to 0.
        target.translationY = ((parent.height - target.height) / 2f).coerceAtLeast(0f)
    }

    private fun alignPopupAndPost(
        popupAnchor: View,
        card: View,
        triangle: View,
        anchorView: View,
        rangeView: View,
        controller: RenewOverlayController,
        overlayRoot: View
    ) {
        // This runs one pass now and another after the next post, so positions are recomputed if
        // layout changes in between.
        positionPopup(card, triangle, popupAnchor, anchorView, rangeView, controller, overlayRoot)
        popupAnchor.post {
            positionPopupDeferred(
                card,
                triangle,
                popupAnchor,
                anchorView,
                rangeView,
                controller,
                overlayRoot
            )
        }
    }

    // 让三角形对准锚点；锚点超出列表范围时改为平移整个弹窗，并限制在根视图内。
    private fun positionPopup(
        card: View,
        triangle: View,
        popupAnchor: View,
        anchor: View,
        listView: View,
        controller: RenewOverlayController,
        root: View
    ) {
        // Does nothing until both the card and the triangle have been laid out.
        if (card.height <= 0 || triangle.height <= 0) return
        // Clears the translation from any earlier pass, so the window locations are measured from
        // the untranslated layout.
        popupAnchor.translationY = 0f
        centerVertically(triangle, card)
        val anchorLoc = IntArray(2)
        val listLoc = IntArray(2)
        val triangleLoc = IntArray(2)
        anchor.getLocationInWindow(anchorLoc)
        listView.getLocationInWindow(listLoc)
        triangle.getLocationInWindow(triangleLoc)
        val anchorCenter = anchorLoc[1] + anchor.height / 2f
        val triangleHalf = triangle.height / 2f
        val listTop = listLoc[1].toFloat()
        val listBottom = listTop + listView.height
        // The triangle only moves when its whole height fits within the list's vertical span.
        // Example: the list spans 400 to 800, triangleHalf is 10 and anchorCenter is 500, so it
        // fits. A triangle centred at 620 then gets translationY adjusted by -120.
        if (listView.height > 0 && anchorCenter >= listTop + triangleHalf && anchorCenter <= listBottom - triangleHalf) {
            val triangleCenter = triangleLoc[1] + triangleHalf
            triangle.translationY = triangle.translationY + (anchorCenter - triangleCenter)
            return
        }
        triangle.getLocationInWindow(triangleLoc)
        // Otherwise the whole popup shifts, so the triangle's centre lines up with the anchor's
        // centre.
        var delta = anchorCenter - (triangleLoc[1] + triangleHalf)
        val cardTop = popupAnchor.top
        val cardBottom = cardTop + popupAnchor.height
        val screenHeight = root.height.toFloat()
        // Clamps the shift so the popup stays inside the root's height. Example: cardTop 50 and
        // delta -80 gives -30, so delta becomes -50 and the top lands at 0. Example: cardBottom
        // 900, a root of height 1000 and delta 150 gives 1050, so delta becomes 100.
        if (cardTop + delta < 0f) {
            delta -= (cardTop + delta)
        } else if (cardBottom + delta > screenHeight) {
            delta -= (cardBottom + delta - screenHeight)
        }
        popupAnchor.translationY = delta
    }

    private fun positionPopupDeferred(
        card: View,
        triangle: View,
        popupAnchor: View,
        anchor: View,
        listView: View,
        controller: RenewOverlayController,
        root: View
    ) {
        // Repeats the same positioning with the same views, after the extra post from
        // alignPopupAndPost.
        positionPopup(card, triangle, popupAnchor, anchor, listView, controller, root)
    }

    // 首次布局后限制优惠券列表的最大高度。
    private class ViewHeightLimiter(
        private val popupBinding: RenewCouponPopupBinding,
        private val maxHeight: Int
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Removes itself first so it runs only once. Assigning layoutParams starts another layout
         * pass, which would otherwise call it again.
         */
        override fun onGlobalLayout() {
            popupBinding.rvCoupons.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // A list at or below the cap keeps its height. Example: with maxHeight 840, a height
            // of 1200 is set to 840 and a height of 600 is left alone.
            if (popupBinding.rvCoupons.height > maxHeight) {
                val params = popupBinding.rvCoupons.layoutParams
                params.height = maxHeight
                popupBinding.rvCoupons.layoutParams = params
            }
        }
    }
}
