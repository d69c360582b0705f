package app.overlay

import android.content.Context
import provider.NavBarHeightProvider

class DefaultNavBarHeightProvider : NavBarHeightProvider {
    /**
     * Returns the navigation bar's own height while the bar is shown, else 0.
     */
    override fun getNavigationBarHeight(context: Context): Int = DisplayInsets.getNavBarHeightIfShown(context)
}
