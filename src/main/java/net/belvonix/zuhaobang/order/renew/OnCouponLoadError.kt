/*
 * Error callback for the coupon list load that discards the message.
 */
package net.belvonix.zuhaobang.order.renew

object OnCouponLoadError : (String) -> Unit {

    override fun invoke(message: String) {
        // Errors are ignored.
    }
}
