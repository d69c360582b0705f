package net.belvonix.zuhaobang.order

internal suspend fun launchAppDelayV2_1_3(callback: () -> Unit) {
    // Runs on the caller's dispatcher, unlike launchAppDelay1_2, which switches to Main.
    callback.invoke()
}
