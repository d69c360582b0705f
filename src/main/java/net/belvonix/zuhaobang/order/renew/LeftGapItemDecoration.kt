/*
 * Adds a fixed left gap, in pixels, between RecyclerView items.
 */
package net.belvonix.zuhaobang.order.renew

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LeftGapItemDecoration(private val gap: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 and NO_POSITION (-1) get no gap, so spacing appears only between items.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = gap
        }
    }
}
