/*
 * Returns a context whose configuration has font scale 1, reusing the receiver unchanged when it
 * already is.
 */
package app.util

import android.content.Context
import android.content.res.Configuration

/**
 * 屏幕字体大小变化不影响
 */
fun Context.withDefaultFontScale(): Context {
    val configuration = Configuration(resources.configuration)
    if (configuration.fontScale == 1f) {
        return this
    }
    configuration.fontScale = 1f
    return createConfigurationContext(configuration)
}
