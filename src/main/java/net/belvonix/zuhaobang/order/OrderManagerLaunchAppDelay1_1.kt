package net.belvonix.zuhaobang.order

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun launchAppDelay1_1() {
    // Game launch runs on the main thread; a null package name passes through.
    withContext(Dispatchers.Main) {
        val currentScanConfigDTO = OrderManager.currentScanConfig
        OrderManager.launchGame(currentScanConfigDTO?.packageName)
    }
}
