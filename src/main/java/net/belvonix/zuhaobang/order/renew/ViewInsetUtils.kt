/*
 * Shifts views to make room for a status bar inset read from DisplayInsets, treating negative
 * heights as 0. Both extension functions do nothing when that height is 0. One widens the view and
 * pads its left edge, and the other adds to its start margin.
 */
package net.belvonix.zuhaobang.order.renew

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.overlay.DisplayInsets
import net.belvonix.zuhaobang.R

internal fun View.applyStatusInset() {
    val statusHeight = getStatusBarHeight(context)
    if (statusHeight <= 0) return
    val baseWidth = resources.getDimensionPixelSize(R.dimen.dp_382)
    val layoutParams = layoutParams ?: return
    // The width becomes the dp_382 base plus the inset, and the left padding gets the same amount,
    // so the content area keeps the base width.
    layoutParams.width = baseWidth + statusHeight
    this.layoutParams = layoutParams
    setPadding(statusHeight, paddingTop, paddingRight, paddingBottom)
}

internal fun getStatusBarHeight(context: Context): Int {
    val insetTop = DisplayInsets.getStatusBarHeight(context)
    return insetTop.coerceAtLeast(0)
}

internal fun View.applyStatusMargin() {
    val statusHeight = getStatusBarHeight(context)
    if (statusHeight <= 0) return
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    // The inset is added to the existing margin, so each further call adds it again.
    lp.marginStart += statusHeight
    layoutParams = lp
}
