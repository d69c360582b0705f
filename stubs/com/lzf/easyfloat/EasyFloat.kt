/*
 * Stand-in for EasyFloat (com.lzf.easyfloat, not served): shows a view as a float window (see
 * FloatWindows). with(context) starts a window's builder; dismiss(tag) removes the window.
 */
package com.lzf.easyfloat

import android.animation.Animator
import android.content.Context
import android.view.View
import com.lzf.easyfloat.enums.ShowPattern

class EasyFloat {
    companion object {
        @JvmStatic
        fun with(context: Context): Builder = Builder(context)

        @JvmStatic
        fun dismiss(tag: String?) = FloatWindows.dismiss(tag)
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

        fun show() = FloatWindows.create(context, config)
    }
}
