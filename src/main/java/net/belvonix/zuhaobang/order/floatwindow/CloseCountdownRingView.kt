/*
 * Draws a countdown ring whose visible share follows progress. CIRCLE mode draws it as a
 * gradient-shaded arc, and ROUNDED_RECT mode draws it as a dashed stroke over a pill-shaped path.
 * onSizeChanged and the mode setter both call updateGeometry, which caches the bounds, colors,
 * gradient and, for ROUNDED_RECT, the path and its length. onDraw only reads that cache.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import net.belvonix.zuhaobang.R

/** 关闭按钮倒计时渐变圆环 */
class CloseCountdownRingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    enum class Mode { CIRCLE, ROUNDED_RECT }

    /**
     * Out-of-range values are clamped, so 1.4 becomes 1 (full ring) and -0.2 becomes 0, which
     * draws nothing active.
     */
    var progress: Float = 1f
        set(value) { field = value.coerceIn(0f, 1f); invalidate() }

    var mode: Mode = Mode.CIRCLE
        set(value) { field = value; updateGeometry(); invalidate() }

    private val strokeWidth = resources.getDimension(R.dimen.dp_2)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CloseCountdownRingView.strokeWidth
        strokeCap = Paint.Cap.BUTT
        strokeJoin = Paint.Join.ROUND
    }

    private var sweepGradient: SweepGradient? = null
    private var activeColor = 0
    private var inactiveColor = 0
    private val ringBounds = RectF()
    private val ringPath = Path()
    private var ringLength = 0f
    private val pathMeasure = PathMeasure()

    private fun updateGeometry() {
        val w = width
        val h = height
        // Before layout the size is zero, so nothing is cached yet; onSizeChanged calls this again
        // once real dimensions arrive.
        if (w <= 0 || h <= 0) return
        // Insetting by half the stroke keeps the stroke fully inside the view instead of clipped
        // at its edges.
        val inset = strokeWidth / 2f
        ringBounds.set(inset, inset, w - inset, h - inset)
        activeColor = ContextCompat.getColor(context, R.color.privacyHighTextColor)
        inactiveColor = 0x66FFFFFF
        val active = activeColor and 0x00FFFFFF
        // The active color keeps its RGB with alpha replaced by 0x99, so the gradient fades at
        // 0.75 of the sweep and returns to full opacity at 1.
        val trans = active or 0x99000000.toInt()
        sweepGradient = SweepGradient(
            w / 2f, h / 2f,
            intArrayOf(activeColor, trans, activeColor),
            floatArrayOf(0f, 0.75f, 1f)
        )
        if (mode == Mode.ROUNDED_RECT) {
            // A radius of half the height makes both ends semicircles; the path is only built in
            // this mode.
            val r = ringBounds.height() / 2f
            ringPath.reset()
            ringPath.addRoundRect(ringBounds, r, r, Path.Direction.CCW)
            pathMeasure.setPath(ringPath, false)
            ringLength = pathMeasure.length
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (mode) {
            Mode.CIRCLE -> {
                if (progress <= 0f) return
                paint.shader = sweepGradient
                paint.pathEffect = null
                canvas.save()
                // Rotating -90° starts the arc at the top; the negative sweep runs
                // counterclockwise, so progress 0.25 sweeps -90°.
                canvas.rotate(-90f, width / 2f, height / 2f)
                canvas.drawArc(ringBounds, 0f, -360f * progress, false, paint)
                canvas.restore()
            }
            Mode.ROUNDED_RECT -> {
                // The length stays zero until rounded-rect geometry has been built, which prevents
                // drawing an empty path.
                if (ringLength <= 0f) return
                paint.shader = null
                paint.color = inactiveColor
                paint.pathEffect = null
                canvas.drawPath(ringPath, paint)
                if (progress <= 0f) return
                paint.color = activeColor
                // One dash of progress*length followed by a full-length gap: with length 200 and
                // progress 0.4, 80 units are drawn from the path start and the rest stays hidden.
                paint.pathEffect = DashPathEffect(floatArrayOf(progress * ringLength, ringLength), 0f)
                canvas.drawPath(ringPath, paint)
                paint.pathEffect = null
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGeometry()
    }
}
