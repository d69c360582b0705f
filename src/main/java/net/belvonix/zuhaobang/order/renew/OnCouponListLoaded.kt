/*
 * Coupon-load callback: when success is true and data is non-null, it replaces the fragment's
 * coupon list and refreshes its pay summary; otherwise the fragment is left unchanged.
 */
package net.belvonix.zuhaobang.order.renew

import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse

class OnCouponListLoaded(private val fragment: RenewPackageFragment) : (CouponEffectiveListResponse) -> Unit {

    override fun invoke(couponResp: CouponEffectiveListResponse) {
        if (couponResp.success == true) {
            couponResp.data?.let {
                fragment.couponList = it
                // Cleared before refreshPaySummary, which runs last and sees the new list.
                fragment.couponPickedByUser = false
                fragment.refreshPaySummary()
            }
        }
    }
}
