package net.belvonix.zuhaobang.order.renew

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 拉起续费页：从任意 Context（Activity、Service、Application）启动 RenewActivity。
 */
object RenewLaunchService {

    @JvmStatic
    fun launch(context: Context, orderId: Long?) {
        val intent = Intent(context, RenewActivity::class.java)
        // Without an id the extra is left out and RenewActivity falls back to the scan config.
        if (orderId != null) intent.putExtra(RenewActivity.EXTRA_ORDER_ID, orderId)
        // Outside an activity there is no task to join, so the page starts in a new one.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
