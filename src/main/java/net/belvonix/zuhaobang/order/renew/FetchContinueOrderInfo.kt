/*
 * Holds a possibly null order id and, when invoked, requests that order's continue-order info from
 * the shared CloudApi instance.
 */
package net.belvonix.zuhaobang.order.renew

import app.api.CloudApi
import net.belvonix.zuhaobang.bean.ContinueOrderInfoResponse

class FetchContinueOrderInfo(private val orderId: Long?) : () -> ContinueOrderInfoResponse {

    override fun invoke(): ContinueOrderInfoResponse {
        return CloudApi.getInstance().getContinueOrderInfo(orderId)
    }
}
