/*
 * Stand-in for EasyFloat (com.lzf.easyfloat, not served) under the shrunk names the app calls it
 * by. r(context) starts a window's builder (a_3); by tag: l = is it showing, i = its layout view,
 * j and k hide it, n shows it again, q fits it back inside the screen, c clears its activity
 * filters, f adds some, d and e dismiss it.
 */
package s6

import android.animation.Animator
import android.content.Context
import android.view.View
import com.lzf.easyfloat.FloatCallbacks
import com.lzf.easyfloat.FloatConfig
import com.lzf.easyfloat.FloatWindows
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern

object a_2 {
    fun r(context: Context): a_3 = a_3(context)

    fun l(tag: String?): Boolean = FloatWindows[tag]?.isShowing == true

    fun i(tag: String?): View? = FloatWindows[tag]?.layout

    fun j(tag: String?) {
        FloatWindows[tag]?.setHidden(true)
    }

    fun k(tag: String?) {
        FloatWindows[tag]?.setHidden(true)
    }

    fun n(tag: String?) {
        FloatWindows[tag]?.setHidden(false)
    }

    fun q(tag: String?) {
        FloatWindows[tag]?.fitScreen()
    }

    fun c(tag: String?) {
        FloatWindows[tag]?.clearFilters()
    }

    fun f(tag: String?, vararg activities: Class<*>) {
        FloatWindows[tag]?.addFilters(activities)
    }

    /** Dismisses the window; force: at once (the stand-in always does). */
    fun d(tag: String?, force: Boolean = false) = FloatWindows.dismiss(tag)

    fun e(tag: String?) = FloatWindows.dismiss(tag)

    /** The builder: o = match parent, k = layout, f = animator, g = drag, p = show pattern, r = tag,
     *  q = side pattern, h = has an edit text (the window takes the keyboard's focus), n = start
     *  position in px, i = filter activities, d = callbacks, s = show. */
    class a_3 internal constructor(private val context: Context) {
        private val config = FloatConfig()

        fun o(widthMatch: Boolean, heightMatch: Boolean) = apply {
            config.matchWidth = widthMatch
            config.matchHeight = heightMatch
        }

        fun k(layout: View) = apply { config.layout = layout }

        fun f(animator: ((View) -> Animator?)?) = apply { config.animator = animator }

        fun g(enable: Boolean) = apply { config.dragEnable = enable }

        fun p(pattern: ShowPattern) = apply { config.showPattern = pattern }

        fun r(tag: String?) = apply { config.tag = tag }

        fun q(pattern: SidePattern) = apply { config.sidePattern = pattern }

        fun h(hasEditText: Boolean) = apply { config.hasEditText = hasEditText }

        fun n(x: Int, y: Int) = apply {
            config.x = x
            config.y = y
        }

        fun i(vararg activities: Class<*>) = apply { config.filters.addAll(activities) }

        fun d(block: b_3.() -> Unit) = apply { b_3(config.callbacks).block() }

        fun s() = FloatWindows.create(context, config)
    }

    /** The callbacks: a = created (or not, and why), b = shown, c = dismissed. */
    class b_3 internal constructor(private val callbacks: FloatCallbacks) {
        fun a(action: (Boolean, String?, View?) -> Unit) {
            callbacks.created = action
        }

        fun b(action: (View) -> Unit) {
            callbacks.shown = action
        }

        fun c(action: (View) -> Unit) {
            callbacks.dismissed = action
        }
    }
}
