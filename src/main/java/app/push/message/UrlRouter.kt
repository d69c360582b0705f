package app.push.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.api.CloudApi
import com.blankj.utilcode.util.ActivityUtils
import net.belvonix.zuhaobang.LoginActivity
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.WebActivity

/**
 * Opens the app's routes: "http(s)://..." in the in-app browser (server addresses mapped by
 * [CloudApi.mapUrl]), and
 * "appscheme://<host>/<action>?..." with the actions
 * - requestPermission?value=<permission>: the system page where the user grants it,
 * - web?url=<address>[&title=<title>]: the in-app browser,
 * - login: the login screen.
 * The answer is "1" when the route was opened, "0" when it is not one of these.
 */
object UrlRouter {
    const val SCHEME = "appscheme"

    /** From outside an activity (push, links, dialogs): the screen opens in a new task. */
    @JvmStatic
    fun openRoute(uri: String): String = openRouteWithFlag(uri, true)

    @JvmStatic
    fun openRouteWithFlag(uri: String?, newTask: Boolean): String {
        val link = uri?.trim() ?: return "0"
        val route = Uri.parse(link)
        val intent = when (route.scheme) {
            "http", "https" -> webIntent(link, null)
            SCHEME -> when (route.path?.trim('/')) {
                "requestPermission" -> permissionIntent(route.getQueryParameter("value"))
                "web" -> route.getQueryParameter("url")?.let { webIntent(it, route.getQueryParameter("title")) }
                "login" -> Intent().setClass(MainApplication.appContext, LoginActivity::class.java)
                else -> null
            }
            else -> null
        } ?: return "0"
        val top: Activity? = ActivityUtils.getTopActivity()
        val context: Context = if (newTask || top == null) MainApplication.appContext else top
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            "1"
        } catch (e: Exception) {
            "0"
        }
    }

    private fun webIntent(url: String, title: String?): Intent =
        Intent(MainApplication.appContext, WebActivity::class.java)
            .putExtra("url", CloudApi.mapUrl(url))
            .putExtra("title", title)

    private fun permissionIntent(permission: String?): Intent? {
        val packageName = MainApplication.appContext.packageName
        return when (permission) {
            null, "" -> null
            "android.permission.POST_NOTIFICATIONS" ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                } else {
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
                }
            "android.permission.SYSTEM_ALERT_WINDOW" ->
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            else -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        }
    }
}
