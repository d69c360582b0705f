/*
 * Builds renew package rows from continue-order pricing: each hoursBtn entry, either base or
 * base-gift, becomes an hourly row priced at base times perHourPrice, a positive perDayPrice
 * appends one day row, and exactly one row is then marked selected. Amounts stay in fen and are
 * formatted as yuan.
 */
package net.belvonix.zuhaobang.order.renew

import java.util.Locale
import net.belvonix.zuhaobang.bean.ContinueOrderInfoResponse

object RenewPackageItemBuilder {

    fun buildRenewItems(data: ContinueOrderInfoResponse.DataBean, preferSelectedId: String?): List<RenewPackageItem> {
        // A missing hourly price counts as 0.
        val per = data.perHourPrice ?: 0
        val list = mutableListOf<RenewPackageItem>()
        for (btn in data.hoursBtn.orEmpty()) {
            val trimmed = btn.trim()
            if (trimmed.isEmpty()) continue
            val parts = trimmed.split("-")
            // Entries with a non-numeric or non-positive base are skipped.
            val base = parts[0].toIntOrNull() ?: continue
            if (base <= 0) continue
            val gift = parts.getOrNull(1)?.toIntOrNull()?.coerceAtLeast(0) ?: 0
            val paidFen = base * per
            val totalHours = base + gift
            // With per 500 and "3-1": paid is 1500 fen, total is 4 hours, and unit is 375 fen per
            // hour, shown as 3.8元/时.
            val unitFen = if (totalHours > 0) paidFen.toDouble() / totalHours else per.toDouble()
            val promoText = if (gift > 0) {
                "租${base}送${gift}"
            } else {
                null
            }
            list.add(
                RenewPackageItem(
                    id = "h_$trimmed",
                    durationText = "${base}小时",
                    priceText = formatPrice(paidFen),
                    unitPriceText = formatHourlyPrice(unitFen),
                    promoText = promoText,
                    rentHours = base,
                    giftHours = gift,
                    payAmountFen = paidFen,
                    rawHoursBtn = trimmed
                )
            )
        }
        data.perDayPrice?.takeIf { it > 0 }?.let { dayFen ->
            list.add(
                RenewPackageItem(
                    id = "d_1",
                    durationText = "1天",
                    priceText = formatPrice(dayFen),
                    unitPriceText = formatHourlyPrice(dayFen / 24.0),
                    isDay = true,
                    rentHours = 24,
                    giftHours = 0,
                    payAmountFen = dayFen
                )
            )
        }
        if (list.isEmpty()) return list
        // A null or stale preferred id falls back to the last row, which is the day row if one is
        // present.
        val selectedId = preferSelectedId?.takeIf { id -> list.any { it.id == id } } ?: list.last().id
        return list.map { it.copy(selected = it.id == selectedId) }
    }

    /**
     * For example, 1550 fen formats as 15.5元.
     */
    fun formatPrice(fen: Int): String = String.format(Locale.CHINA, "%.1f元", fen / 100.0)

    fun formatHourlyPrice(fenPerHour: Double): String =
        String.format(Locale.CHINA, "%.1f元/时", fenPerHour / 100.0)
}
