package app.overlay

import android.content.Context
import provider.NavBarHeightProvider

class DefaultNavBarHeightProvider : NavBarHeightProvider {
    /**
     * Returns the height of the content area below the inset bars, not the navigation bar's own
     * height.
     */
    override fun getNavigationBarHeight(context: Context): Int = DisplayInsets.getContentHeight(context)
}
