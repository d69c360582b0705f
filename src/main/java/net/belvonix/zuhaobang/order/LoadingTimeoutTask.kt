/*
 * Timer task that hides the loading window through OrderManager when fired.
 */
package net.belvonix.zuhaobang.order

import java.util.TimerTask

class LoadingTimeoutTask : TimerTask() {
    override fun run() {
        OrderManager.hideLoading()
    }
}
