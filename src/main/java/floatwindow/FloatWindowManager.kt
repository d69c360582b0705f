package floatwindow

import android.view.View
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern

/**
 * 悬浮窗工具：按 tag 查找、更新、隐藏、移除 EasyFloat 悬浮窗。
 */
object FloatWindowManager {

    fun isShowing(tag: String): Boolean = EasyFloat.isShow(tag)

    /** 悬浮窗的布局视图；没有该窗口时为 null。 */
    fun getView(tag: String): View? = EasyFloat.getFloatView(tag)

    fun findWindow(tag: String): View? = getView(tag)

    fun hideWindow(tag: String) = EasyFloat.hide(tag)

    /** 移除悬浮窗；force 时不播放退出动画。 */
    fun removeWindow(tag: String, force: Boolean = false) = EasyFloat.dismiss(tag, force)

    fun dismiss(tag: String) = removeWindow(tag)

    fun dismissWindow(tag: String) = removeWindow(tag)

    fun removeView(tag: String) = removeWindow(tag)

    /** 修改窗口宽高（px，-2 为包裹内容），不传的保持不变。 */
    fun update(tag: String, width: Int = -1, height: Int = -1) = EasyFloat.updateFloat(tag, width = width, height = height)

    /** 按当前参数重新布局窗口。 */
    fun refresh(tag: String) = EasyFloat.updateFloat(tag)

    /** 改变拖动结束后的吸附方式；贴左时立即移到左边缘。 */
    fun setSidePattern(pattern: SidePattern, tag: String) {
        val config = EasyFloat.getConfig(tag) ?: return
        config.sidePattern = pattern
        if (pattern == SidePattern.RESULT_LEFT) EasyFloat.updateFloat(tag, x = 0)
    }
}
