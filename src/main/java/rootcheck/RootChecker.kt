package rootcheck

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

/** Tells whether the device is rooted: a su binary, a root manager app, or a test-keys build. */
class RootChecker(private val context: Context) {

    fun isRooted(): Boolean {
        return Build.TAGS?.contains("test-keys") == true || hasSuBinary() || hasRootManager()
    }

    private fun hasSuBinary(): Boolean {
        return SU_PATHS.any { File(it, "su").exists() }
    }

    private fun hasRootManager(): Boolean {
        return ROOT_PACKAGES.any {
            try {
                context.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    companion object {
        private val SU_PATHS = listOf(
            "/system/bin", "/system/xbin", "/sbin", "/system/sd/xbin", "/data/local/xbin",
            "/data/local/bin", "/data/local", "/su/bin"
        )
        private val ROOT_PACKAGES = listOf(
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "me.weishu.kernelsu"
        )
    }
}
