/*
 * Takes one screenshot through MediaProjection. startCapture mirrors the screen into an
 * ImageReader through a virtual display, and getImage reads a frame on a background thread.
 * Results go to ScreenshotCallbackHolder.callback on the UI thread: first onFinish, then onSuccess
 * with a bitmap or onError. The reader and projection are released once the frame attempt ends,
 * whether or not it succeeded.
 */
package net.belvonix.zuhaobang.order

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import com.blankj.utilcode.util.ThreadUtils
import kotlin.concurrent.thread

class ScreenshotImp(private val context: Context) {
    private fun getImage(imageReader: ImageReader, mediaProjection: MediaProjection) {
        thread {
            // Waits one second after the display is created before signalling onFinish, then
            // another 100 ms before the first read.
            Thread.sleep(1000)
            postTask {
                ScreenshotCallbackHolder.callback?.onFinish()
            }
            Thread.sleep(100)
            var image: Image? = null
            var loopCount = 0
            try {
                // Poll for a frame, at most 31 attempts
                while (image == null && loopCount <= 30) {
                    image = imageReader.acquireLatestImage()
                    loopCount++
                    if (image == null) {
                        // Sleeping 100 ms after each empty read caps the polling at about 3.1
                        // seconds: 31 tries with one sleep each.
                        Thread.sleep(100)
                    }
                }
                if (image != null) {
                    // If the converter returns null, the same error is reported as when no frame
                    // arrived.
                    val bitmap = ImageToBitmapConverter.convert(image)
                    if (bitmap != null) {
                        postTask {
                            ScreenshotCallbackHolder.callback?.onSuccess(bitmap)
                        }
                    } else {
                        postTask {
                            ScreenshotCallbackHolder.callback?.onError(Exception("截图失败，请重试"))
                        }
                    }
                } else {
                    postTask {
                        ScreenshotCallbackHolder.callback?.onError(Exception("截图失败，请重试"))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                postTask {
                    ScreenshotCallbackHolder.callback?.onError(Exception("截图失败，请重试"))
                }
            } finally {
                // This runs on every path, so each capture stops its projection, and another
                // screenshot needs a new startCapture call with fresh consent data.
                image?.close()
                imageReader.close()
                mediaProjection.stop()
            }
        }
    }

    fun startCapture(resultCode: Int, data: Intent) {
        var mediaProjection: MediaProjection? = null
        var imageReader: ImageReader? = null
        try {
            val metrics = Resources.getSystem().displayMetrics
            mediaProjection =
                getMediaProjectionManager(context).getMediaProjection(resultCode, data)
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            // The reader matches the full display size; maxImages of 2 lets acquireLatestImage
            // discard older frames and return the newest.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
            // Android 14 refuses a virtual display to a projection without a callback
            mediaProjection.registerCallback(object : MediaProjection.Callback() {}, null)
            mediaProjection.createVirtualDisplay(
                "ScreenshotMirror", width, height,
                Resources.getSystem().displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.surface, null, null
            )
            getImage(imageReader, mediaProjection)
        } catch (e: Exception) {
            e.printStackTrace()
            // Setup failures release what was obtained and report onError directly on the calling
            // thread rather than through postTask.
            imageReader?.close()
            mediaProjection?.stop()
            ScreenshotCallbackHolder.callback?.onError(e)
        }
    }

    private fun getMediaProjectionManager(context: Context): MediaProjectionManager =
        context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

    /**
     * Moves callback invocations from the worker thread to the main thread.
     */
    private fun postTask(block: () -> Unit) {
        ThreadUtils.runOnUiThread {
            block()
        }
    }
}
