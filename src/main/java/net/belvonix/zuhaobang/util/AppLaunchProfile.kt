/*
 * Holds which user profile a package can be launched under, with a display label.
 */
package net.belvonix.zuhaobang.util

import android.os.UserHandle

    data class AppLaunchProfile(
        val user: UserHandle,
        val label: String,
        val packageName: String
    )
