package net.belvonix.zuhaobang.order

internal suspend fun launchAppDelayV2_1_2() {
    // Same call as launchAppDelayV2_1_1; a null package name passes through.
    OrderManager.launchGame(OrderManager.currentScanConfig?.packageName, true)
}
