/*
 * Captures the order and payment arguments at construction; invoking the object passes them in the
 * same order to the shared CloudApi instance's createOrderAndPay and returns its response.
 */
package net.belvonix.zuhaobang.order.renew

import app.api.CloudApi
import net.belvonix.zuhaobang.bean.CreateOrderAndPayResponseBean

class CreateOrderAndPayAction(private val accountId: Int?,
                              private val mode: Int,
                              private val num: Int,
                              private val couponId: Int?,
                              private val vipType: Int?,
                              private val vipDiscount: Int?,
                              private val vipCouponId: Int?,
                              private val goldNumber: Int
                              ) : () -> CreateOrderAndPayResponseBean {

    /**
     * No checks happen here: null ids and the num and goldNumber values go to the API as given.
     */
    override fun invoke(): CreateOrderAndPayResponseBean {
        return CloudApi.getInstance().createOrderAndPay(accountId, mode, num, couponId, vipType, vipDiscount, vipCouponId, goldNumber)
    }
}
