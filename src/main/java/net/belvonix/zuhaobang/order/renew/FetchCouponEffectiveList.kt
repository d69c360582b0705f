/*
 * Stateless singleton that fetches the coupon effective list from the shared CloudApi instance on
 * each invocation.
 */
package net.belvonix.zuhaobang.order.renew

import app.api.CloudApi
import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse

object FetchCouponEffectiveList : () -> CouponEffectiveListResponse {

    override fun invoke(): CouponEffectiveListResponse {
        return CloudApi.getInstance().getCouponEffectiveList()
    }
}
