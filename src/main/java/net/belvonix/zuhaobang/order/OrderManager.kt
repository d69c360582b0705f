/*
 * Runs the steps that open a game for an order and log in to it. startOrder rejects repeat taps
 * while startOrderDoing is set and otherwise starts startOrderFlow on the shared scope. scanLogin
 * asks for screen-capture permission; once it is granted, it resets the counters, registers a
 * configuration listener, opens the game and starts DelayOpenFloatService, whose stop callback
 * shows the operate panel. wxLogin needs the overlay permission and an installed package before it
 * goes on. The state is held in plain singleton fields that any caller can change; only
 * startOrderDoing is atomic.
 */
package net.belvonix.zuhaobang.order

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import app.api.CloudApi
import app.util.logWithTag
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.AppUtils
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.bean.OrderScanConfigDto
import net.belvonix.zuhaobang.bean.OrderScanConfigResponse
import net.belvonix.zuhaobang.broadcast.ScreenDirectionChangeBroadcast
import net.belvonix.zuhaobang.enums.GameEnum
import net.belvonix.zuhaobang.hmy.PopDialog
import net.belvonix.zuhaobang.order.floatwindow.FloatWindowManage
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView
import net.belvonix.zuhaobang.order.safecheck.SafeManager
import net.belvonix.zuhaobang.util.EmulatorDetector
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotResult
import java.util.Timer
import java.util.concurrent.atomic.AtomicReference

/**
 * One process-wide instance, so the counters, timers, scanConfig and flags below are shared by
 * every caller and last until the process dies.
 */
object OrderManager {
    /** For callers that reach the manager as an instance. */
    @JvmField
    val instance = this


    /** Failed environment checks since the last check that passed; one makes type 2 check again. */
    var failCount: Int = 0
        internal set

    private var retryCount: Int = 0

    var scanTimer: Timer? = null

    /**
     * hideLoading cancels this timer and clears it before it hides the overlay.
     */
    var loadingTimer: Timer? = null

    val floatWindowManager: FloatWindowManage = FloatWindowManage()


    /**
     * Always uses type 3 with the application context and passes null for the two other arguments,
     * so only the order id and source change from call to call.
     */
    @JvmStatic
    fun safeCheck(orderId: Long?, source: String?, callback: (Boolean) -> Unit) {
        // The callback runs on the IO thread. If the check throws, the callback hears false.
        scope.launch(Dispatchers.IO) {
            try {
                val result = SafeManager
                    .safeCheck(MainApplication.appContext, 3, null, orderId, null, source)
                callback.invoke(result)
            } catch (_: Exception) {
                callback.invoke(false)
            }
        }
    }

    /**
     * A reason that contains 取消 gets the general prompt to allow capture. Any other reason is
     * quoted inside the message. If there is no top activity, nothing is shown.
     */
    private fun showPermissionDialog(reason: String) {
        val tip: String = when {
            reason.contains("取消") -> "上号需要截屏/录屏权限，请授权页面点击允许/开始，否则无法上号"
            else -> "录屏权限获取失败：$reason\n请返回后重新启动游戏并完成授权"
        }
        val top = ActivityUtils.getTopActivity() ?: return
        PopDialog(top, "温馨提示", tip, "知道了", "", 0L, 0L, "", "", null, null).show()
    }

    /**
     * Posts the work to Main because the overlay belongs to the window manager and must be touched
     * on the UI thread.
     */
    fun showLoading(text: String?) {
        StringBuilder().append("showLoading ").append(text)
        scope.launch(Dispatchers.Main) {
            showLoadingOverlay(text)
        }
    }

    /**
     * Returns true only when a top activity exists and it already holds the overlay permission.
     * Otherwise it shows the request and returns false, so the user has to start the login again
     * after granting it.
     */
    private suspend fun ensureLoginPermissions(): Boolean {
        val topActivity = ActivityUtils.getTopActivity()
        return if (topActivity != null) {
            if (XXPermissions.isGranted(topActivity, "android.permission.SYSTEM_ALERT_WINDOW")) {
                true
            } else {
                withContext(Dispatchers.Main) {
                    showOverlayPermissionRequest(topActivity)
                }
                false
            }
        } else {
            false
        }
    }

    internal suspend fun wxLogin(oid: Long, configResponse: OrderScanConfigResponse) {
        if (!ensureLoginPermissions()) {
            return
        }
        // The package comes from scanConfig, not from configResponse. A null name counts as
        // installed, so the launch goes ahead.
        val packageName = scanConfig?.packageName
        if (packageName == null || SafeManager.isPackageInstalled(packageName)) {
            withContext(Dispatchers.IO) {
                launchWxLogin(oid, configResponse)
            }
        } else {
            withContext(Dispatchers.Main) {
                handleMissingGame()
            }
        }
    }

    internal suspend fun scanLogin(oid: Long, configResponse: OrderScanConfigResponse) {
        // The capture permission dialog is a UI request, so it is made on Main and the coroutine
        // waits for its result.
        val screenshotResult = withContext(Dispatchers.Main) {
            requestScreenPermission()
        }
        when (screenshotResult) {
            is ScreenshotResult.Success -> {
                CloudApi.getInstance().postScreenshotLogAsync("4、录屏权限授权成功，开始按需检测设备环境")
                // While this flag is set, startOrder turns away taps. The finally block clears it
                // even if the launch throws. Because launchScannedAccount returns as soon as the
                // service has started, the flag is cleared before the panel appears.
                startOrderDoing.set(true)
                logWithTag(this, "扫码上号")
                logWithTag(this, "上号数据--->" + JSON.toJSON(configResponse))
                try {
                    resetCounters()
                    withContext(Dispatchers.IO) {
                        launchScannedAccount(oid, configResponse)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    startOrderDoing.set(false)
                }
            }
            is ScreenshotResult.Failed -> {
                CloudApi.getInstance().postScreenshotLogAsync("4、录屏权限授权失败：" + screenshotResult.message)
                withContext(Dispatchers.Main) {
                    showPermissionDialog(screenshotResult.message)
                }
            }
        }
    }

    /**
     * The scanned account's launch: the game comes to the front, and once the delay service has
     * kept the app alive for its few seconds, the V2 operate panel is shown over the game.
     */
    private suspend fun launchScannedAccount(oid: Long, configResponse: OrderScanConfigResponse) {
        withContext(Dispatchers.Main) {
            registerScreenDirectionBroadcast()
            launchGame(configResponse.data?.packageName)
            startDelayOpenFloatService {
                scope.launch(Dispatchers.Main) {
                    floatWindowManager.showOperatePanelV2(MainApplication.appContext, configResponse)
                }
            }
        }
        CloudApi.getInstance().postScreenshotLogAsync("5、唤起游戏，订单 $oid 等待显示悬浮窗")
    }

    /**
     * The callback is stored in the service's static field before the service starts, so the
     * service can find it when it stops. From API 26 (O) a background start needs
     * startForegroundService.
     */
    private fun startDelayOpenFloatService(callback: () -> Unit) {
        DelayOpenFloatService.stopCallback = callback
        val top = ActivityUtils.getTopActivity()
        val serviceIntent = Intent(top, DelayOpenFloatService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            top.startForegroundService(serviceIntent)
        } else {
            top.startService(serviceIntent)
        }
    }

    fun startOrder(oid: Long) {
        CloudApi.getInstance().postScreenshotLogAsync("1、点击启动游戏")

        // The log above is posted first, so refused repeat taps are still logged. This method only
        // reads the flag; scanLogin is what sets it.
        if (startOrderDoing.get()) {
            ToastUtils.showLong("处理中，请勿重复点击")
            return
        }
        scope.launch {
            startOrderFlow(oid)
        }
    }

    /**
     * Returns the count from before this call and stores count + 1. The first call returns 0 and
     * leaves 1. commit writes to disk at once, so a second call right after reads the new value.
     */
    fun takeScanTimes(): Int {
        val sp = ActivityUtils.getTopActivity()
            .getSharedPreferences("startGameSP", Context.MODE_PRIVATE)
        val times = sp.getInt("scanTimes", 0)
        sp.edit().putInt("scanTimes", times + 1).commit()
        return times
    }

    fun hideLoading() {
        loadingTimer?.let {
            it.cancel()
            loadingTimer = null
        }
        // The timer is cancelled on the calling thread; only hiding the overlay waits for Main.
        scope.launch(Dispatchers.Main) {
            hideLoadingOverlay()
        }
    }

    /**
     * The delay flow runs on IO so that its waiting does not block the UI thread.
     */
    fun launchAppDelay(delayTime: Long, callback: () -> Unit) {
        scope.launch(Dispatchers.IO) {
            launchAppDelayFlow(delayTime, callback)
        }
    }

    fun launchAppDelayV2(
        loginView: LoginFloatCardView,
        delayTime: Long,
        callback: () -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            launchAppDelayV2Flow(delayTime, loginView, callback)
        }
    }

    fun resetCounters() {
        tapCount = 0
        retryCount = 0
        failCount = 0
        // startTime records when this attempt began, measured in wall-clock milliseconds.
        startTime = System.currentTimeMillis()
    }

    fun launchGame(packageName: String?, isToAppBazaar: Boolean? = false) {
        try {
            // Only these two games have a URL scheme. Any other package, including null, goes
            // straight to AppUtils.launchApp.
            val scheme = when (packageName) {
                GameEnum.和平精英.packageName -> "pubgmhd1106467070://"
                GameEnum.王者荣耀.packageName -> "smoba://"
                else -> null
            }

            if (scheme != null) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme)).apply {
                        // The intent is started from the application context, not from an
                        // activity, so it needs NEW_TASK.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    Utils.getApp().startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppUtils.launchApp(packageName)
                    if (isToAppBazaar == false && EmulatorDetector.isRunningInVirtualEnv()) {
                        ToastUtils.showLong("如无法自动唤起游戏。请手动打开游戏，再继续上号流程。")
                    }
                }
            } else {
                AppUtils.launchApp(packageName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (isToAppBazaar == false && EmulatorDetector.isRunningInVirtualEnv()) {
                ToastUtils.showLong("如无法自动唤起游戏。请手动打开游戏，再继续上号流程。")
            }
        }
    }

    fun registerScreenDirectionBroadcast() {
        // The listener is registered on the application context, so it does not depend on any
        // single activity. The flag is set only after registration works, which keeps repeated
        // calls from adding a second listener.
        val appContext = MainApplication.appContext ?: return
        if (screenListenerRegistered) return
        try {
            val listener = ScreenDirectionListener()
            appContext.registerComponentCallbacks(listener)
            screenListener = listener
            screenListenerRegistered = true
            logWithTag(this, "registerScreenDirectionBroadcast ok (Application)")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any configuration change reaches this listener, not only a rotation, and each one is passed
     * to the float window manager.
     */
    internal class ScreenDirectionListener : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            floatWindowManager.onScreenDirectionChanged()
        }

        override fun onLowMemory() {}
    }

    var scanConfig: OrderScanConfigDto? = null
    /**
     * A read-only view of scanConfig that the top-level quick-login helpers use to get the package
     * name.
     */
    val currentScanConfig: OrderScanConfigDto?
        get() = scanConfig
    private var tapCount: Int = 0
    var startTime: Long = 0
        private set
    private var delayMillis: Long = 0
    /**
     * MainScope pairs a SupervisorJob with the Main dispatcher. A launch with no dispatcher runs
     * on Main, and one child that fails does not cancel the others.
     */
    val scope: CoroutineScope = MainScope()
    private val screenDirectionBroadcast = ScreenDirectionChangeBroadcast()
    private var screenListenerRegistered = false
    private var screenListener: ComponentCallbacks? = null
    var screenDirectionEnabled = true
    /**
     * Atomic because startOrder reads it from one caller while scanLogin sets and clears it from
     * another coroutine.
     */
    internal var startOrderDoing = AtomicReference<Boolean>(false)
    private var firstRun = true
}

internal suspend fun hideLoadingOverlay() {
    OrderManager.floatWindowManager.hideLoading()
}

internal suspend fun showOverlayPermissionRequest(context: Activity) {
    FloatPermissionDialog(context).showOffset()
}

/**
 * The launch runs on Main and relies on the default isToAppBazaar of false, so the emulator toast
 * can appear.
 */
internal suspend fun launchGameForQuickLogin() {
    withContext(Dispatchers.Main) {
        val currentScanConfigDTO = OrderManager.currentScanConfig
        OrderManager.launchGame(currentScanConfigDTO?.packageName)
    }
}

/**
 * The loading overlay is hidden before the callback runs, and both happen on Main, so the callback
 * can touch the UI.
 */
internal suspend fun hideLoadingAndContinue(callback: () -> Unit) {
    withContext(Dispatchers.Main) {
        OrderManager.hideLoading()
        callback.invoke()
    }
}

/**
 * A value of true keeps launchGame from showing the emulator toast when the launch fails.
 */
internal suspend fun launchGameForQuickLoginV2() {
    // Passes true as the second argument, which launchGameForQuickLogin omits.
    OrderManager.launchGame(OrderManager.currentScanConfig?.packageName, true)
}

internal suspend fun bringGameBackV2() {
    // Same call as launchGameForQuickLoginV2; a null package name passes through.
    OrderManager.launchGame(OrderManager.currentScanConfig?.packageName, true)
}

internal suspend fun continueV2(callback: () -> Unit) {
    // Runs on the caller's dispatcher, unlike hideLoadingAndContinue, which switches to Main.
    callback.invoke()
}
