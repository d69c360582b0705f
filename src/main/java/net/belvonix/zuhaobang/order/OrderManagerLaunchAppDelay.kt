/*
 * Runs the pause between launching a game and taking screenshots: it may start the game for quick
 * login, waits, refreshes system config, then decides whether a device-environment check is
 * needed. The decision reads OrderManager's shared scan config, fail count and start time.
 * Skipping or passing the check hands the callback to hideLoadingAndContinue, while a failed or
 * throwing check ends the flow with a toast and the callback is not called.
 */
package net.belvonix.zuhaobang.order

import android.util.Log

import com.blankj.utilcode.util.ToastUtils

import app.api.AppConfig
import app.api.CloudApi

import kotlinx.coroutines.delay

import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.order.safecheck.SafeManager

internal suspend fun launchAppDelayFlow(delayTime: Long, callback: () -> Unit) {
    val data = OrderManager.currentScanConfig
    if (data?.qqQuickLogin != null) {
        val currentScanConfigDTO = OrderManager.currentScanConfig
        // Quick login runs only when qqQuickLogin is exactly 1; null or any other value skips it.
        if ((currentScanConfigDTO?.qqQuickLogin ?: 0) == 1) {
            launchGameForQuickLogin()
        }
    }

    delay(delayTime)
    OrderManager.hideLoading()
    AppConfig.checkSysConf()
    // Missing config fields get defaults before they are read: check type 2 and an interval of
    // 300000 ms, which is five minutes.
    if (AppConfig.sysConfResponseDto.safeCheckType == null) {
        AppConfig.sysConfResponseDto.safeCheckType = 2
    }
    if (AppConfig.sysConfResponseDto.safeCheckInterval == null) {
        AppConfig.sysConfResponseDto.safeCheckInterval = 5 * 60 * 1000L
    }
    val checkType = AppConfig.sysConfResponseDto.safeCheckType
    var checkNeeded: Boolean
    // Type 1 never checks, and any type other than 1 or 2 always checks. Type 2 checks after any
    // earlier failure or once the interval has passed since startTime. With the default interval,
    // no failures and 4 minutes elapsed, the check is skipped.
    when (checkType) {
        1 -> checkNeeded = false
        2 -> {
            if (OrderManager.failCount > 0) {
                checkNeeded = true
            } else {
                val currentTime = System.currentTimeMillis()
                val startTime = OrderManager.startTime
                checkNeeded = currentTime - startTime >= AppConfig.sysConfResponseDto.safeCheckInterval
            }
        }

        else -> checkNeeded = true
    }
    if (!checkNeeded) {
        CloudApi.getInstance().postScreenshotLogAsync("10、截图前准备，不需要检测环境，跳过")
    } else {
        OrderManager.showLoading("正在检测设备环境")
        try {
            // A null screenshotUploadType makes the !! throw, and the catch below handles that
            // like any other exception.
            val result = SafeManager.safeCheck(
                MainApplication.appContext,
                OrderManager.currentScanConfig?.screenshotUploadType!!,
                OrderManager.currentScanConfig?.screenshotUploadDatas,
                OrderManager.currentScanConfig?.orderId,
                OrderManager.currentScanConfig?.gameId,
                "截图"
            )
            // Counters reset after every completed check; a failed one is counted again.
            OrderManager.resetCounters()
            CloudApi.getInstance()
                .postScreenshotLogAsync("10、截图前准备，检测环境结果-> $result")
            if (!result) {
                OrderManager.failCount++
                OrderManager.hideLoading()
                ToastUtils.showLong("环境检测未通过")
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CloudApi.getInstance().postScreenshotLogAsync(
                "10、截图前准备，******检测环境异常，流程结束******-> ${e.message} \n ${
                    Log.getStackTraceString(
                        e
                    )
                }"
            )
            OrderManager.hideLoading()
            ToastUtils.showLong("环境检测结果异常")
            return
        }
    }
    // Reached only when the check was skipped or returned true.
    hideLoadingAndContinue(callback)
}
