package net.belvonix.zuhaobang.order.safecheck

import android.content.Context
import app.api.AppConfig
import app.api.CloudApi
import com.blankj.utilcode.util.AppUtils
import net.belvonix.zuhaobang.bean.AndroidApp
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.util.DeviceUtil
import net.belvonix.zuhaobang.util.EmulatorDetector
import net.belvonix.zuhaobang.util.SafeUtils

/**
 * The device-environment check before a game is started or a screenshot is taken: the apps that
 * the order's config names, root and a virtual environment go to the backend, which answers
 * with what it objects to. Safe means the backend answered and objected to nothing.
 */
object SafeManager {

    /**
     * [uploadType] says what [uploadDatas] holds: 1 signatures of apps to look for, 2 package
     * names to look for, 3 nothing (every user app is reported); any other type reports no apps.
     */
    suspend fun safeCheck(
        context: Context,
        uploadType: Int,
        uploadDatas: List<String>?,
        orderId: Long?,
        gameId: Long?,
        source: String?
    ): Boolean {
        val apps: List<AndroidApp> = when (uploadType) {
            1 -> SafeUtils.getAllAppInfoBySigns(context, uploadDatas.orEmpty())
            2 -> SafeUtils.getAppSignByPackageNames(context, uploadDatas.orEmpty())
            3 -> SafeUtils.getAllInstallAppWithSign(context, false)
            else -> emptyList()
        }
        val answer = CloudApi.getInstance().checkDeviceSafe(
            orderId, gameId, source, DeviceUtil.getRootStatus(), EmulatorDetector.isRunningInVirtualEnv(), apps
        )
        CloudApi.getInstance().postScreenshotLogAsync("环境检测[$source] -> ${answer?.data ?: answer?.message}")
        return answer != null && answer.success == true && answer.data.isNullOrEmpty()
    }

    /**
     * Whether the check is due before a screenshot, by the config's safeCheckType: 1 never,
     * 2 after a failure or once safeCheckInterval has passed since the launch, anything else
     * always.
     */
    suspend fun isCheckDue(): Boolean {
        AppConfig.checkSysConf()
        val config = AppConfig.sysConfResponseDto
        return when (config.safeCheckType ?: 2) {
            1 -> false
            2 -> OrderManager.failCount > 0 ||
                System.currentTimeMillis() - OrderManager.startTime >= (config.safeCheckInterval ?: 300_000L)
            else -> true
        }
    }

    fun isPackageInstalled(packageName: String): Boolean = AppUtils.isAppInstalled(packageName)
}
