package net.belvonix.zuhaobang.order.renew

class MoneyTieBreakComparator(private val comparator: Comparator<CouponListItem>) : Comparator<CouponListItem> {

    override fun compare(o: CouponListItem, o1: CouponListItem): Int {
        val cmp = comparator.compare(o, o1)

        if (cmp == 0)
            // This runs only on a tie: the larger money sorts first, and null counts as 0.
            return compareValues(o1.raw.money ?: 0, o.raw.money ?: 0)
        else
            return cmp
    }
}
