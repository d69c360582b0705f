/*
 * Error callback for the countdown refresh that discards the message and does nothing.
 */
package net.belvonix.zuhaobang.order.renew

object OnCountdownRefreshError : (String) -> Unit {

    override fun invoke(message: String) {
        // Errors are ignored.
    }
}
