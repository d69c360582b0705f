/*
 * Provides a singleton entry point for one-shot screen capture and for the screen-recording
 * permission, each in a callback form and a coroutine form. A capture checks
 * ScreenshotManager.ready, stores its callback in the shared ScreenshotManager.callback slot, then
 * asks ScreenshotV2dHoldService to capture. The permission calls hand their listener to
 * ScreenshotPermissionHelper or ScreenshotV2dPrepareActivity. The coroutine forms wrap the
 * callback forms with suspendCancellableCoroutine and empty the shared slots when cancelled. Since
 * there is one callback slot, a new capture overwrites any pending callback, and stopHoldService
 * releases everything.
 */
package net.belvonix.zuhaobang.util.screenshotv2d

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import net.belvonix.zuhaobang.order.floatwindow.ScreenshotV2dPrepareActivity

object ScreenshotV2d {

    // ══════════════════════════════════════════════════════════════
    //  Callback 方式
    // ══════════════════════════════════════════════════════════════

    /**
     * 独立截取一张当前屏幕（Callback 方式）。
     */
    @JvmStatic
    fun captureScreen(context: Context, callback: ScreenshotCallback) {
        // Fails fast before permission is granted, so no service request is made and no callback
        // is stored.
        if (!ScreenshotManager.ready.get()) {
            callback.onFailure("录屏未就绪，请返回 App 重新上号")
            return
        }
        // The callback is stored before the request is sent, and cleared again if sending throws,
        // so a failed request leaves nothing in the slot.
        ScreenshotManager.callback = callback
        try {
            ScreenshotV2dHoldService.requestCapture(context.applicationContext)
        } catch (e: Exception) {
            ScreenshotManager.callback = null
            callback.onFailure(e.message ?: "发起截图失败")
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  协程方式 captureAwait()
    // ══════════════════════════════════════════════════════════════

    /**
     * 协程方式截取一张当前屏幕。
     * 可取消：协程取消时通过 invokeOnCancellation 清理 ScreenshotManager.callback。
     */
    suspend fun captureAwait(
        context: Context,
        onStart: () -> Unit = { }
    ): CaptureResult = suspendCancellableCoroutine { cont ->
        captureScreen(context, CaptureCallback(onStart, cont))
        // Registered right after the request. On cancellation it empties the shared callback slot
        // and resets started, while the recording session itself keeps running.
        cont.invokeOnCancellation {
            //协程取消时，清理 callback 防止泄漏
            if (ScreenshotManager.callback != null) {
                ScreenshotManager.callback = null
            }
            // 不停留录屏，只取消截图采集
            ScreenshotManager.started.set(false)
        }
    }

    private class CaptureCallback(
        private val startCallback: () -> Unit,
        private val cont: CancellableContinuation<CaptureResult>
    ) : ScreenshotCallback {
        /**
         * The isActive check lets only the first result resume the coroutine, and any result that
         * arrives after cancellation is dropped.
         */
        override fun onSuccess(bitmap: Bitmap) { if (cont.isActive) cont.resume(CaptureResult.Success(bitmap)) }
        override fun onFailure(message: String) { if (cont.isActive) cont.resume(CaptureResult.Failure(message)) }
        /**
         * Forwards the start notification to the caller's lambda, which defaults to doing nothing.
         */
        override fun onStart() { startCallback() }
    }

    /** 截取一张屏幕，失败时返回 null。 */
    suspend fun captureBitmapOrNull(context: Context): Bitmap? =
        when (val result = captureAwait(context)) {
            is CaptureResult.Success -> result.bitmap
            is CaptureResult.Failure -> {
                "captureBitmapOrNull: ${result.message}"
                // Every Failure becomes null here, and its message is not passed back to the
                // caller.
                null
            }
        }

    // ══════════════════════════════════════════════════════════════
    //  Callback 方式：requestScreenshotPermission()
    // ══════════════════════════════════════════════════════════════

    /**
     * 申请系统录屏权限（Callback 方式）。
     * 如需免 Activity 入口，使用 [launchPermissionActivity]。
     */
    @JvmStatic
    fun requestScreenshotPermission(activity: Activity, callback: ScreenshotPreparedListener) {
        // If permission is already ready, the listener is told at once and no system dialog is
        // shown.
        if (ScreenshotManager.ready.get()) {
            callback.onPrepared()
            return
        }
        try {
            ScreenshotPermissionHelper.requestScreenshotPermission(activity, callback)
        } catch (e: Exception) {
            // Empties the shared listener slot before reporting the error, so the failed request
            // leaves no listener behind.
            ScreenshotManager.preparedListener = null
            callback.onError(e.message ?: "无法打开录屏授权")
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  协程方式 prepareAwait()
    // ══════════════════════════════════════════════════════════════

    /**
     * 协程方式申请系统录屏权限。
     * 可取消：协程取消时，清理 listener 并释放授权请求。
     */
    suspend fun prepareAwait(activity: Activity): ScreenshotResult =
        suspendCancellableCoroutine { cont ->
            requestScreenshotPermission(activity, object : ScreenshotPreparedListener {
                override fun onPrepared() { if (cont.isActive) cont.resume(ScreenshotResult.Success) }
                override fun onError(message: String) { if (cont.isActive) cont.resume(ScreenshotResult.Failed(message)) }
            })
            // On cancellation it drops the shared listener and asks the helper to release its
            // pending authorization request.
            cont.invokeOnCancellation {
                //协程取消时，清理 listener 防止泄漏
                if (ScreenshotManager.preparedListener != null) {
                    ScreenshotManager.preparedListener = null
                }
                // 释放授权请求相关资源
                ScreenshotPermissionHelper.release()
            }
        }

    // ══════════════════════════════════════════════════════════════
    //  免 Activity 入口：launchPermissionActivity()
    // ══════════════════════════════════════════════════════════════

    /**
     * 通过 ScreenshotV2dPrepareActivity 申请录屏授权（免 Activity 入口，Callback 方式）。
     * 宿主无需先启动 Activity。
     */
    @JvmStatic
    fun launchPermissionActivity(context: Context, callback: ScreenshotPreparedListener) {
        if (ScreenshotManager.ready.get()) {
            callback.onPrepared()
            return
        }
        try {
            // The request goes through a dedicated Activity, so the caller only needs a Context.
            // Any exception from starting it goes straight to the callback.
            ScreenshotV2dPrepareActivity.request(context, callback)
        } catch (e: Exception) {
            callback.onError(e.message ?: "无法打开录屏授权")
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  停止录屏
    // ══════════════════════════════════════════════════════════════

    /**
     * 停止录屏并释放资源。
     * 请求 HoldService 停止，再释放本地状态。
     */
    @JvmStatic
    fun stopHoldService(context: Context) {
        try {
            // Sends the stop request with the application context, so the call works from any
            // Context.
            ScreenshotV2dHoldService.requestStop(context.applicationContext)
        } catch (_: Exception) {
            // 停止请求异常不阻断本地释放
        }
        // Runs even when the stop request threw, so local state is always released.
        ScreenshotManager.gcAll()
    }

    // ══════════════════════════════════════════════════════════════
    //  isReady
    // ══════════════════════════════════════════════════════════════

    /** 判断录屏是否已授权并就绪。 */
    @JvmStatic
    fun isReady(): Boolean = ScreenshotManager.ready.get()
}
