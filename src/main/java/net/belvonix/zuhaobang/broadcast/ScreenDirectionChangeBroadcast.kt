package net.belvonix.zuhaobang.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import net.belvonix.zuhaobang.order.OrderManager

/** On a configuration change (a rotation among them), the float windows follow the screen. */
class ScreenDirectionChangeBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_CONFIGURATION_CHANGED) {
            OrderManager.floatWindowManager.onScreenDirectionChanged()
        }
    }
}
