package net.belvonix.zuhaobang.order.renew

class CouponTieBreakComparator(private val comparator: Comparator<CouponListItem>) : Comparator<CouponListItem> {

    override fun compare(o: CouponListItem, o1: CouponListItem): Int {
        val cmp = comparator.compare(o, o1)

        if (cmp == 0)
            // This runs only on a tie: the larger couponId sorts first, and null counts as 0.
            return compareValues(o1.raw.couponId ?: 0, o.raw.couponId ?: 0)
        else
            return cmp
    }
}
