package net.belvonix.zuhaobang.order.renew

/**
 * 按 usable 降序排列。
 */
class UsableFirstComparator : Comparator<CouponListItem> {

    /**
     * Equal usable values return 0, and the tie-break wrappers then decide the order.
     */
    override fun compare(a: CouponListItem, b: CouponListItem): Int {
        // 反转参数顺序以实现降序排列
        return compareValues(
            b.usable,
            a.usable
        )
    }
}
