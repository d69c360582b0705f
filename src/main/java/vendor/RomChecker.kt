package vendor

import android.os.Build

/** Which vendor system this is, as far as it changes how the navigation bar is set. */
object RomChecker {
    private val maker: String get() = (Build.MANUFACTURER ?: "").lowercase()

    /** Huawei and Honor can minimize the bar ("navigationbar_is_min"). */
    fun supportsNavBarMinimize(): Boolean = maker == "huawei" || maker == "honor"

    /** Xiaomi's full-screen gestures replace the bar ("force_fsg_nav_bar"). */
    fun supportsForceFsgNavBar(): Boolean = maker == "xiaomi"

    /** vivo and OPPO switch to gestures with "navigation_gesture_on". */
    fun supportsNavigationGesture(): Boolean =
        maker == "vivo" || maker == "oppo" || maker == "realme" || maker == "oneplus"
}
