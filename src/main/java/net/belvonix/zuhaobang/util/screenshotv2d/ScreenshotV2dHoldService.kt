package net.belvonix.zuhaobang.util.screenshotv2d

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import net.belvonix.zuhaobang.order.ImageToBitmapConverter
import net.belvonix.zuhaobang.order.ServiceNotificationHelper
import kotlin.concurrent.thread

/**
 * The foreground service that holds the screen capture between consent and stop, so that each
 * capture needs no new consent. A capture reads the newest frame and hands it to
 * ScreenshotManager.callback on the main thread.
 */
class ScreenshotV2dHoldService : Service() {
    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    private var reader: ImageReader? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        ServiceNotificationHelper.showForegroundNotification(this, "示例应用", "上号服务运行中")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.getStringExtra(ACTION)) {
            START -> hold(intent)
            CAPTURE -> capture()
            STOP -> {
                release()
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    private fun hold(intent: Intent) {
        release()
        val data = intent.getParcelableExtra<Intent>(DATA) ?: return
        try {
            val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val metrics = Resources.getSystem().displayMetrics
            val imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2)
            val mediaProjection = manager.getMediaProjection(intent.getIntExtra(RESULT_CODE, 0), data)
            reader = imageReader
            projection = mediaProjection
            // Android 14 refuses a virtual display to a projection without a callback
            mediaProjection?.registerCallback(object : MediaProjection.Callback() {}, null)
            display = mediaProjection?.createVirtualDisplay(
                "ScreenshotV2d", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.surface, null, null
            )
        } catch (e: Exception) {
            release()
        }
        ScreenshotManager.ready.set(display != null)
    }

    private fun capture() {
        val imageReader = reader
        if (imageReader == null || display == null) {
            deliver { it.onFailure("录屏未就绪，请返回 App 重新上号") }
            return
        }
        ScreenshotManager.started.set(true)
        deliver(keep = true) { it.onStart() }
        thread {
            // The mirror needs a moment for a frame after a quiet screen: poll up to 3 s.
            var image = imageReader.acquireLatestImage()
            var tries = 0
            while (image == null && tries++ < 30 && ScreenshotManager.started.get()) {
                Thread.sleep(100)
                image = imageReader.acquireLatestImage()
            }
            val bitmap = try {
                image?.let { ImageToBitmapConverter.convert(it) }
            } catch (e: Exception) {
                null
            } finally {
                image?.close()
            }
            if (bitmap != null) deliver { it.onSuccess(bitmap) } else deliver { it.onFailure("截图失败，请重试") }
        }
    }

    /** Hands a result to the waiting callback on the main thread; the last one frees the slot. */
    private fun deliver(keep: Boolean = false, block: (ScreenshotCallback) -> Unit) {
        mainHandler.post {
            val callback = ScreenshotManager.callback ?: return@post
            if (!keep) {
                ScreenshotManager.callback = null
                ScreenshotManager.started.set(false)
            }
            block(callback)
        }
    }

    private fun release() {
        display?.release()
        display = null
        reader?.close()
        reader = null
        projection?.stop()
        projection = null
    }

    override fun onDestroy() {
        release()
        ScreenshotManager.ready.set(false)
        super.onDestroy()
    }

    companion object {
        private const val ACTION = "action"
        private const val START = "start"
        private const val CAPTURE = "capture"
        private const val STOP = "stop"
        private const val RESULT_CODE = "resultCode"
        private const val DATA = "data"

        /** Takes the capture that the consent [data] allows. */
        fun start(context: Context, resultCode: Int, data: Intent) {
            ContextCompat.startForegroundService(
                context, Intent(context, ScreenshotV2dHoldService::class.java)
                    .putExtra(ACTION, START).putExtra(RESULT_CODE, resultCode).putExtra(DATA, data)
            )
        }

        fun requestCapture(context: Context) {
            context.startService(Intent(context, ScreenshotV2dHoldService::class.java).putExtra(ACTION, CAPTURE))
        }

        fun requestStop(context: Context) {
            context.startService(Intent(context, ScreenshotV2dHoldService::class.java).putExtra(ACTION, STOP))
        }
    }
}
