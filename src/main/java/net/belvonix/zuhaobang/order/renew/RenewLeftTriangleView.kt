package net.belvonix.zuhaobang.order.renew

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import net.belvonix.zuhaobang.R

/**
 * 填满视图的左向三角形（尖角朝左），侧边弹窗用它指向打开弹窗的那一行。
 */
class RenewLeftTriangleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // White, the colour of the popup card it sticks out of.
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.getColor(R.color.white)
    }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // Base on the right edge, tip at the middle of the left edge.
        path.reset()
        path.moveTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(0f, height / 2f)
        path.close()
        canvas.drawPath(path, paint)
    }
}
