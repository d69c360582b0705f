/*
 * Finds the user profiles on the device where a package has a launcher activity, and labels the
 * current user apart from the other profiles. Each profile from UserManager is checked through
 * LauncherApps. A failure inside one profile counts as that profile lacking the app, and a failure
 * anywhere else gives an empty list. hasMultipleProfiles counts the result of getLaunchProfiles.
 */
package net.belvonix.zuhaobang.util

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.Process
import android.os.UserManager

object LaunchProfileUtils {

    /**
     * 获取应用的所有启动配置
     * @param context 上下文
     * @param packageName 目标包名
     * @return 启动配置列表
     */
    fun getLaunchProfiles(context: Context, packageName: String): List<AppLaunchProfile> {
        return try {
            val launcherApps = context.getSystemService(LauncherApps::class.java) ?: return emptyList()
            val userManager = context.getSystemService(UserManager::class.java) ?: return emptyList()
            val profiles = mutableListOf<AppLaunchProfile>()

            // The userProfiles list includes the calling user as well as the other profiles
            // visible to it.
            for (user in userManager.userProfiles) {
                // 检查该用户下该应用的 Activity 是否存在
                val activities: List<LauncherActivityInfo> = try {
                    // An exception for one profile is treated as the app having no activities
                    // there, so the remaining profiles are still checked.
                    launcherApps.getActivityList(packageName, user)
                } catch (e: Exception) {
                    emptyList()
                }
                if (activities.isNotEmpty()) {
                    // Any profile other than the calling user is told apart only by its UserHandle
                    // hash code in the label.
                    val label = if (user == Process.myUserHandle()) "主应用" else "分身 / 其他用户 (${user.hashCode()})"
                    profiles.add(AppLaunchProfile(user, label, packageName))
                }
            }
            profiles
        } catch (e: Exception) {
            // Any exception outside the per-profile lookup discards the partial results and
            // returns an empty list.
            arrayListOf()
        }
    }

    /**
     * 检查应用是否有多个启动配置
     */
    fun hasMultipleProfiles(context: Context, packageName: String): Boolean {
        // This is true only when the package has a launcher activity in at least two profiles.
        return getLaunchProfiles(context, packageName).size > 1
    }
}
