/*
 * Immutable row model for one renew package; prices are preformatted text, payAmountFen holds the
 * amount in fen, and rawHoursBtn stays null for the day row.
 */
package net.belvonix.zuhaobang.order.renew

data class RenewPackageItem(
    val id: String,
    val durationText: String,
    val priceText: String,
    val unitPriceText: String,
    val promoText: String? = null,
    val isDay: Boolean = false,
    val selected: Boolean = false,
    val rentHours: Int = 0,
    val giftHours: Int = 0,
    val payAmountFen: Int = 0,
    val rawHoursBtn: String? = null,
)
