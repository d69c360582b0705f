/*
 * Error callback for the VIP info load that discards the message.
 */
package net.belvonix.zuhaobang.order.renew

object OnVipLoadError : (String) -> Unit {

    override fun invoke(message: String) {
        // Errors are ignored.
    }
}
