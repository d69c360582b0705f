/*
 * Custom view whose onDraw rebuilds one triangle path from the current size on every draw and
 * fills it with a single paint; setTriangleColor swaps that paint's color and requests a redraw.
 */
package net.belvonix.zuhaobang.order.renew

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import net.belvonix.zuhaobang.R

/**
 * 填满视图的倒三角形（底边在上，尖角朝下）。
 */
class RenewPromoTriangleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.getColor(R.color.color_renew_promo_gray)
    }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // The reset is required because the path field is reused across draws; without it each
        // draw would append another triangle.
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width / 2f, height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }

    fun setTriangleColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }
}
