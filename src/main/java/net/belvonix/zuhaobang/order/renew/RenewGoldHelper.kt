/*
 * Works out how gold coins may reduce a payment, with all money kept as whole fen. maxDeductFen
 * caps the deduction at half the payment, rounded to 0.1 yuan. maxGoldUsable turns that cap into
 * gold at ten gold per fen, limits it by the balance and floors it to 100. canUseGold gates on the
 * result, and buildOptions lists a MAX choice plus the 100 and 500 tiers that fit the cap.
 */
package net.belvonix.zuhaobang.order.renew

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.min

object RenewGoldHelper {

    enum class Kind {
        MAX,
        TIER_100,
        TIER_500,
        NONE
    }

    data class Option(
        val kind: Kind,
        val goldAmount: Int,
        val deductFen: Int,
        val title: String,
        val selected: Boolean
    )

    fun roundPayFen(fen: Int): Int {
        if (fen <= 0) return 0
        /**
         * Rounds half up to the nearest 10 fen: 1234 becomes 1230 and 1235 becomes 1240.
         */
        return BigDecimal(fen)
            .divide(BigDecimal(100), 1, RoundingMode.HALF_UP)
            .multiply(BigDecimal(100))
            .setScale(0, RoundingMode.HALF_UP)
            .toInt()
    }

    fun floorToHundred(value: Int): Int = value.coerceAtLeast(0) / 100 * 100

    fun formatPriceYuan(fen: Int): String {
        val rounded = roundPayFen(fen)
        return BigDecimal(rounded)
            .divide(BigDecimal(100), 1, RoundingMode.HALF_UP)
            .toPlainString()
    }

    fun formatYuan(fen: Int): String =
        BigDecimal(fen).divide(BigDecimal(100), 1, RoundingMode.DOWN).toPlainString()

    fun floorToYuan(fen: Int): Int {
        if (fen <= 0) return 0
        return BigDecimal(fen)
            .divide(BigDecimal(100), 1, RoundingMode.DOWN)
            .multiply(BigDecimal(100))
            .setScale(0, RoundingMode.DOWN)
            .toInt()
    }

    /**
     * Turns a fen cap into gold and is the inverse of coinsToFen, since 620 fen allows 6200 gold.
     */
    fun multiplyByTen(value: Int): Int = value.coerceAtLeast(0) * 10

    // Gold is used in steps of 100; every 10 gold is worth 1 fen.
    fun coinsToFen(gold: Int): Int = floorToHundred(gold.coerceAtLeast(0)) / 10

    // At most half of the payment (rounded to 0.1 yuan) may be deducted.
    fun maxDeductFen(payFen: Int): Int {
        if (payFen <= 10) return 0
        val half = BigDecimal(payFen)
            .divide(BigDecimal(100), 1, RoundingMode.HALF_UP)
            .divide(BigDecimal(2), 8, RoundingMode.HALF_UP)
        // For example, 1250 fen rounds to 12.5 yuan, halves to 6.25 and gives 625 fen.
        return half.multiply(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toInt()
    }

    fun canUseGold(gold: Int, payFen: Int): Boolean {
        if (gold < 100 || payFen <= 10) return false
        // For example, a payment of 11 fen gives a cap of 5 fen, which is 50 gold and floors to 0,
        // so gold is refused.
        return maxGoldUsable(gold, payFen) >= 100
    }

    fun maxGoldUsable(gold: Int, payFen: Int): Int {
        val ceiling = maxDeductFen(payFen)
        if (ceiling <= 0) return 0
        // For example, a payment of 1250 fen allows 6250 gold, which floors to 6200 when the
        // balance is 8000.
        return floorToHundred(min(gold.coerceAtLeast(0), multiplyByTen(ceiling)))
    }

    fun buildOptions(gold: Int, payFen: Int, selectedKind: Kind, selectedGold: Int): List<Option> {
        if (!canUseGold(gold, payFen)) return emptyList()
        val maxGold = maxGoldUsable(gold, payFen)
        val maxFen = coinsToFen(maxGold)
        val budget = maxDeductFen(payFen)
        val list = mutableListOf<Option>()
        // When the list is not empty, MAX is always first. It is selected by kind alone, while
        // each tier must also match selectedGold.
        list.add(
            Option(
                Kind.MAX,
                maxGold,
                maxFen,
                "最高抵扣" + formatYuan(maxFen) + "元，最多使用" + maxGold + "金币",
                selectedKind == Kind.MAX
            )
        )
        // The 100 tier is worth 10 fen and the 500 tier 50 fen. Each appears only if the budget
        // covers it.
        if (gold >= 100 && coinsToFen(100) <= budget) {
            val fen100 = coinsToFen(100)
            list.add(
                Option(
                    Kind.TIER_100,
                    100,
                    fen100,
                    "使用100金币,抵扣¥" + formatYuan(fen100),
                    selectedKind == Kind.TIER_100 && selectedGold == 100
                )
            )
        }
        if (gold >= 500 && coinsToFen(500) <= budget) {
            val fen500 = coinsToFen(500)
            list.add(
                Option(
                    Kind.TIER_500,
                    500,
                    fen500,
                    "使用500金币抵扣" + formatYuan(fen500),
                    selectedKind == Kind.TIER_500 && selectedGold == 500
                )
            )
        }
        return list
    }
}
