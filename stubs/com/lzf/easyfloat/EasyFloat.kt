/*
 * Stand-in for EasyFloat (com.lzf.easyfloat, not served): shows a view as a float window (see
 * FloatWindows). with(context) starts a window's builder; by tag: dismiss removes the window,
 * isShow, getFloatView, hide and show, updateFloat (position and size, -1 keeps a value; with
 * none given it fits the window back inside the screen), clearFilters and filterActivities (the
 * activities in front of which it hides) and getConfig.
 */
package com.lzf.easyfloat

import android.animation.Animator
import android.content.Context
import android.view.View
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern

class EasyFloat {
    companion object {
        @JvmStatic
        fun with(context: Context): Builder = Builder(context)

        /** Removes the window; force: without an exit animation (the stand-in has none). */
        @JvmStatic
        @JvmOverloads
        fun dismiss(tag: String?, force: Boolean = false) = FloatWindows.dismiss(tag)

        @JvmStatic
        fun isShow(tag: String?): Boolean = FloatWindows[tag]?.isShowing == true

        @JvmStatic
        fun getFloatView(tag: String?): View? = FloatWindows[tag]?.layout

        @JvmStatic
        fun hide(tag: String?) {
            FloatWindows[tag]?.setHidden(true)
        }

        @JvmStatic
        fun show(tag: String?) {
            FloatWindows[tag]?.setHidden(false)
        }

        /** With no position or size given, fits the window back inside the screen. */
        @JvmStatic
        fun updateFloat(tag: String?, x: Int = -1, y: Int = -1, width: Int = -1, height: Int = -1) {
            if (x == -1 && y == -1 && width == -1 && height == -1) {
                FloatWindows[tag]?.fitScreen()
            } else {
                FloatWindows[tag]?.update(x, y, width, height)
            }
        }

        @JvmStatic
        fun clearFilters(tag: String?) {
            FloatWindows[tag]?.clearFilters()
        }

        @JvmStatic
        fun filterActivities(tag: String?, vararg clazz: Class<*>) {
            FloatWindows[tag]?.addFilters(clazz)
        }

        /** The window's options (its side pattern can change while it shows). */
        @JvmStatic
        fun getConfig(tag: String?): FloatConfig? = FloatWindows[tag]?.config
    }

    class Builder internal constructor(private val context: Context) {
        private val config = FloatConfig()

        fun setMatchParent(widthMatch: Boolean, heightMatch: Boolean) = apply {
            config.matchWidth = widthMatch
            config.matchHeight = heightMatch
        }

        fun setLayout(layout: View) = apply { config.layout = layout }

        /** Makes the animator played on the window's layout when it shows; null for none. */
        fun setAnimator(animator: ((View) -> Animator?)?) = apply { config.animator = animator }

        fun setDragEnable(enable: Boolean) = apply { config.dragEnable = enable }

        fun setShowPattern(pattern: ShowPattern) = apply { config.showPattern = pattern }

        fun setTag(tag: String?) = apply { config.tag = tag }

        fun setSidePattern(pattern: SidePattern) = apply { config.sidePattern = pattern }

        /** Whether the window takes the keyboard's focus. */
        fun hasEditText(hasEditText: Boolean) = apply { config.hasEditText = hasEditText }

        /** Start position in px. */
        fun setLocation(x: Int, y: Int) = apply {
            config.x = x
            config.y = y
        }

        /** The activities in front of which the window hides. */
        fun setFilter(vararg clazz: Class<*>) = apply { config.filters.addAll(clazz) }

        fun registerCallback(builder: FloatCallbacks.Builder.() -> Unit) = apply {
            config.callbacks.Builder().builder()
        }

        fun show() = FloatWindows.create(context, config)
    }
}
