package net.belvonix.zuhaobang.order.floatwindow

import android.view.View
import android.widget.TextView
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import floatwindow.FloatWindowManager
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.R

/**
 * 订单剩余时间提示：屏幕顶部居中的悬浮条（显示在其他 App 之上），带关闭按钮。
 */
object FloatOrderRemainTip {

    private const val TAG = "FloatOrderRemainTip"

    enum class Kind(val minutes: Int) { MIN_20(20), MIN_5(5) }

    fun show(kind: Kind) {
        val context = MainApplication.appContext ?: return
        // 同时只显示一条
        dismiss()
        val view = View.inflate(context, R.layout.float_order_remain_tip, null)
        view.findViewById<TextView>(R.id.tv_float_order_remain_text).text = "订单剩余${kind.minutes}分钟，请留意游戏时长"
        view.findViewById<View>(R.id.iv_float_order_remain_close).setOnClickListener { dismiss() }
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val metrics = context.resources.displayMetrics
        val x = maxOf(0, (metrics.widthPixels - view.measuredWidth) / 2)
        EasyFloat.with(context)
            .setLayout(view)
            .setTag(TAG)
            .setShowPattern(ShowPattern.ALL_TIME)
            .setDragEnable(false)
            .setLocation(x, (24 * metrics.density).toInt())
            .show()
    }

    fun dismiss() {
        FloatWindowManager.dismiss(TAG)
    }
}
