/*
 * Works out display size and status-bar and navigation-bar insets for placing a draggable overlay.
 * getOverlayMetrics is the entry point. On API 30 and up it reads the default display's window
 * metrics and insets, swapping width and height to match the rotation. On older APIs, or on any
 * exception, it falls back to createBasicMetrics, which builds the same record from the real
 * display size and resource dimensions. The navigation bar counts only when hasNavigationBar
 * passes a chain of checks.
 */
package app.overlay

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import android.view.Surface
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import vendor.RomChecker

object DisplayInsets {
    /**
     * All sizes are in pixels; content is the bounds minus the four navigation or cutout insets,
     * while the status bar fields are reported apart and not subtracted from content.
     */
    data class OverlayDragMetrics(
        val boundsWidth: Int,
        val boundsHeight: Int,
        val contentWidth: Int,
        val contentHeight: Int,
        val statusBarHeight: Int,
        val statusBarInsetLeft: Int,
        val statusBarInsetTop: Int,
        val insetLeft: Int,
        val insetTop: Int,
        val insetRight: Int,
        val insetBottom: Int,
        val isLandscape: Boolean,
    )

    /**
     * Puts the navigation bar on the right in landscape and at the bottom in portrait, and the
     * status bar on the left in landscape. For example, a 1080x2400 portrait screen with a 126 px
     * bar gives content 1080x2274 and insetBottom 126.
     */
    private fun createBasicMetrics(context: Context, landscape: Boolean): OverlayDragMetrics {
        val (screenWidth, screenHeight) = getRealDisplaySize(context)
        val navBarHeight = getNavBarHeightIfShown(context)
        val statusBarHeight = getStatusBarHeight(context)

        return if (landscape) {
            OverlayDragMetrics(
                boundsWidth = screenWidth,
                boundsHeight = screenHeight,
                contentWidth = screenWidth - navBarHeight,
                contentHeight = screenHeight,
                statusBarHeight = statusBarHeight,
                statusBarInsetLeft = statusBarHeight,
                statusBarInsetTop = 0,
                insetLeft = 0,
                insetTop = 0,
                insetRight = navBarHeight,
                insetBottom = 0,
                isLandscape = true,
            )
        } else {
            OverlayDragMetrics(
                boundsWidth = screenWidth,
                boundsHeight = screenHeight,
                contentWidth = screenWidth,
                contentHeight = screenHeight - navBarHeight,
                statusBarHeight = statusBarHeight,
                statusBarInsetLeft = 0,
                statusBarInsetTop = statusBarHeight,
                insetLeft = 0,
                insetTop = 0,
                insetRight = 0,
                insetBottom = navBarHeight,
                isLandscape = false,
            )
        }
    }

    /**
     * On API 30 and up the WindowManager comes from a context bound to the default display, so its
     * window metrics describe that display; a missing display or a failed lookup falls back to the
     * given context's WindowManager.
     */
    private fun getOverlayWindowManager(context: Context): WindowManager {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }

        return try {
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            if (display == null) {
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            } else {
                val displayContext = context.createDisplayContext(display)
                displayContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            }
        } catch (e: Throwable) {
            "overlayWindowManager fallback: $e"
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
    }

    /**
     * Gives the full size including system bars, in the current rotation.
     */
    private fun getRealDisplaySize(context: Context): Pair<Int, Int> {
        val displayMetrics = DisplayMetrics()
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        display.getRealMetrics(displayMetrics)
        return displayMetrics.widthPixels to displayMetrics.heightPixels
    }

    private fun hasOnScreenNavBar(context: Context): Boolean {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay

        val realDisplayMetrics = DisplayMetrics()
        display.getRealMetrics(realDisplayMetrics)
        val realHeight = realDisplayMetrics.heightPixels
        val realWidth = realDisplayMetrics.widthPixels

        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels

        // If the bar height plus the usable size is more than the real size, the gap is too small
        // to hold a separate bar. For example, 126 + 2300 > 2400 gives false. The bar takes the
        // height in portrait and the width in landscape, so that is the axis compared.
        val (usable, real) = if (realWidth > realHeight) displayWidth to realWidth else displayHeight to realHeight
        if (getNavigationBarHeight(context) + usable > real) {
            return false
        }
        // Otherwise the bar counts as present whenever the usable size is smaller than the real
        // size on either axis.
        return realWidth - displayWidth > 0 || realHeight - displayHeight > 0
    }

    /**
     * Each of these three reads a setting by name; an absent setting defaults to 0 and reads as
     * false.
     */
    private fun isForceFsgNavBar(context: Context): Boolean {
        return 0 != Settings.Global.getInt(context.contentResolver, "force_fsg_nav_bar", 0)
    }

    private fun isGestureNavEnabled(context: Context): Boolean {
        return Settings.Secure.getInt(context.contentResolver, "navigation_gesture_on", 0) != 0
    }

    private fun isNavBarMinimized(context: Context): Boolean {
        return 0 != Settings.Global.getInt(context.contentResolver, "navigationbar_is_min", 0)
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 24 dp at density
     * 2.75 gives 66.5, then 66.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    fun getNavBarHeightIfShown(context: Context): Int {
        return if (hasNavigationBar(context)) {
            getNavigationBarHeight(context)
        } else {
            0
        }
    }

    /**
     * Returns the configured size whether or not the bar is shown, and 0 when the resource is not
     * found; getNavBarHeightIfShown adds the visibility check.
     */
    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) {
            resources.getDimensionPixelSize(id)
        } else {
            0
        }
    }

    /**
     * Runs the whole getOverlayMetrics lookup on each call.
     */
    fun getContentHeight(context: Context): Int {
        return getOverlayMetrics(context).contentHeight
    }

    /**
     * Returns 0 when the status_bar_height resource is not found.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) {
            resources.getDimensionPixelSize(id)
        } else {
            0
        }
    }

    /**
     * Any one check can rule the bar out; each setting is read only when RomChecker reports that
     * feature, and otherwise the size comparison decides.
     */
    fun hasNavigationBar(context: Context): Boolean {
        if (getNavigationBarHeight(context) == 0) {
            return false
        }

        if (RomChecker.supportsNavBarMinimize() && isNavBarMinimized(context)) {
            return false
        }

        if (RomChecker.supportsForceFsgNavBar() && isForceFsgNavBar(context)) {
            return false
        }

        if (RomChecker.supportsNavigationGesture()) {
            if (isGestureNavEnabled(context)) {
                return false
            }
        }

        return hasOnScreenNavBar(context)
    }

    /**
     * Follows rotation, not aspect, so rotation 0 always reports false whatever the display's
     * shape; a missing display also gives false.
     */
    fun isLandscape(context: Context): Boolean {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY) ?: return false
        return when (display.rotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> true
            else -> false
        }
    }

    fun getOverlayMetrics(context: Context): OverlayDragMetrics {
        val appContext = context.applicationContext
        val landscape = isLandscape(appContext)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val overlayWm = getOverlayWindowManager(appContext)
                val metrics = overlayWm.currentWindowMetrics
                val bounds = metrics.bounds
                // Ignoring visibility makes a bar that is hidden at the moment still count as an
                // inset.
                val typeMask = WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                val overlayInsetsValue = metrics.windowInsets.getInsetsIgnoringVisibility(typeMask)
                val statusStripValue = metrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars())

                // Flooring at 1 keeps each reported size positive even for empty bounds.
                var overlayWidth = bounds.width().coerceAtLeast(1)
                val boundsH = bounds.height().coerceAtLeast(1)

                // Swap width and height when the bounds' orientation disagrees with the display rotation.
                val overlayHeight = if ((landscape && overlayWidth < boundsH) || (!landscape && overlayWidth > boundsH)) {
                    // For example, landscape with bounds 1080x2400 becomes width 2400 and height
                    // 1080.
                    val tmp = overlayWidth
                    overlayWidth = boundsH
                    tmp
                } else {
                    boundsH
                }

                val sbHeight = getStatusBarHeight(appContext)
                val statusInsetTop = statusStripValue.top.coerceAtLeast(0)
                val statusInsetLeft = statusStripValue.left.coerceAtLeast(0)
                // Taking the largest of the three also covers a status bar on the side in
                // landscape; for example, 66, 0 and 84 give 84.
                val topInset = maxOf(sbHeight, statusInsetTop, statusInsetLeft)

                return OverlayDragMetrics(
                    boundsWidth = overlayWidth,
                    boundsHeight = overlayHeight,
                    contentWidth = (overlayWidth - overlayInsetsValue.left - overlayInsetsValue.right).coerceAtLeast(1),
                    contentHeight = (overlayHeight - overlayInsetsValue.top - overlayInsetsValue.bottom).coerceAtLeast(1),
                    statusBarHeight = topInset,
                    statusBarInsetLeft = statusInsetLeft,
                    statusBarInsetTop = statusInsetTop,
                    insetLeft = overlayInsetsValue.left.coerceAtLeast(0),
                    insetTop = overlayInsetsValue.top.coerceAtLeast(0),
                    insetRight = overlayInsetsValue.right.coerceAtLeast(0),
                    insetBottom = overlayInsetsValue.bottom.coerceAtLeast(0),
                    isLandscape = landscape,
                )
            } catch (e: Exception) {
                "overlayMetrics failed: $e"
            }
        }

        // Reached on APIs below 30 and whenever the API 30 path throws.
        return createBasicMetrics(appContext, landscape)
    }

    /**
     * Gives the same value for any view, since only its application context is read.
     */
    fun getViewStatusBarHeight(view: View): Int {
        return getStatusBarHeight(view.context.applicationContext)
    }
}
