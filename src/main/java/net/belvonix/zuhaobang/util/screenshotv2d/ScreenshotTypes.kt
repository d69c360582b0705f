package net.belvonix.zuhaobang.util.screenshotv2d

import android.graphics.Bitmap

/** The outcome of one capture. */
interface ScreenshotCallback {
    fun onStart()
    fun onSuccess(bitmap: Bitmap)
    fun onFailure(message: String)
}

/** The outcome of asking for screen-capture consent. */
interface ScreenshotPreparedListener {
    fun onPrepared()
    fun onError(message: String)
}

/** Consent, as a value: [Success] once given, [Failed] when refused or not asked. */
sealed class ScreenshotResult {
    object Success : ScreenshotResult()
    data class Failed(val message: String) : ScreenshotResult()
}

/** A capture, as a value. */
sealed class CaptureResult {
    data class Success(val bitmap: Bitmap) : CaptureResult()
    data class Failure(val message: String) : CaptureResult()
}
