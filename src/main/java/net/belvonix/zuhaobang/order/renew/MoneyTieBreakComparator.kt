/*
 * Breaks ties left by the wrapped coupon comparator using money.
 */
package net.belvonix.zuhaobang.order.renew

class MoneyTieBreakComparator(private val comparator: Comparator<CouponListItem>) : Comparator<CouponListItem> {

    override fun compare(a: CouponListItem, b: CouponListItem): Int {
        val cmp = comparator.compare(a, b)

        if (cmp == 0)
            // Comparing b before a puts larger amounts first; a null money counts as 0.
            return compareValues(b.raw.money ?: 0, a.raw.money ?: 0)
        else
            return cmp
    }
}
