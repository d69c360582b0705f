/*
 * Builds AndroidApp records for apps that have a launcher activity and matches them by
 * signing-certificate SHA-1. Each listing runs on the IO dispatcher and queries
 * ACTION_MAIN/CATEGORY_LAUNCHER activities. It then loads PackageInfo for each result and fills in
 * the label, version, APK size and a system check. The signed variants also call getPackageSign
 * for each package. getAllAppInfoBySigns filters the output of getAllInstallAppWithSign. The two
 * full listings catch exceptions and return an empty list, while getAppSignByPackageNames lets
 * them reach the caller.
 */
package net.belvonix.zuhaobang.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.bean.AndroidApp

object SafeUtils {
    /**
     * Lists every launcher app, system apps included, with signatures, then keeps entries whose s
     * value is in signs; a null in signs matches entries whose s is null.
     */
    suspend fun getAllAppInfoBySigns(context: Context, signs: List<String?>): List<AndroidApp> {
        return getAllInstallAppWithSign(context, true).filter {
            signs.contains(it.s)
        }
    }

    fun getAppSign(packageManager: PackageManager, packageName: String): String {
        // Delegates to getPackageSign, so the package manager argument does not take part in the
        // lookup.
        return getPackageSign(packageName) ?: ""
    }

    fun getPackageSign(packageName: String?): String {
        // Takes only the first SHA-1 signature and normalises it by stripping colons and
        // lowercasing, so "AB:CD:EF" becomes "abcdef"; it returns an empty string if there is
        // none.
        try {
            val apkSign =
                AppUtils.getAppSignaturesSHA1(packageName).getOrNull(0)
            return apkSign?.replace(":", "")?.lowercase() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun checkSystemApp(packageInfo: PackageInfo): Boolean {
        val flags = packageInfo.applicationInfo.flags
        var isSystem = false
        // FLAG_SYSTEM is bit 0, so the masked value equals 1 exactly when it is set.
        if (flags and ApplicationInfo.FLAG_SYSTEM == 1) { // 对应系统应用
            isSystem = true
        } else if (flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0) { // 包含更新的系统应用
            isSystem = true
        }
        return isSystem
    }

    suspend fun getAllInstallApp(context: Context, containSystem: Boolean): List<AndroidApp> =
        withContext(Dispatchers.IO) {
            try {
                val startTime = System.currentTimeMillis()
                val packageManager = context.packageManager
                //获取手机内所有应用
                val intent = Intent(Intent.ACTION_MAIN, null).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
                // MATCH_ALL widens the query beyond default matches, and every resolved activity
                // becomes one entry, so a package with several launcher activities appears several
                // times.
                val resolveInfos = packageManager.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_ALL
                )
                val appList = resolveInfos.map { resolveInfo ->
                    val activityInfo = resolveInfo.activityInfo
                    val packageName = activityInfo.packageName
                    // A package that vanishes between the query and this call throws, and the
                    // outer catch then returns an empty list for the whole call.
                    val packageInfo = packageManager.getPackageInfo(packageName, 0)
                    val appName = resolveInfo.loadLabel(packageManager).toString()
                    val sourceDir = packageInfo.applicationInfo.sourceDir ?: ""
                    val appInfoFileSize = FileUtils.getLength(sourceDir)

                    val versionName = packageInfo.versionName
                    val isSystem = checkSystemApp(packageInfo)
                    AndroidApp(
                        appName,
                        packageName,
                        versionName,
                        null,
                        isSystem,
                        appInfoFileSize
                    )
                }.let { appList ->
                    if (!containSystem) {
                        // Entries whose i is null or false are kept; only an explicit true is
                        // dropped.
                        appList.filter { it.i != true }
                    } else {
                        appList
                    }
                }
                val endTime = System.currentTimeMillis()
                "getAllInstallApp containSystem:${containSystem} time: ${endTime - startTime}}"
                return@withContext appList
            } catch (exception: Exception) {
            }
            // Reached only after an exception, so callers cannot tell a failure from a device with
            // no matching apps.
            return@withContext arrayListOf()
        }

    suspend fun getAllInstallAppWithSign(
        context: Context,
        containSystem: Boolean
    ): List<AndroidApp> = withContext(Dispatchers.IO) {
        // Mirrors getAllInstallApp but adds a signature lookup per entry, which makes it the
        // slower of the two.
        try {
            val startTime = System.currentTimeMillis()
            val packageManager = context.packageManager
            //获取手机内所有应用
            val intent = Intent(Intent.ACTION_MAIN, null).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
            val resolveInfos = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_ALL
            )
            val appList = resolveInfos.map { resolveInfo ->

                val packageName = resolveInfo.activityInfo.packageName
                val packageInfo = packageManager.getPackageInfo(packageName, 0)

                val appName = resolveInfo.loadLabel(packageManager).toString()
                val sourceDir = packageInfo.applicationInfo.sourceDir ?: ""
                val fileSize = FileUtils.getLength(sourceDir)

                val versionName = packageInfo.versionName
                val isSystem = checkSystemApp(packageInfo)
                // Yields an empty string when the package has no readable signature, so such apps
                // match only an empty string in a caller's sign list.
                val sign = getAppSign(packageManager, packageName)
                AndroidApp(
                    appName,
                    packageName,
                    versionName,
                    sign,
                    isSystem,
                    fileSize
                )
            }.let { appList ->
                if (!containSystem) {
                    appList.filter { it.i != true }
                } else {
                    appList
                }
            }

            val endTime = System.currentTimeMillis()
            "getAllInstallAppSign containSystem:${containSystem} time: ${endTime - startTime}}"
            return@withContext appList
        } catch (exception: Exception) {
        }
        // Any exception during listing or signing discards all results.
        return@withContext arrayListOf()
    }

    suspend fun getAppSignByPackageNames(
        context: Context,
        packageNames: List<String>
    ): List<AndroidApp> =
        withContext(Dispatchers.IO) {
            // Unlike the full listings, this has no catch, so a failing package lookup propagates
            // to the caller.
            val startTime = System.currentTimeMillis()
            val packageManager = context.packageManager
            //获取手机内所有应用
            val intent = Intent(Intent.ACTION_MAIN, null).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
            val resolveInfos = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_ALL
            ).filter {
                // Filtering happens before any PackageInfo is loaded, so only the requested
                // packages cost lookups. Names without a launcher activity are simply absent, and
                // the result follows query order, not packageNames order.
                packageNames.contains(it.activityInfo.packageName)
            }
            val appList = resolveInfos.map { resolveInfo ->

                val packageName = resolveInfo.activityInfo.packageName
                val packageInfo = packageManager.getPackageInfo(packageName, 0)

                val appName = resolveInfo.loadLabel(packageManager).toString()
                val sourceDir = packageInfo.applicationInfo.sourceDir ?: ""
                val fileSize = FileUtils.getLength(sourceDir)
                val versionName = packageInfo.versionName

                val sign = getAppSign(packageManager, packageName)
                val isSystem = checkSystemApp(packageInfo)
                AndroidApp(
                    appName,
                    packageName,
                    versionName,
                    sign,
                    isSystem,
                    fileSize
                )
            }
            val endTime = System.currentTimeMillis()
            "getAllAppInfoByPackageNames  time: ${endTime - startTime}}"
            return@withContext appList
        }
}
