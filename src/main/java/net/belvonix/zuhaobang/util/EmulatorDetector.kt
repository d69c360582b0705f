/*
 * Reports whether the process looks like it is running on a Huawei or HarmonyOS device or inside a
 * container, using brand and manufacturer strings, Build.DISPLAY patterns, system properties read
 * by reflection, and keywords in /proc/self/cgroup. isRunningInVirtualEnv ORs the four checks and
 * stops at the first true one, so the cheap Build field checks run before the reflection and the
 * file read. isInContainer exposes only the cgroup check. No state is kept, and any exception in a
 * check counts as false.
 */
package net.belvonix.zuhaobang.util

import android.os.Build
import java.io.BufferedReader
import java.io.FileReader

object EmulatorDetector {

    // 华为设备检测（只针对华为机型）
    private fun isHuaweiDevice(): Boolean {
        // Lowercasing first makes the match case-insensitive, so "HUAWEI" and "Huawei" both match.
        return Build.BRAND.lowercase().contains("huawei") ||
               Build.MANUFACTURER.lowercase().contains("huawei")
    }

    // HarmonyOS Display 字段特征
    private fun isHarmonyDisplay(): Boolean {
        // These matches are case-sensitive; "System" counts only at the start, the other two
        // anywhere.
        return Build.DISPLAY.startsWith("System") ||
               Build.DISPLAY.contains("HarmonyOS") ||
               Build.DISPLAY.contains("Next")
    }

    // HarmonyOS 系统属性检测
    private fun hasHarmonyProperties(): Boolean {
        return try {
            // Any failure in finding the class or method, or in invoking it, lands in the catch
            // and yields false.
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getDeclaredMethod("get", String::class.java)

            // 检测 HarmonyOS 特有属性
            val hwSdkVersion = getMethod.invoke(null, "hw_sc.build.os.version") as String
            val ohcSdk = getMethod.invoke(null, "ro.build.version.ohc_sdk") as String
            val harmonyFlag = getMethod.invoke(null, "persist.sys.ohc.flag") as String

            (hwSdkVersion.isNotBlank() || ohcSdk.isNotBlank() || "true" == harmonyFlag)
        } catch (e: Exception) {
            false
        }
    }

    // 容器/多开特征检测（cgroup 上下文）
    private val CONTAINER_KEYWORDS = arrayOf(
        "isulad", "zhuoyi", "lxc", "anco"
    )

    /**
     * Reads lines lazily and stops at the first line containing any keyword; for example, a line
     * with "/lxc/" in its path returns true.
     */
    private fun isInContainerCgroup(): Boolean {
        return try {
            // use closes the reader even when any stops early.
            BufferedReader(FileReader("/proc/self/cgroup")).use { reader ->
                generateSequence { reader.readLine() }.any { line ->
                    val lower = line.lowercase()
                    CONTAINER_KEYWORDS.any { lower.contains(it) }
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isRunningInVirtualEnv(): Boolean {
        return isHuaweiDevice() ||
               hasHarmonyProperties() ||
               isHarmonyDisplay() ||
               isInContainerCgroup()
    }

    @JvmStatic
    fun isInContainer(): Boolean = isInContainerCgroup()
}
