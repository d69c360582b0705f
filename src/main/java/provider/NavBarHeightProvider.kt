package provider

import android.content.Context

/** Tells the height that a window must leave for the navigation bar. */
interface NavBarHeightProvider {
    fun getNavigationBarHeight(context: Context): Int
}
