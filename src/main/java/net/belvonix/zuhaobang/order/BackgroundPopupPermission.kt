/*
 * Sends the user to a settings screen where this app can be allowed to open windows from the
 * background, and supplies matching step-by-step guide text. openBackgroundPopupSettings picks a
 * vendor screen by brand; if no brand matches or the vendor launch throws, it opens the overlay
 * permission page, and if that throws too, the app details page. Every launch goes through
 * startIntentWithFlags, so the Context may be an Activity or not. getGuideMessage picks its text
 * by a different brand lookup from the settings path, so the two can disagree. markGuideShown only
 * writes a flag in "startGameSP"; nothing in this object reads it.
 */
package net.belvonix.zuhaobang.order

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import net.belvonix.zuhaobang.util.DeviceUtil
import java.util.Locale

object BackgroundPopupPermission {

    // 判断是否为OPPO/一加/realme
    fun isOppo(): Boolean {
        // The brand is lowercased and matched by substring, so "OnePlus" becomes "oneplus" and
        // matches, and any brand that merely contains a keyword also counts.
        val brand = Build.BRAND.lowercase()
        return brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")
    }

    // 判断是否为VIVO/IQOO
    fun isVivo(): Boolean {
        val brand = Build.BRAND.lowercase()
        return brand.contains("vivo") || brand.contains("iqoo")
    }

    // 已覆盖的常见厂商集合
    private val oemBrands = setOf(
        "xiaomi", "redmi",
        "oppo", "oneplus", "realme",
        "vivo", "iqoo",
        "huawei", "honor"
    )

    // 判断是否为小米/红米
    fun isXiaomi(): Boolean {
        val brand = Build.BRAND.lowercase()
        return brand.contains("xiaomi") || brand.contains("redmi")
    }

    // 判断是否为华为/荣耀
    fun isHuawei(): Boolean {
        val brand = Build.BRAND.lowercase()
        return brand.contains("huawei") || brand.contains("honor")
    }

    // 获取引导消息
    @JvmStatic
    fun getGuideMessage(): String {
        // Unlike the is* checks, this needs the whole lowercased brand to equal a set entry, so a
        // brand that only contains "xiaomi" gets the generic else text while the settings path
        // still treats it as Xiaomi.
        val brand = DeviceUtil.getBrand().lowercase(Locale.US)
        val appName = AppUtils.getAppName()

        return when {
            brand in setOf("xiaomi", "redmi") -> {
                "1. 点击「去设置」，进入应用详情\n" +
                        "2. 找到「其他权限」或「权限管理」\n" +
                        "3. 开启「后台弹出界面」\n\n" +
                        "开启后请重新点击「启动游戏」"
            }
            brand in setOf("oppo", "oneplus", "realme") -> {
                "1. 点击「去设置」，进入应用权限\n" +
                        "2. 找到「${appName}」\n" +
                        "3. 开启「后台弹窗」或「后台弹出界面」\n\n" +
                        "开启后请重新点击「启动游戏」"
            }
            brand in setOf("vivo", "iqoo") -> {
                "1. 点击「去设置」，进入权限管理\n" +
                        "2. 找到「${appName}」\n" +
                        "3. 开启「后台弹出界面」\n\n" +
                        "开启后请重新点击「启动游戏」"
            }
            brand in setOf("huawei", "honor") -> {
                "1. 点击「去设置」，进入应用信息\n" +
                        "2. 查看「权限」「电池」「启动管理」等\n" +
                        "3. 允许关联启动 / 手动管理（尽量全部允许）\n\n" +
                        "开启后请重新点击「启动游戏」"
            }
            else -> {
                "1. 点击「去设置」，进入应用详情\n" +
                        "2. 在权限中找到「后台弹窗」或「后台弹出界面」并开启\n\n" +
                        "开启后请重新点击「启动游戏」"
            }
        }
    }

    // 跳转到后台弹窗权限设置
    @JvmStatic
    fun openBackgroundPopupSettings(context: Context) {
        // The first matching check wins, so a brand containing both "honor" and "oppo" goes to the
        // Huawei screen. Each vendor helper returns true whenever its startActivity call did not
        // throw.
        val success = when {
            isXiaomi() -> openXiaomiPermission(context)
            isHuawei() -> openHuaweiPermission(context)
            isOppo() -> openOppoPermission(context)
            isVivo() -> openVivoPermission(context)
            else -> false // 使用 false 以进入兜底跳转
        }
        // Only reached when no vendor helper launched a screen; the overlay page then acts as the
        // common fallback.
        if (!success) {
            openOverlaySettings(context)
        }
    }

    // 华为权限设置
    private fun openHuaweiPermission(context: Context): Boolean {
        // 先兜底到应用详情
        if (openAppDetails(context)) return true
        // The Huawei AccessActivity is tried only when the app details launch threw, because a
        // successful details launch has already returned true.
        return try {
            val intent = Intent().apply {
                component = ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.permission.AccessActivity"
                )
                putExtra("packageName", context.packageName)
            }
            startIntentWithFlags(context, intent)
            true
        } catch (e: Exception) {
            // Any exception, such as ActivityNotFoundException when that component is not
            // installed, gives false, which sends the caller to the overlay settings fallback.
            false
        }
    }

    // 兜底：打开应用详情页
    private fun openAppDetails(context: Context): Boolean {
        return try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The "package:" URI names which app's page the system opens.
                data = Uri.parse("package:${context.packageName}")
            }
            startIntentWithFlags(context, intent)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // 小米权限设置
    private fun openXiaomiPermission(context: Context): Boolean {
        return try {
            // Both an action and an explicit component are set; the explicit component decides
            // which activity is started.
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"
                )
                putExtra("extra_pkgname", context.packageName)
            }
            startIntentWithFlags(context, intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    // OPPO/一加/realme权限设置
    private fun openOppoPermission(context: Context): Boolean {
        return try {
            val intent = Intent().apply {
                component =
                    ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity")
                putExtra("packageName", context.packageName)
            }
            startIntentWithFlags(context, intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    // VIVO/IQOO权限设置
    private fun openVivoPermission(context: Context): Boolean {
        return try {
            val intent = Intent().apply {
                component =
                    ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
                putExtra("packagename", context.packageName)
            }
            startIntentWithFlags(context, intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    // 标记已显示过引导弹窗
    @JvmStatic
    fun markGuideShown(context: Context) {
        // applicationContext lets any Context be passed, and apply() writes the flag
        // asynchronously without returning a result.
        context.applicationContext.getSharedPreferences("startGameSP", Context.MODE_PRIVATE).edit()
            .putBoolean("hasShownBackgroundPopupGuide", true).apply()
    }

    @JvmStatic
    fun tryOpenBackgroundPopupSettings(context: Context) {
        // If anything escapes the launch chain, the user gets a long toast telling them to enable
        // the permission by hand, named with the app's label.
        try {
            openBackgroundPopupSettings(context)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong("请手动前往设置-应用管理，找到「${AppUtils.getAppName()}」开启后台弹窗权限")
        }
    }

    // 兜底：打开悬浮窗权限页
    private fun openOverlaySettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).apply {
                data = Uri.parse("package:${context.packageName}")
            }
            startIntentWithFlags(context, intent)
        } catch (e: Exception) {
            // The result of the final openAppDetails attempt is ignored; if it also fails, no
            // screen opens and only stack traces are printed.
            e.printStackTrace()
            // 最后的兜底：应用详情
            openAppDetails(context)
        }
    }

    // 为Intent安全地添加NEW_TASK标志（若从Activity启动则不添加）
    private fun startIntentWithFlags(context: Context, intent: Intent) {
        // Starting an activity from a non-Activity Context such as a Service or the Application
        // needs FLAG_ACTIVITY_NEW_TASK; from an Activity the screen joins that Activity's task.
        // The flag is added to the passed Intent itself.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
