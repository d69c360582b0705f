/*
 * Foreground service that hosts screen capture. The companion helpers either start it with a
 * "start" flag carrying the projection result Intent, or send it a "stop" flag. onCreate shows the
 * foreground notification through ServiceNotificationHelper. On "start" the service passes the
 * stored result code and Intent to a new ScreenshotImp.
 */
package net.belvonix.zuhaobang.order

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat

class MediaProjectionService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        ServiceNotificationHelper.showForegroundNotification(this, "示例应用", "上号服务运行中")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra("flag")?.let { action ->
            when (action) {
                "start" -> {
                    // A missing extra yields an empty Intent, whose resultCode then reads as the
                    // default 0.
                    val data = intent.getParcelableExtra<Intent>("extra_media_projection") ?: Intent()
                    val resultCode = data.getIntExtra("resultCode", 0)
                    ScreenshotImp(this@MediaProjectionService).startCapture(resultCode, data)
                }

                "stop" -> {
                    // Removes the notification before stopping; unknown or missing flags are
                    // ignored.
                    stopForeground(true)
                    stopSelf()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        fun startProjection(context: Context, data: Intent) {
            val intent = Intent(context, MediaProjectionService::class.java).apply {
                putExtra("flag", "start")
                putExtra("extra_media_projection", data)
            }
            // Start goes through startForegroundService, matching the foreground notification
            // posted in onCreate; stop only delivers a command through plain startService.
            ContextCompat.startForegroundService(context, intent)
        }

        fun stopProjection(context: Context) {
            val intent = Intent(context, MediaProjectionService::class.java).apply {
                putExtra("flag", "stop")
            }
            context.startService(intent)
        }
    }
}
