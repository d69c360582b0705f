/*
 * Base activity for full-screen overlays. onCreate hides the status bar and lets content extend
 * under display cutouts, each setContentView overload slides the content root in from the left,
 * and finish slides it back out before actually finishing. The finishing and enterAnimationStarted
 * flags keep the enter animation to one run and send a repeated finish straight to super.finish.
 * After exit, other live activities are forced to portrait, except overlays and the three excluded
 * activity types.
 */
package net.belvonix.zuhaobang.order

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 全屏 Activity 基类，自动处理：
 * 1. 沉浸式全屏（隐藏状态栏）
 * 2. 从屏幕左侧滑入的入场动画（setContentView 之后）
 * 3. 向左侧滑出的退场动画（finish），退场结束后将其他普通 Activity 设为竖屏
 *
 * 框架自动在 setContentView 后启动入场动画，finish 时自动播放退场动画。
 *
 * 如需关闭入场动画，可重写 [isSlideEnabled] 返回 false。
 * 需要不带动画地立即退出时，调用 [finishImmediately]。
 */
abstract class BaseSlideOverlayActivity : AppCompatActivity() {

    companion object {
        /**
         * Duration in milliseconds shared by the enter and exit translations.
         */
        private const val SLIDE_DURATION = 300L
    }

    /** 是否启用滑入动画，默认启用。子类可重写为 false 禁用。 */
    protected open val isSlideEnabled: Boolean = true

    /** 标记是否已进入退场流程，防止重复触发 */
    private var finishing = false
    /** 标记是否已启动入场动画，防止重复触发 */
    private var enterAnimationStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFullscreen()
    }

    /**
     * 各 setContentView 重载在设置布局后启动入场动画。
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        startEnterAnimation()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        startEnterAnimation()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        startEnterAnimation()
    }

    /** 设置全屏沉浸模式 */
    private fun setupFullscreen() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.statusBars())
        }
    }

    /**
     * 获取内容根视图：android.R.id.content 的第一个子视图，没有子视图时返回 content 本身。
     */
    private fun getContentRoot(): View {
        val contentParent: ViewGroup = findViewById(android.R.id.content)
        return contentParent.getChildAt(0) ?: contentParent
    }

    /** 为给定视图创建从左侧滑入的动画 */
    private fun slideInView(root: View) {
        val width = root.width.toFloat()
        // A root that has not been laid out has width 0, so it is simply shown without sliding.
        // With width 1080 it starts at translationX -1080 and moves to 0 over 300 ms.
        if (width <= 0f) {
            root.visibility = View.VISIBLE
            return
        }
        root.translationX = -width
        root.visibility = View.VISIBLE
        root.animate()
            .translationX(0f)
            .setDuration(SLIDE_DURATION)
            .start()
    }

    /** 启动从左侧滑入动画，在根视图 layout 完成后执行 */
    private fun startSlideIn() {
        val root = getContentRoot()
        // The root stays hidden until the posted runnable runs on a later main-thread turn,
        // normally after layout, so the content does not flash in place before the slide reads a
        // real width.
        root.visibility = View.INVISIBLE
        root.post { slideInView(root) }
    }

    /** 在 setContentView 之后由各重载调用，确保子类布局已就绪 */
    private fun startEnterAnimation() {
        // Without this guard, a subclass that calls setContentView twice would hide the root and
        // slide it in again.
        if (enterAnimationStarted) return
        enterAnimationStarted = true
        // Suppresses the system window transition so only the slide is visible; this also applies
        // when isSlideEnabled is false.
        overridePendingTransition(0, 0)
        if (isSlideEnabled) {
            startSlideIn()
        }
    }

    /** 将其他普通 Activity 设为竖屏 */
    private fun restoreOrientation() {
        try {
            val activities = com.blankj.utilcode.util.ActivityUtils.getActivityList()
            for (activity in activities) {
                // Skips this activity and any that are already finishing. Exceptions are printed
                // and swallowed, so a failure leaves the remaining activities unchanged.
                if (activity == this || activity.isFinishing) continue
                if (activity is BaseSlideOverlayActivity) continue
                if (activity is net.belvonix.zuhaobang.CloudGameV2Activity) continue
                if (activity is net.belvonix.zuhaobang.hmy.HmyActivity) continue
                if (activity is net.belvonix.zuhaobang.hsy.HsyActivity) continue
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 不带动画地立即结束 Activity */
    fun finishImmediately() {
        // Setting the flag first makes finish take its direct branch; any running slide is
        // cancelled so it cannot finish later.
        finishing = true
        try {
            getContentRoot().animate().cancel()
        } catch (_: Exception) {
        }
        finish()
    }

    override fun finish() {
        // 已在退场流程中，直接结束
        if (finishing) {
            // Reached from finishImmediately, or from a second finish call while the exit slide is
            // still running, which ends the activity at once.
            restoreOrientation()
            super.finish()
            overridePendingTransition(0, 0)
            return
        }

        finishing = true
        val root = getContentRoot()
        val width = root.width.toFloat()
        // Falls back to the screen width when the root has not been laid out. For example, width 0
        // on a 1080 px screen slides the root to -1080.
        val distance = if (width > 0f) width else resources.displayMetrics.widthPixels.toFloat()
        root.animate()
            .translationX(-distance)
            .setDuration(SLIDE_DURATION)
            .withEndAction {
                // The end action calls super.finish rather than finish, so the exit path is not
                // entered a second time.
                restoreOrientation()
                super.finish()
                overridePendingTransition(0, 0)
            }
            .start()
    }
}
