package net.belvonix.zuhaobang.order

internal suspend fun launchAppDelayV2_1_1() {
    // Passes true as the second argument, which launchAppDelay1_1 omits.
    OrderManager.launchGame(OrderManager.currentScanConfig?.packageName, true)
}
