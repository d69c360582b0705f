/*
 * Holds the coupon arithmetic and display formatting used by the renewal coupon list. Type 0
 * coupons deduct a fixed money amount and type 1 coupons apply a multiplicative discount to the
 * base amount. isUsable and pickBestCoupon both call calculateDeduction, which always ends in
 * capDeduction, so a deduction never exceeds the base amount. The percent helpers, scaling and
 * date and label formatters are independent of each other and keep no state, so they can be called
 * in any order.
 */
package net.belvonix.zuhaobang.order.renew

import android.annotation.SuppressLint
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse.DataBean

/**
 * 优惠卷计算工具.
 */
internal object CouponCalculator {
    /**
     * 判断优惠券是否满足使用条件.
     * @param coupon 优惠券数据.
     * @param baseAmount 可用基数金额.
     * @param accountId 当前账号ID.
     */
    fun isUsable(coupon: DataBean, baseAmount: Int, accountId: Int?): Boolean {
        // A non-positive base rejects every coupon before any field is read; a null status counts
        // as usable, and only status 0 passes otherwise.
        if (baseAmount <= 0) return false
        if (coupon.status != null && coupon.status != 0) return false
        val couponAccountId = coupon.accountId
        // A null or non-positive coupon accountId means the coupon is not tied to an account; a
        // positive one must equal the caller's id, and a null caller id never matches it.
        if (couponAccountId != null && couponAccountId > 0 && couponAccountId != accountId) return false
        val minimum = coupon.minimum ?: 0
        return when (coupon.type) {
            // A coupon whose deduction works out to 0, such as a type 1 coupon with no discount,
            // is rejected even when the minimum is met.
            0 -> baseAmount >= minimum && calculateDeduction(coupon, baseAmount) > 0
            1 -> baseAmount >= minimum && calculateDeduction(coupon, baseAmount) > 0
            else -> false
        }
    }

    /**
     * 在可用券中选择最小抵扣，抵扣相同选择 couponId 较小的.
     */
    fun pickBestCoupon(coupons: List<DataBean>, baseAmount: Int, accountId: Int?): DataBean? {
        val usable = coupons.filter { isUsable(it, baseAmount, accountId) }
        // Ties on deduction fall back to couponId, with null treated as 0; an empty usable list
        // gives null.
        return usable.minWithOrNull(
            compareBy<DataBean>({ calculateDeduction(it, baseAmount) })
                .thenBy { it.couponId ?: 0 }
        )
    }

    /**
     * 计算优惠券抵扣金额.
     * @param coupon 优惠券数据.
     * @param baseAmount 可用基数金额.
     */
    fun calculateDeduction(coupon: DataBean, baseAmount: Int): Int {
        val discountAmount = when (coupon.type) {
            // A fixed coupon ignores the base here; for example money 150 on base 100 is capped to
            // 100 below.
            0 -> (coupon.money ?: 0).coerceAtLeast(0)
            1 -> {
                val discount = coupon.discount ?: return 0
                // Example: base 100 and discount 0.8 give 80, so the deduction is 20.
                val discounted = applyDiscount(baseAmount, discount)
                (baseAmount - discounted).coerceAtLeast(0)
            }
            else -> 0
        }
        return capDeduction(discountAmount, baseAmount)
    }

    /**
     * 计算折扣后金额.
     * @param amount 可用基数金额.
     * @param discount 折扣系数.
     */
    fun applyDiscount(amount: Int, discount: Double): Int {
        // Example: 99 × 0.85 = 84.15, which truncates toward zero to 84, leaving a deduction of
        // 15.
        if (amount <= 0 || discount <= 0.0) return 0
        return BigDecimal.valueOf(amount.toLong())
            .multiply(BigDecimal.valueOf(discount))
            .setScale(0, RoundingMode.DOWN).toInt().coerceAtLeast(0)
    }

    /**
     * 计算百分比折扣后金额.
     * @param amount 可用基数金额.
     * @param percentOff 折扣百分比(1-99).
     */
    fun calculatePercentOff(amount: Int, percentOff: Int): Int {
        if (amount <= 0) return 0
        // An out-of-range percent returns the whole amount rather than 0.
        if (percentOff <= 0 || percentOff >= 100) return amount.coerceAtLeast(0)
        // Example: 99 × 15 / 100 = 14.85, which rounds half-up to 15.
        return BigDecimal.valueOf(amount.toLong())
            .multiply(BigDecimal(percentOff))
            .divide(BigDecimal(100), 0, RoundingMode.HALF_UP).toInt().coerceAtLeast(0)
    }

    /**
     * 计算折扣优惠后剩余金额.
     * @param amount 可用基数金额.
     * @param percentOff 折扣百分比(1-99).
     */
    fun calculateRemaining(amount: Int, percentOff: Int): Int {
        if (amount <= 0) return 0
        // An out-of-range percent leaves nothing, unlike calculatePercentOff, which returns the
        // full amount; for 99 at 15 percent the result is 99 − 15 = 84.
        if (percentOff <= 0 || percentOff >= 100) return 0
        return (amount - calculatePercentOff(amount, percentOff)).coerceAtLeast(0)
    }

    /**
     * 将金额除以10(用于显示).
     * @param amount 金额.
     */
    fun scaleDownByTen(amount: Int): Int {
        val safe = amount.coerceAtLeast(0)
        // Integer division truncates, so 155 becomes 15, and negative input is clamped to 0 first.
        return safe / 10
    }

    /**
     * 格式化优惠券到期时间.
     * @param effectiveEnd 有效期结束时间(毫秒).
     */
    @SuppressLint("SimpleDateFormat")
    fun formatEffectiveDate(effectiveEnd: Long?): String {
        if (effectiveEnd == null || effectiveEnd <= 0) return ""
        // A new formatter is built on each call, and its output gets the 到期 suffix appended.
        val formatter = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA)
        return "${formatter.format(Date(effectiveEnd))}到期"
    }

    /**
     * 生成折扣展示文案.
     * @param coupon 优惠券数据.
     */
    fun formatDiscountLabel(coupon: DataBean): String {
        // Without a discount, the label falls back to the title, or to "—" when the title is null
        // or blank.
        val discount = coupon.discount ?: return coupon.title.orEmpty().ifBlank { "—" }
        // Example: 0.855 × 100 = 85.5, which rounds half-up to 86; 0.85 gives "85" with no decimal
        // point.
        val percent = BigDecimal.valueOf(discount)
            .multiply(BigDecimal(100))
            .setScale(0, RoundingMode.HALF_UP)
        return percent.toPlainString()
    }

    fun capDeduction(deduction: Int, baseAmount: Int): Int {
        // Example: deduction 150 on base 100 gives 100; a zero or negative input on either side
        // gives 0.
        if (baseAmount <= 0 || deduction <= 0) return 0
        return deduction.coerceAtMost(baseAmount)
    }

    /**
     * 判断专属券是否匹配当前账号.
     * @param coupon 优惠券数据.
     * @param accountId 当前账号ID.
     */
    fun isAccountMatch(coupon: DataBean, accountId: Int?): Boolean {
        // Only type 1 coupons are checked against the account; for them a null or non-positive
        // accountId matches anyone.
        if (coupon.type != 1) return true
        val couponAccountId = coupon.accountId ?: return true
        if (couponAccountId <= 0) return true
        return couponAccountId == accountId
    }
}
