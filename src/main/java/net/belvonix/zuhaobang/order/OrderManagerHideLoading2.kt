package net.belvonix.zuhaobang.order

internal suspend fun hideLoadingOverlay() {
    // The tag must match the one the loading window was shown under.
    OrderManager.floatWindowManager.hideLoading()
}
