package net.belvonix.zuhaobang.order

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun launchAppDelay1_2(callback: () -> Unit) {
    // Loading is hidden before the callback runs, both on the main thread.
    withContext(Dispatchers.Main) {
        OrderManager.hideLoading()
        callback.invoke()
    }
}
