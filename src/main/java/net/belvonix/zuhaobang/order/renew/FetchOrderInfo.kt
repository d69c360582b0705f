/*
 * Holds a non-null order id and, when invoked, fetches that order's info through the shared
 * CloudApi instance.
 */
package net.belvonix.zuhaobang.order.renew

import app.api.CloudApi
import net.belvonix.zuhaobang.bean.OrderInfoResponse

class FetchOrderInfo(private val orderId: Long) : () -> OrderInfoResponse {

    override fun invoke(): OrderInfoResponse {
        return CloudApi.getInstance().getOrderInfo(orderId)
    }
}
