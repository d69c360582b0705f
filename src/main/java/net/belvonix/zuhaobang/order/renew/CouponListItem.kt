package net.belvonix.zuhaobang.order.renew

import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse.DataBean

/**
 * 优惠卷列表项.
 */
data class CouponListItem(
    val raw: DataBean,
    val usable: Boolean,
    val selected: Boolean,
)
