package net.belvonix.zuhaobang.order

internal suspend fun hideLoading2() {
    // The tag must match the one the loading window was shown under.
    OrderManager.floatWindowManager.hide("FloatWindowLoading")
}
