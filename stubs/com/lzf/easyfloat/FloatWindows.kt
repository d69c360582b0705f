/*
 * Stand-in for EasyFloat (com.lzf.easyfloat, not served): the float windows themselves. Each is a
 * system overlay (TYPE_APPLICATION_OVERLAY, so it needs the overlay permission) added through the
 * WindowManager, kept by its tag. A window can be dragged, goes to its side when a drag ends,
 * and hides while one of its filter activities is in front.
 */
package com.lzf.easyfloat

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern

/** The callbacks of one window, set by its Builder: createResult (created or not, and why), show,
 *  dismiss. */
class FloatCallbacks {
    internal var created: ((Boolean, String?, View?) -> Unit)? = null
    internal var shown: ((View) -> Unit)? = null
    internal var dismissed: (() -> Unit)? = null

    /**
     * Only createResult, show and dismiss can be set here. The public EasyFloat callback builder
     * also has hide, touchEvent, drag and dragEnd, so in this stub hiding a window or dragging it
     * calls no listener.
     */
    inner class Builder {
        fun createResult(action: (Boolean, String?, View?) -> Unit) {
            created = action
        }

        fun show(action: (View) -> Unit) {
            shown = action
        }

        fun dismiss(action: () -> Unit) {
            dismissed = action
        }
    }
}

/** The options of one window, set by a builder. */
class FloatConfig internal constructor() {
    var tag: String? = null
    var layout: View? = null
    var matchWidth = false
    var matchHeight = false
    var dragEnable = true
    var sidePattern = SidePattern.DEFAULT
    var showPattern = ShowPattern.ALL_TIME
    var hasEditText = false
    var x = 0
    var y = 0
    var animator: ((View) -> Animator?)? = null
    val filters = mutableSetOf<Class<*>>()
    val callbacks = FloatCallbacks()
}

internal object FloatWindows {
    private const val DEFAULT_TAG = "default"
    private val windows = LinkedHashMap<String, FloatWindow>()
    private var watching = false
    private var front: Activity? = null

    fun key(tag: String?) = tag ?: DEFAULT_TAG

    operator fun get(tag: String?): FloatWindow? = windows[key(tag)]

    fun create(context: Context, config: FloatConfig) {
        val tag = key(config.tag)
        val layout = config.layout
        val refusal = when {
            layout == null -> "no layout"
            windows.containsKey(tag) -> "a float window tagged $tag exists"
            // Without the overlay permission, this stub refuses at once and reports it through
            // createResult. For a system window, EasyFloat instead asks the user for the
            // permission and creates the window once it is granted.
            !Settings.canDrawOverlays(context) -> "no overlay permission"
            else -> null
        }
        if (refusal != null || layout == null) {
            config.callbacks.created?.invoke(false, refusal, null)
            return
        }
        watchActivities(context)
        val window = FloatWindow(context.applicationContext ?: context, layout, config)
        windows[tag] = window
        window.attach()
        config.callbacks.created?.invoke(true, null, layout)
    }

    fun dismiss(tag: String?) {
        windows.remove(key(tag))?.detach()
    }

    private fun watchActivities(context: Context) {
        val app = context.applicationContext as? Application ?: return
        if (watching) return
        watching = true
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                front = activity
                windows.values.toList().forEach { it.setFiltered(activity.javaClass in it.config.filters) }
            }

            /** Stopped while still the last resumed one: the app went to the background, where no
             *  filter activity is in front. */
            override fun onActivityStopped(activity: Activity) {
                if (activity !== front) return
                front = null
                windows.values.toList().forEach { it.setFiltered(false) }
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}

/** One float window: its layout inside a frame that the user can drag. */
@SuppressLint("ViewConstructor")
internal class FloatWindow(
    context: Context,
    val layout: View,
    val config: FloatConfig
) : FrameLayout(context) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val params = WindowManager.LayoutParams().apply {
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        format = PixelFormat.RGBA_8888
        gravity = Gravity.START or Gravity.TOP
        flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                (if (config.hasEditText) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        width = if (config.matchWidth) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
        height = if (config.matchHeight) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
        x = config.x
        y = config.y
    }
    private var added = false
    private var userHidden = false
    private var filtered = false
    private var downX = 0f
    private var downY = 0f
    private var startX = 0
    private var startY = 0
    private var dragging = false

    val isShowing: Boolean get() = added && visibility == View.VISIBLE

    fun attach() {
        (layout.parent as? ViewGroup)?.removeView(layout)
        addView(layout, LayoutParams(
            if (config.matchWidth) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
            if (config.matchHeight) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT))
        windowManager.addView(this, params)
        added = true
        config.animator?.invoke(layout)?.start()
        config.callbacks.shown?.invoke(layout)
    }

    fun detach() {
        if (added) windowManager.removeViewImmediate(this)
        added = false
        config.callbacks.dismissed?.invoke()
    }

    fun setHidden(hidden: Boolean) {
        userHidden = hidden
        applyVisibility()
    }

    fun setFiltered(filtered: Boolean) {
        this.filtered = filtered
        applyVisibility()
    }

    fun clearFilters() {
        config.filters.clear()
        setFiltered(false)
    }

    fun addFilters(classes: Array<out Class<*>>) {
        config.filters.addAll(classes)
    }

    /** Moves or resizes the window; -1 keeps a value. */
    fun update(x: Int, y: Int, width: Int, height: Int) {
        if (!added) return
        if (x != -1) params.x = x
        if (y != -1) params.y = y
        if (width != -1) params.width = width
        if (height != -1) params.height = height
        windowManager.updateViewLayout(this, params)
    }

    /** Puts the window back inside the screen, as it is now (e.g. after a rotation). */
    fun fitScreen() {
        if (!added) return
        clamp()
        windowManager.updateViewLayout(this, params)
    }

    private fun applyVisibility() {
        val show = !userHidden && !filtered
        val was = visibility == View.VISIBLE
        visibility = if (show) View.VISIBLE else View.GONE
        if (show && !was) config.callbacks.shown?.invoke(layout)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!config.dragEnable) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(event)
            MotionEvent.ACTION_MOVE -> if (!dragging && moved(event)) dragging = true
        }
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!config.dragEnable) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(event)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && moved(event)) dragging = true
                if (dragging && added) {
                    params.x = startX + (event.rawX - downX).toInt()
                    params.y = startY + (event.rawY - downY).toInt()
                    clamp()
                    windowManager.updateViewLayout(this, params)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging && added) toSide()
                dragging = false
            }
        }
        return true
    }

    private fun startDrag(event: MotionEvent) {
        downX = event.rawX
        downY = event.rawY
        startX = params.x
        startY = params.y
        dragging = false
    }

    private fun moved(event: MotionEvent) =
        Math.abs(event.rawX - downX) > touchSlop || Math.abs(event.rawY - downY) > touchSlop

    private fun toSide() {
        val screenWidth = resources.displayMetrics.widthPixels
        when (config.sidePattern) {
            SidePattern.DEFAULT -> return
            SidePattern.RESULT_LEFT -> params.x = 0
            SidePattern.RESULT_HORIZONTAL ->
                params.x = if (params.x + width / 2 < screenWidth / 2) 0 else screenWidth - width
        }
        windowManager.updateViewLayout(this, params)
    }

    private fun clamp() {
        val metrics = resources.displayMetrics
        params.x = params.x.coerceIn(0, Math.max(0, metrics.widthPixels - width))
        params.y = params.y.coerceIn(0, Math.max(0, metrics.heightPixels - height))
    }
}
