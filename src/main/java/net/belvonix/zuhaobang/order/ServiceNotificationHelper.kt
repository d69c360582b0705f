/*
 * Builds a notification and puts the given service into the foreground with it, declared as a
 * media projection service on Android 10 and later. showForegroundNotification bumps an
 * object-wide counter, builds the notification through createNotification, then calls
 * startForeground. On Android 8 and later createNotification registers the channel before
 * building, as a notification needs an existing channel there.
 */
package net.belvonix.zuhaobang.order

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import net.belvonix.zuhaobang.R

/**
 * 服务通知助手类
 * 职责：负责创建和显示前台服务通知
 */
object ServiceNotificationHelper {
    private var notificationId: Int = 1

    /**
     * 创建通知对象
     * @param context 上下文，用于系统服务调用
     * @param title 通知标题
     * @param message 通知内容
     * @param smallIcon 通知小图标资源ID
     * @return 构建完成的通知对象
     */
    private fun createNotification(context: Context?, title: String, message: String, smallIcon: Int): Notification {
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The builder starts with channel id "ZhbSsNotificationId", but on Android 8+ it is
        // replaced below by "ZhbSsNotification", the channel actually created.
        val builder = NotificationCompat.Builder(context!!, "ZhbSsNotificationId")

        // Android 8.0 及以上需要创建通知渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "ZhbSsNotification",
                "上号服务",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                setShowBadge(false)
            }
            // Creating a channel whose id already exists does not make a second one, so repeated
            // calls are harmless.
            notificationManager.createNotificationChannel(channel)
            builder.setChannelId("ZhbSsNotification")
        }

        return builder
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(message)
            .build()
    }

    /**
     * 显示前台服务通知
     * @param service 服务实例，用于启动前台服务
     * @param title 通知标题
     * @param message 通知内容
     */
    fun showForegroundNotification(service: Service?, title: String, message: String) {
        // The counter starts at 1 and is bumped before use, so the first call uses id 2, the next
        // 3; below Android 10 the fixed id 1 is used instead.
        notificationId++
        val notification = createNotification(service, title, message, R.drawable.ic_screenshot_icon)
        
        // Android 10 及以上需要指定前台服务类型
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // The media projection type must also be among the foreground service types declared
            // for this service in the manifest, or the system rejects the call.
            service?.startForeground(
                notificationId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
            )
        } else {
            service?.startForeground(1, notification)
        }
    }
}
