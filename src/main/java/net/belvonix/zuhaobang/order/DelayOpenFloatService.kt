/*
 * Foreground service that lives about three seconds. onCreate registers a low-importance channel
 * on API 26+, goes foreground with a low-priority notification, then waits 3000 ms on the main
 * dispatcher, invokes the shared stopCallback and stops itself. Callers set stopCallback in the
 * companion object before starting the service, and onDestroy clears it.
 */
package net.belvonix.zuhaobang.order

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.belvonix.zuhaobang.R

class DelayOpenFloatService : Service() {

    private val channelId = "delay_service_channel"
    private val notificationId = 9527

    companion object {
        /** 服务停止前执行的回调 */
        var stopCallback: (() -> Unit)? = null
    }

    private fun buildNotification(): Notification {
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle("处理中")
            .setContentText("截屏悬浮窗服务...")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; below that, NotificationCompat ignores the
        // channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "悬浮窗服务",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "用于处理悬浮窗服务"
            }
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        startForeground(notificationId, buildNotification())

        CoroutineScope(Dispatchers.Main).launch {
            delay(3000) // 等待3秒
            // 执行停止前的回调
            stopCallback?.invoke()
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {

        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // The timer is started in onCreate, which runs once per instance, so repeated start
        // commands do not restart it. The service is not recreated if the system kills it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        stopCallback = null
    }
}
