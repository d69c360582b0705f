/*
 * Drives the renewal panel for a running rental order: it fetches the renewal packages for the
 * current order, lets the user pick a package or step the duration, and reprices the order each
 * time a choice changes. Server data reaches continueOrderData through loadContinueOrderInfo and
 * bindContinueOrderInfo, which then start coupon and VIP requests whose handlers receive this
 * fragment. Every selection change ends in refreshPaySummary, which applies the list price,
 * coupon, rounding, VIP discount, gold deduction and any VIP card price in that order and stores
 * the result in lastFinalFen. The renew button uses that amount either to open crystal recharge or
 * to confirm and submit, after which packages and the countdown are fetched again. A main-thread
 * Handler redraws the remaining time every second from the order end time plus a server clock
 * offset.
 */
package net.belvonix.zuhaobang.order.renew

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.renew.ui.RenewPackageBinding
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import net.belvonix.zuhaobang.MainActivity
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.bean.ContinueOrderInfoResponse
import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse
import net.belvonix.zuhaobang.bean.CreateOrderAndPayResponseBean
import net.belvonix.zuhaobang.bean.OrderInfoResponse
import net.belvonix.zuhaobang.bean.PlayerVipInfoResponse
import net.belvonix.zuhaobang.enums.GameEnum
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.order.floatwindow.RenewCountdownManager

/**
 * Only _binding and continueOrderData are cleared in onDestroyView, so choices such as
 * vipSelected, selectedCouponId or the gold kind carry over if this same instance gets a new view.
 */
class RenewPackageFragment : BaseRenewFragment() {

    private var _binding: RenewPackageBinding? = null
    /**
     * Throws IllegalStateException outside the onCreateView to onDestroyView window;
     * bindRemainingTime reads _binding with safe calls instead, so a tick or a late order-info
     * response finds no view without throwing.
     */
    private val binding get() = checkNotNull(_binding)

    // 服务端下发套餐
    private var continueOrderData: ContinueOrderInfoResponse.DataBean? = null
    /**
     * Assigned in setupPackageList; the public refreshPaySummary reads it through
     * currentOrderAmountFen, so calling it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var packageAdapter: PackageAdapter
    /**
     * The selection lives in each item's selected flag; selectPackage and stepDurationHours
     * replace the whole list with copies and resubmit it instead of mutating items.
     */
    private var packageItems: List<RenewPackageItem> = emptyList()

    // 剩余时间
    private var orderEndTimeMs: Long? = null
    /**
     * Server time minus client time at fetch; adding it to System.currentTimeMillis estimates
     * server now. If the server reports 1_000_500 while the client reads 1_000_000, the offset is
     * 500 ms.
     */
    private var serverClientOffsetMs: Long = 0L

    private val countdownHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms until startCountdown or onDestroyView removes it, and keeps
     * firing after the time reaches zero.
     */
    private val countdownTick = object : Runnable {
        override fun run() {
            bindRemainingTime()
            countdownHandler.postDelayed(this, 1000L)
        }
    }
    // 时长选择
    private var rentHoursValue: Int = 1
    /**
     * In day mode rentHoursValue is kept at rentDaysValue * 24; in hour mode rentDaysValue is left
     * untouched and ignored.
     */
    private var rentDaysValue: Int = 1
    // 优惠券
    private var selectedCouponId: Int? = null
    /**
     * Set by both picker callbacks, including clearing; resolveCouponSelection keeps the manual
     * choice only while it stays usable and resets this flag when it falls back to the automatic
     * pick.
     */
    var couponPickedByUser = false
    var couponList: List<CouponEffectiveListResponse.DataBean> = emptyList()
    // vip信息
    var vipInfo: PlayerVipInfoResponse.DataBean? = null
    /**
     * Index into vipInfo.vipList, clamped in bindVipInfo and cycled by btnSwitchVipPackages.
     */
    var vipSelectedPos = 0
    /**
     * Only counts for non-members (vipInfo.type 0); when true the selected card's lastPrice is
     * added to the payment and its type is sent with the order.
     */
    private var vipSelected = false
    // 金币
    private var goldBaseFen: Int = 0
    private var selectedGoldKind = RenewGoldHelper.Kind.MAX
    /**
     * A count of gold coins, not fen; RenewGoldHelper.coinsToFen converts it.
     */
    private var selectedGoldAmount = 0
    private var goldPickedByUser = false
    // 平台币
    private var balancePaySelected = true

    // 提交与支付状态
    private var renewSubmitting = false
    /**
     * Payable amount from the latest refreshPaySummary, reused by needsBuyCrystal and the confirm
     * text; 0 before the first summary.
     */
    private var lastFinalFen: Int = 0
    /**
     * Changed only by setPackageDependentEnabled; false while a package request is in flight.
     */
    private var packageDataReady = false

    /** 按选中套餐设置租用时长 */
    private fun applyDurationFromSelectedPackage() {
        // The unit label doubles as the day/hour mode flag read by isDayMode, so a day package
        // resets to 1 day (24 hours) and writes "天", while an hour package copies its rentHours
        // and leaves rentDaysValue as it was.
        val cur = packageAdapter.findSelected() ?: return
        if (cur.isDay) {
            rentDaysValue = 1
            rentHoursValue = 24
            binding.tvRentHours.text = "1"
            binding.tvRentUnit.text = "天"
        } else {
            rentHoursValue = cur.rentHours
            binding.tvRentHours.text = cur.rentHours.toString()
            binding.tvRentUnit.text = "时"
        }
    }

    /** 绑定各个套餐的栏目事件 */
    private fun bindClicks() {
        // 返回
        binding.btnBackHome.setOnClickListener {
            panelContract?.backToHome()
        }
        binding.btnBackIv.setOnClickListener {
            panelContract?.backToHome()
        }
        binding.ivBack.setOnClickListener {
            panelContract?.closeRenew()
        }
        // 套餐时长点击事件
        binding.btnDurationMinus.setOnClickListener {
            // Needed because the minus and plus buttons are not in the list
            // setPackageDependentEnabled disables, so this guard alone stops steps before data
            // arrives.
            if (!packageDataReady) return@setOnClickListener
            stepDurationHours(-1)
        }
        binding.btnDurationPlus.setOnClickListener {
            if (!packageDataReady) return@setOnClickListener
            stepDurationHours(+1)
        }

        // 优惠劵点击事件
        binding.btnPickCoupon.setOnClickListener {
            if (!packageDataReady) return@setOnClickListener
            if (couponList.isEmpty()) return@setOnClickListener
            openCouponPicker()
        }
        // vip
        binding.btnVip.setOnClickListener {
            val vipInfo = this.vipInfo ?: return@setOnClickListener
            // Toggling is only for non-members (type null or 0) when the server offers a positive
            // vipDiscount; members see the discount as information.
            if ((vipInfo.type ?: 0) != 0 || (continueOrderData?.vipDiscount ?: 0) <= 0) {
                return@setOnClickListener
            }
            vipSelected = !vipSelected
            refreshCheckUi()
            refreshPaySummary()
        }
        // vipList轮换套餐
        binding.btnSwitchVipPackages.setOnClickListener {
            val vipList = vipInfo?.vipList ?: return@setOnClickListener
            if (vipList.isEmpty()) return@setOnClickListener
            // Wraps around: with 3 plans, position 2 goes to 0. bindVipInfo ends with
            // refreshPaySummary, so a selected card's new price is counted at once.
            vipSelectedPos = (vipSelectedPos + 1) % vipList.size
            bindVipInfo()
        }
        // 金币
        binding.btnPickCoin.setOnClickListener {
            if (!packageDataReady) return@setOnClickListener
            openGoldPicker()
        }
        // 平台币
        binding.btnBalancePay.setOnClickListener {
            // Needs only continueOrderData, not packageDataReady; turning balance pay off makes
            // needsBuyCrystal true, so the main button becomes recharge.
            if (continueOrderData == null) return@setOnClickListener
            balancePaySelected = !balancePaySelected
            refreshCheckUi()
            refreshPaySummary()
        }
        // 立即续租按钮
        binding.btnRenewNow.setOnClickListener {
            if (!packageDataReady || renewSubmitting) return@setOnClickListener
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK;
            // the panel is closed first and MainActivity gets the open_cry-recharge extra.
            if (needsBuyCrystal()) {
                panelContract?.closeRenew()
                val intent = Intent(context, MainActivity::class.java)
                    .putExtra("open_cry-recharge", true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                MainApplication.getInstance().startActivity(intent)
                return@setOnClickListener
            }

            // The dialog's confirm action is what calls submitRenewOrder.
            showRenewConfirmDialog()
        }
    }

    /** 金币区域显示 */
    private fun bindCoinRow(discountFen: Int) {
        val totalGold = continueOrderData?.goldBalance ?: 0
        // Bases of 10 fen or less show "不使用" without looking at the gold balance.
        if (goldBaseFen <= 10) {
            // 基础金额不足：不使用
            binding.tvCoinValue.setText("不使用")
            return
        }
        // When RenewGoldHelper.canUseGold refuses, the row shows the current gold balance instead
        // of a deduction.
        if (!RenewGoldHelper.canUseGold(totalGold, goldBaseFen)) {
            // 金币不足：提示当前金币
            binding.tvCoinValue.setText("满100金币可用，当前金币" + totalGold)
            return
        }
        // 展示当前抵扣
        val reduceCoin = selectedGoldAmount
        val reduceFen = discountFen
        // discountFen is what resolveGoldSelection returned; MAX shows both the yuan value and the
        // coin count, fixed tiers show coins and yuan.
        if (selectedGoldKind == RenewGoldHelper.Kind.NONE || reduceFen <= 0) {
            binding.tvCoinValue.setText("不使用")
        } else if (selectedGoldKind == RenewGoldHelper.Kind.MAX) {
            binding.tvCoinValue.setText(
                "最高抵扣" + RenewGoldHelper.formatYuan(reduceFen) + "元" + "，最多使用" + reduceCoin + "金币"
            )
        } else {
            binding.tvCoinValue.setText(
                "使用" + reduceCoin + "金币抵扣" + RenewGoldHelper.formatYuan(reduceFen)
            )
        }
    }

    /** 绑定服务端返回的数据 */
    private fun bindContinueOrderInfo(data: ContinueOrderInfoResponse.DataBean) {
        continueOrderData = data
        // 构建套餐列表
        val selectedHint = packageAdapter.findSelected()?.id
        packageItems = RenewPackageItemBuilder.buildRenewItems(data, selectedHint)
        // 绑定服务端套餐
        packageAdapter.submitList(packageItems)
        // 绑定时长
        applyDurationFromSelectedPackage()
        refreshGiftTips()
        // 平台币
        binding.tvBalanceCrystal.text =
            CouponCalculator.scaleDownByTen(data.consumeBalance ?: 0).toString() + ")"

        // Gold goes back to automatic MAX with amount 0; resolveGoldSelection fills in the real
        // amount during refreshPaySummary. The coupon choice is not reset here.
        goldPickedByUser = false
        selectedGoldKind = RenewGoldHelper.Kind.MAX
        selectedGoldAmount = 0
        refreshCheckUi()
        refreshPaySummary()
    }

    /** 绑定优惠券栏目 */
    private fun bindCouponRow(finalFen: Int) {
        // With nothing selected, the idle text tells "choose one" from "none available" by testing
        // each coupon against finalFen and the order's accountId.
        val selectedRaw = selectedCoupon()
        if (selectedRaw == null) {
            val hasUsable = couponList.any {
                CouponCalculator.isUsable(it, finalFen, continueOrderData?.accountId)
            }
            val text = when {
                couponList.isNotEmpty() && hasUsable -> "请选择优惠券"
                else -> "暂无可用优惠券"
            }
            bindCouponValueIdle(text)
            return
        }

        // A null or blank coupon name falls back to "优惠券".
        val title = selectedRaw.name.orEmpty().ifBlank { "优惠券" }
        bindCouponValueSelected(title)
    }

    /** 未选优惠券时：纯文字 */
    private fun bindCouponValueIdle(text: String) {
        val tv = binding.tvCouponValue
        tv.text = text
        // Every style the selected state sets is undone here (color, size, background, icon, side
        // padding), because the TextView keeps them between calls.
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_a8a8a8))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_13))
        tv.setBackgroundResource(0)
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        tv.compoundDrawablePadding = 0
        tv.setPadding(0, tv.paddingTop, 0, tv.paddingBottom)
    }

    /** 已选优惠券：橙色文字 + 背景 + 图标 */
    private fun bindCouponValueSelected(text: String) {
        val tv = binding.tvCouponValue
        tv.text = text
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4603))
        // The selected style uses smaller text and pads only the right side; the left side holds
        // the coupon icon.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_10))
        tv.setBackgroundResource(R.drawable.bg_fffaf5_4dp_border_ff6b00)
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_renew_coupon, 0, 0, 0)
        tv.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.dp_4)
        val pad = resources.getDimensionPixelSize(R.dimen.dp_4)
        tv.setPadding(0, tv.paddingTop, pad, tv.paddingBottom)
    }

    /** 倒计时绑定 */
    private fun bindRemainingTime() {
        val endMs = orderEndTimeMs
        // A null end time skips the expiry check and formatRemaining then shows "--:--:--".
        if (endMs != null) {
            val nowServerMs = System.currentTimeMillis() + serverClientOffsetMs
            val remainMs = endMs - nowServerMs
            // While expired, each tick writes zeros and calls RenewCountdownManager.checkAndEnd
            // again.
            if (remainMs <= 0L) {
                _binding?.tvRemainingTime?.text = "00:00:00"
                panelContract?.let { RenewCountdownManager.checkAndEnd(it) }
                return
            }
        }
        _binding?.tvRemainingTime?.text = formatRemaining()
    }

    /** vip信息绑定 */
    @SuppressLint("SetTextI18n")
    fun bindVipInfo() {
        // Without VIP info the row is hidden and vipSelected cleared, so no card price is charged.
        val info = vipInfo
        if (info == null) {
            binding.btnVip.isVisible = false
            vipSelected = false
            return
        }

        binding.btnVip.isVisible = true
        val vipDiscount = continueOrderData?.vipDiscount ?: 0
        // Any nonzero type is an existing member; types 1 to 4 map to week, month, quarter and
        // year card names.
        val isVipMember = (info.type ?: 0) != 0

        if (isVipMember) {
            binding.vipName.text = "VIP会员" + when (info.type) {
                1 -> "周卡"
                2 -> "月卡"
                3 -> "季卡"
                4 -> "年卡"
                else -> ""
            }
            binding.tvVipDesc.isVisible = false
            binding.tvVipSavePrice.isVisible = false
            // Members get an arrow and a discount label; the check icon and savings hint are
            // hidden.
            binding.tvVipPrice.text = "$vipDiscount" + "折"
            binding.tvVipPrice.setTextColor(resources.getColor(R.color.color_ff6b00))
            binding.ivVipCheck.isVisible = false
            binding.ivVipArrow.isVisible = true
        } else {
            val vipList = info.vipList.orEmpty()
            if (vipList.isEmpty()) {
                binding.btnVip.isVisible = false
                return
            }
            // Clamps the index in case vipList is shorter than when vipSelectedPos was set.
            vipSelectedPos = vipSelectedPos.coerceIn(0, vipList.lastIndex)
            val vip = vipList[vipSelectedPos]
            binding.vipName.text = vip.name.orEmpty()
            binding.tvVipDesc.isVisible = true
            binding.tvVipDesc.text = "享$vipDiscount" +
                    "折 + ${vip.coupons?.size ?: 0}张优惠券 ${getVipCouponsValue(vip.coupons.orEmpty())}"

            val lastPrice = vip.lastPrice ?: 0
            // lastPrice is in fen: 1990 gives "¥19.9" and 2000 gives "¥20", since toPlainString
            // avoids the 2E+1 form stripTrailingZeros produces.
            binding.tvVipPrice.text =
                "¥${BigDecimal(lastPrice).divide(BigDecimal(100), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()}"
            binding.tvVipSavePrice.isVisible = true
            binding.ivVipCheck.isVisible = true
            binding.ivVipArrow.isVisible = false
            refreshCheckUi()
        }
        refreshPaySummary()
    }

    /** 当前时长套餐原价（订单 amount） */
    private fun currentOrderAmountFen(): Int {
        val selected = packageAdapter.findSelected()
        val daysMode = isDayMode()
        // A package price applies only while the selected hour package still matches
        // rentHoursValue in hour mode. Example: 5h package selected at 2000 fen, user steps to 6h
        // with perHourPrice 450, giving 2700.
        return if (selected != null && !selected.isDay
            && selected.rentHours == rentHoursValue && !daysMode
        ) {
            selected.payAmountFen
        } else if (daysMode) {
            // Day mode prefers the server perDayPrice, then the selected day package's price, then
            // 0, times rentDaysValue.
            val perDay = continueOrderData?.perDayPrice
                ?: selected?.takeIf { it.isDay }?.payAmountFen
                ?: 0
            perDay * rentDaysValue
        } else {
            // Without a perHourPrice the amount is 0.
            val perHour = continueOrderData?.perHourPrice ?: 0
            perHour * rentHoursValue
        }
    }

    /** 格式化剩余时间 */
    private fun formatRemaining(): String {
        val endMs = orderEndTimeMs ?: return "--:--:--"
        val nowServerMs = System.currentTimeMillis() + serverClientOffsetMs
        // Integer division drops partial seconds and negative remainders clamp to 0: 3_725_400 ms
        // gives 3725 s, "01:02:05". Hours above 99 simply widen the field.
        val remainSec = ((endMs - nowServerMs) / 1000L).coerceAtLeast(0L)
        val h = remainSec / 3600L
        val m = (remainSec % 3600L) / 60L
        val s = remainSec % 60L
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
    }

    private fun getVipCouponsValue(coupons: List<PlayerVipInfoResponse.DataBean.VipListBean.CouponsBean>): String {
        return try {
            if (coupons.isNotEmpty()) {
                var couponsValue = BigDecimal(0)
                for (i in coupons.indices) {
                    // Sums money in fen and divides by 100: 500 + 300 gives "(价值8元)". toInt
                    // truncates, so totals below 1 yuan give an empty string, as does any
                    // exception while summing.
                    couponsValue = couponsValue.add(BigDecimal(coupons[i].money))
                }
                couponsValue = couponsValue.divide(BigDecimal(100))
                if (couponsValue.toInt() > 0) {
                    return "(价值$couponsValue" + "元)"
                }
            }
            ""
        } catch (e: Exception) {
            ""
        }
    }

    /** 判断余额是支付还是购买水晶 */
    private fun needsBuyCrystal(): Boolean {
        val balanceCrystal = CouponCalculator.scaleDownByTen(continueOrderData?.consumeBalance ?: 0)
        val finalCrystal = CouponCalculator.scaleDownByTen(lastFinalFen)
        // Both sides go through the same scaleDownByTen before comparing; turning balance pay off
        // forces true whatever the balance.
        return !balancePaySelected || balanceCrystal < finalCrystal
    }

    /** 打开优惠券选择弹窗 */
    private fun openCouponPicker() {
        // Coupons are judged against the list price before VIP and gold, the same base
        // resolveCouponSelection uses.
        val finalFen = currentOrderAmountFen()
        val accountId = continueOrderData?.accountId

        // Coupons for another account are left out entirely; unusable ones for this account stay
        // in the list, flagged.
        val filtered = couponList.filter { coupon ->
            CouponCalculator.isAccountMatch(coupon, accountId)
        }

        // Order: usable first, then higher money; ties are broken by the comparator below.
        val items = filtered.map { coupon ->
            val couponId = coupon.couponId
            CouponListItem(
                raw = coupon,
                usable = CouponCalculator.isUsable(coupon, finalFen, accountId),
                selected = couponId != null && couponId == selectedCouponId
            )
        }.sortedWith(
            compareByDescending<CouponListItem> { it.usable }
                .thenByDescending { it.raw.money ?: 0 }
                .thenComparator { a, b ->
                    when {
                        // Among usable coupons with equal money the smaller deduction sorts first;
                        // among unusable ones the smaller minimum goes first and a null minimum
                        // goes last.
                        a.usable && b.usable -> compareValues(
                            CouponCalculator.calculateDeduction(a.raw, finalFen),
                            CouponCalculator.calculateDeduction(b.raw, finalFen)
                        )
                        !a.usable && !b.usable -> compareValues(a.raw.minimum ?: Int.MAX_VALUE,
                            b.raw.minimum ?: Int.MAX_VALUE)
                        else -> 0
                    }
                }
        )

        panelContract?.showCouponPicker(
            items,
            binding.btnPickCoupon,
            { couponId ->
                selectedCouponId = couponId as? Int
                couponPickedByUser = true
                refreshPaySummary()
            },
            {
                selectedCouponId = null
                couponPickedByUser = true
                refreshPaySummary()
            },
        )
    }

    /** 打开金币选择弹窗 */
    private fun openGoldPicker() {
        val totalGold = continueOrderData?.goldBalance ?: 0
        // goldBaseFen comes from the latest summary, so the options match the post-VIP amount on
        // screen.
        if (!RenewGoldHelper.canUseGold(totalGold, goldBaseFen)) {
            return
        }
        val options = RenewGoldHelper.buildOptions(
            totalGold, goldBaseFen,
            selectedGoldKind, selectedGoldAmount
        )
        if (options.isEmpty()) return
        panelContract?.showGoldPicker(
            options,
            binding.btnPickCoin,
            { opt -> opt as RenewGoldHelper.Option
                selectedGoldKind = opt.kind
                selectedGoldAmount = opt.goldAmount
                goldPickedByUser = true
                refreshPaySummary()
            },
            {
                selectedGoldKind = RenewGoldHelper.Kind.NONE
                selectedGoldAmount = 0
                goldPickedByUser = true
                refreshPaySummary()
            }
        )
    }

    /** 平台币、vip信息绑定 */
    private fun refreshCheckUi() {
        val data = continueOrderData ?: return
        // The VIP check icon is drawn only for non-members when a discount is offered, matching
        // when btnVip can toggle.
        if ((data.vipDiscount ?: 0) > 0 && (vipInfo?.type ?: 0) == 0) {
            if (vipSelected) {
                binding.ivVipCheck.setImageResource(R.drawable.bg_renew_check_on)
            } else {
                binding.ivVipCheck.setImageResource(R.drawable.radio_uncheck)
            }
        }

        if (balancePaySelected) {
            binding.ivBalanceCheck.setBackgroundResource(R.drawable.bg_renew_check_on)
        } else {
            binding.ivBalanceCheck.setBackgroundResource(R.drawable.radio_uncheck)
        }
    }

    /** 赠送时长提示 */
    @SuppressLint("SetTextI18n")
    private fun refreshGiftTips() {
        val selected = packageAdapter.findSelected()
        if (selected == null) {
            binding.tvGiftTips.isVisible = false
            return
        }
        // The gift tip for the selected package holds only while the user has not stepped away: a
        // day package needs day mode, an hour package needs its exact hours in hour mode.
        val selectionStillMatches =
            if (selected.isDay) isDayMode() else !isDayMode() && rentHoursValue == selected.rentHours
        if (selected.giftHours > 0 && selectionStillMatches) {
            binding.tvGiftTips.isVisible = true
            binding.tvGiftTips.text =
                "满足条件，可玩" + (rentHoursValue + selected.giftHours) + "小时"
            return
        }
        // Otherwise the next package is advertised; no tip if there is none, it is a day package
        // or it is the current one.
        val nextItem = packageAdapter.findNextItem()
        if (nextItem == null || nextItem.isDay || nextItem.id == selected.id) {
            binding.tvGiftTips.isVisible = false
            return
        }
        binding.tvGiftTips.isVisible = true
        // Example: at 6h with a next package of 8h gifting 2 and perHourPrice 300, this reads
        // "再多2小时,即可享受租8送2(立减6.00元)".
        val more = nextItem.rentHours - rentHoursValue
        val perPrice = continueOrderData?.perHourPrice ?: 0
        // The saving is perHourPrice in yuan times the next package's giftHours, at two decimals;
        // the span colors from saveStr to the end.
        val saveStr = "(" + "立减" + BigDecimal(perPrice).divide(
            BigDecimal(100),
            2,
            RoundingMode.HALF_UP
        ).multiply(
            BigDecimal(nextItem.giftHours)
        ).setScale(2, RoundingMode.HALF_UP) + "元)"
        val msg = "再多${more}小时,即可享受租${nextItem.rentHours}送${nextItem.giftHours}$saveStr"
        val span = SpannableString(msg)
        val start = msg.indexOf(saveStr)
        if (start >= 0) {
            span.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_ff6b00)),
                start, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.tvGiftTips.text = span
    }

    /** 刷新当前订单倒计时 */
    private fun refreshOrderCountdownAfterRenew() {
        // Runs at view creation and after a successful renew.
        val orderId = currentOrderId() ?: return
        launchRequest(
            params = FetchOrderInfo(orderId),
            onSuccess = { info: OrderInfoResponse ->
                if (info.success == true) {
                    val data = info.data
                    if (data != null) {
                        orderEndTimeMs = data.endTime
                        // Without serverDate the offset is 0 and the client clock is used as is.
                        serverClientOffsetMs = data.serverDate?.let { serverDate ->
                            serverDate - System.currentTimeMillis()
                        } ?: 0L
                        // Falls back to currentOrderId when the response has no orderId.
                        RenewCountdownManager.start(
                            orderId = data.orderId ?: currentOrderId(),
                            endTimeMillis = orderEndTimeMs,
                            serverOffset = serverClientOffsetMs,
                        )
                        val c = panelContract
                        // If the shared countdown reports the order has ended, the state is
                        // neither saved nor bound.
                        if (c != null && RenewCountdownManager.checkAndEnd(c)) return@launchRequest
                        c?.saveRenewState(
                            orderEndTimeMs,
                            serverClientOffsetMs,
                        )
                        bindRemainingTime()
                    }
                }
            },
            onError = OnCountdownRefreshError,
            cancelPrevious = false,
        )
    }

    /** 支付信息绑定 */
    @SuppressLint("SetTextI18n")
    fun refreshPaySummary() {
        // Price pipeline: list price, minus coupon, rounded by floorToYuan, minus VIP discount,
        // minus gold, plus any VIP card price, then roundPayFen.
        val finalFen = currentOrderAmountFen() // 订单原价

        // Must come first, since it may change selectedCouponId before the deduction is read.
        resolveCouponSelection(finalFen)
        val selectedRaw = selectedCoupon()
        var couponDiscountFen = 0
        if (selectedRaw != null) {
            couponDiscountFen = CouponCalculator.calculateDeduction(selectedRaw, finalFen)
        }
        val vipDiscount = continueOrderData?.vipDiscount ?: 0
        val isVipMember = vipInfo != null && (vipInfo?.type ?: 0) != 0
        // A non-member who ticked VIP buys a card: the discount applies and the card's lastPrice
        // is added below.
        val userVip = vipInfo?.type == 0 && vipSelected
        // Discounts outside 1..99, such as 0 or 100, never apply.
        val vipApplicable = (isVipMember || userVip) && (vipDiscount in 1..99)
        val afterCouponFen = (finalFen - couponDiscountFen).coerceAtLeast(0)
        val roundedFen = RenewGoldHelper.floorToYuan(afterCouponFen)
        // The part floorToYuan removed is shown as savings.
        val roundingSaveFen = (afterCouponFen - roundedFen).coerceAtLeast(0)
        val vipDiscountSave = if (vipApplicable) {
            CouponCalculator.calculateRemaining(roundedFen, vipDiscount)
        } else {
            0
        }
        val vipPrice = if (userVip) {
            vipInfo?.vipList?.getOrNull(vipSelectedPos)?.lastPrice ?: 0
        } else {
            0
        }
        val afterVipFen = (roundedFen - vipDiscountSave).coerceAtLeast(0)
        // Also records afterVipFen in goldBaseFen as a side effect.
        val goldSaveFen = resolveGoldSelection(afterVipFen)
        val payFen =
            RenewGoldHelper.roundPayFen((afterVipFen - goldSaveFen + vipPrice).coerceAtLeast(0))
        lastFinalFen = payFen
        binding.tvPayAmount.text = "¥ " + RenewGoldHelper.formatPriceYuan(payFen)
        binding.tvPayCrystal.text = CouponCalculator.scaleDownByTen(payFen).toString() + ")"
        // The shown discount sums coupon, rounding, VIP and gold savings; a card price is never
        // subtracted from it.
        binding.tvDiscountAmount.text =
            "已优惠: ¥ " + RenewGoldHelper.formatPriceYuan(vipDiscountSave + couponDiscountFen + roundingSaveFen + goldSaveFen)

        bindCoinRow(goldSaveFen)

        // The non-member hint uses the list price, not the post-coupon amount the real discount
        // uses, and rounds down.
        if (vipDiscount > 0 && vipInfo?.type == 0) {
            val saveFen = CouponCalculator.calculateRemaining(finalFen, vipDiscount)
            val savePriceStr = BigDecimal(saveFen).divide(BigDecimal(100), 2, RoundingMode.DOWN)
            binding.tvVipSavePrice.text = "开通本单立减" + "$savePriceStr" + "元"
        }
        // The label follows needsBuyCrystal, the same test the click handler uses.
        binding.btnRenewNow.text = if (needsBuyCrystal()) {
            "购买紫水晶"
        } else {
            "立即续租"
        }
    }

    /** 剩余毫秒数 */
    private fun remainingMs(): Long {
        val endMs = orderEndTimeMs ?: return 0L
        val nowServerMs = System.currentTimeMillis() + serverClientOffsetMs
        // No end time yields 0, so shouldWarnBanPlayWithin15Min treats an unknown end as within 15
        // minutes.
        return (endMs - nowServerMs).coerceAtLeast(0L)
    }

    /**处理并绑定优惠券 */
    private fun resolveCouponSelection(finalFen: Int) {
        if (couponList.isEmpty()) {
            selectedCouponId = null
            bindCouponRow(finalFen)
            return
        }
        val accountId = continueOrderData?.accountId
        val usableList = couponList.filter { coupon ->
            CouponCalculator.isUsable(coupon, finalFen, accountId)
        }
        val usableCouponIds = usableList.mapNotNull { it.couponId }.toSet()
        // 用户手动选择（或清除）且仍可用时保留，否则自动选最优
        val keepCurrent =
            couponPickedByUser && (selectedCouponId == null || selectedCouponId in usableCouponIds)
        // A manual pick survives if it was a clear or is still usable; otherwise the best usable
        // coupon is taken. Example: a coupon with minimum 3000 picked at 3500, then the duration
        // drops the price to 2000, so it is replaced and the manual flag reset.
        if (!keepCurrent) {
            val best = CouponCalculator.pickBestCoupon(usableList, finalFen, accountId)
            selectedCouponId = best?.couponId
            if (couponPickedByUser) {
                couponPickedByUser = false
            }
        }

        bindCouponRow(finalFen)
    }

    /** 计算金币抵扣金额 */
    private fun resolveGoldSelection(baseFen: Int): Int {
        goldBaseFen = baseFen
        val totalGold = continueOrderData?.goldBalance ?: 0
        if (!RenewGoldHelper.canUseGold(totalGold, baseFen)) {
            selectedGoldKind = RenewGoldHelper.Kind.NONE
            selectedGoldAmount = 0
            return 0
        }
        val maxCoins = RenewGoldHelper.maxGoldUsable(totalGold, baseFen)
        val maxFen = RenewGoldHelper.maxDeductFen(baseFen)
        // Without a manual choice, or with MAX, all coins maxGoldUsable allows are used.
        if (!goldPickedByUser || selectedGoldKind == RenewGoldHelper.Kind.MAX) {
            selectedGoldKind = RenewGoldHelper.Kind.MAX
            selectedGoldAmount = maxCoins
            return RenewGoldHelper.coinsToFen(maxCoins)
        }
        if (selectedGoldKind == RenewGoldHelper.Kind.NONE) {
            selectedGoldAmount = 0
            return 0
        }
        // Fixed tiers hold only if the balance covers them and their fen value fits within
        // maxDeductFen; otherwise they fall back to MAX and the manual flag is dropped.
        if (selectedGoldKind == RenewGoldHelper.Kind.TIER_100) {
            val ok = totalGold >= 100 && RenewGoldHelper.coinsToFen(100) <= maxFen
            if (ok) {
                selectedGoldAmount = 100
                return RenewGoldHelper.coinsToFen(100)
            }
            selectedGoldKind = RenewGoldHelper.Kind.MAX
            selectedGoldAmount = maxCoins
            goldPickedByUser = false
            return RenewGoldHelper.coinsToFen(maxCoins)
        }
        if (selectedGoldKind == RenewGoldHelper.Kind.TIER_500) {
            val ok = totalGold >= 500 && RenewGoldHelper.coinsToFen(500) <= maxFen
            if (ok) {
                selectedGoldAmount = 500
                return RenewGoldHelper.coinsToFen(500)
            }
            selectedGoldKind = RenewGoldHelper.Kind.MAX
            selectedGoldAmount = maxCoins
            goldPickedByUser = false
            return RenewGoldHelper.coinsToFen(maxCoins)
        }
        // Any other kind also becomes MAX, but goldPickedByUser is left as it was.
        selectedGoldKind = RenewGoldHelper.Kind.MAX
        selectedGoldAmount = maxCoins
        return RenewGoldHelper.coinsToFen(maxCoins)
    }

    /** 滑动到目标套餐 */
    private fun scrollToPackage(id: String) {
        val index = packageItems.indexOfFirst { it.id == id }
        if (index >= 0) binding.rvPackages.smoothScrollToPosition(index)
    }

    /** 选择并刷新列表内套餐 */
    private fun selectPackage(id: String) {
        // Duration is applied before pricing because currentOrderAmountFen depends on
        // rentHoursValue and the unit label.
        packageItems = packageItems.map { it.copy(selected = it.id == id) }
        packageAdapter.submitList(packageItems)
        applyDurationFromSelectedPackage()
        refreshGiftTips()
        refreshPaySummary()
        scrollToPackage(id)
    }

    private fun selectedCoupon(): CouponEffectiveListResponse.DataBean? {
        // A stale id no longer in couponList yields null, which bindCouponRow shows as no
        // selection.
        val id = selectedCouponId ?: return null
        return couponList.firstOrNull { it.couponId == id }
    }

    /** 设置依赖套餐数据的控件是否可用 */
    private fun setPackageDependentEnabled(enabled: Boolean) {
        // Disabled rows are dimmed to 45% alpha as well as disabled.
        packageDataReady = enabled
        val alpha = if (enabled) 1f else 0.45f
        listOf<View>(
            binding.rowDuration,
            binding.btnPickCoupon,
            binding.btnVip,
            binding.btnPickCoin,
            binding.btnBalancePay,
            binding.btnRenewNow,
        ).forEach {
            it.isEnabled = enabled
            it.alpha = alpha
        }
    }

    /** 设置套餐列表 */
    private fun setupPackageList() {
        // Tapping a package routes through selectPackage, which resubmits the list and reprices.
        packageAdapter = PackageAdapter { item ->
            selectPackage(item.id)
        }
        binding.rvPackages.adapter = packageAdapter
        binding.rvPackages.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        binding.rvPackages.itemAnimator = null
        // The count check keeps a second setup on the same RecyclerView from adding the gap twice.
        if (binding.rvPackages.itemDecorationCount == 0) {
            binding.rvPackages.addItemDecoration(
                LeftGapItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_10)),
            )
        }
    }

    /** 15分钟内禁玩提示语 */
    private fun shouldWarnBanPlayWithin15Min(): Boolean {
        // 15 * 60 * 1000 = 900_000 ms; the warning also needs GameEnum to support the game of the
        // current scan config.
        if (remainingMs() >= 15 * 60 * 1000L) return false
        val scanConfig = OrderManager.currentScanConfig
        return GameEnum.isSupportedGame(scanConfig?.gameId, scanConfig?.packageName)
    }

    /** 显示续租确认弹窗 */
    private fun showRenewConfirmDialog() {
        // The ban warning replaces the price text; otherwise the text names the duration in its
        // unit and scaleDownByTen(lastFinalFen) crystals.
        val content = if (shouldWarnBanPlayWithin15Min()) {
            "你好，由于距离订单结束时间小于15分钟(建议下次提早续租)，该号已开启禁玩。续单后可能会碰到禁玩，请耐心等待禁玩解除即可。是否续租？"
        } else {
            "确认续租" + if (isDayMode()) {
                "$rentDaysValue" + "天"
            } else {
                "$rentHoursValue" + "小时"
            } + "，支付" + CouponCalculator.scaleDownByTen(lastFinalFen) + "紫水晶吗？"
        }

        panelContract?.showConfirmDialog(
            "确认订单",
            content,
            { submitRenewOrder() },
        )
    }

    /** 开启倒计时 */
    private fun startCountdown() {
        // Removing first keeps repeated calls from stacking two ticks.
        countdownHandler.removeCallbacks(countdownTick)
        bindRemainingTime()
        countdownHandler.postDelayed(countdownTick, 1000L)
    }

    /** 调整租用时长 */
    private fun stepDurationHours(delta: Int) {
        // Day mode steps days with a minimum of 1 and keeps hours at days * 24; the selected
        // package does not change.
        if (isDayMode()) {
            rentDaysValue = (rentDaysValue + delta).coerceAtLeast(1)
            rentHoursValue = rentDaysValue * 24
            binding.tvRentHours.text = rentDaysValue.toString()
            binding.tvRentUnit.text = "天"
            refreshGiftTips()
            refreshPaySummary()
            return
        }
        // Hour mode floors at minHourPeriod, itself at least 1; with minHourPeriod 3, minus at 3
        // stays at 3. There is no upper limit.
        val minH = (continueOrderData?.minHourPeriod ?: 1).coerceAtLeast(1)
        val next = (rentHoursValue + delta).coerceAtLeast(minH)
        rentHoursValue = next
        binding.tvRentHours.text = next.toString()
        binding.tvRentUnit.text = "时"
        // Reaching an hour package's exact hours selects it, so its price applies; otherwise the
        // old selection stays and pricing falls to perHourPrice.
        val matched = packageItems.firstOrNull { !it.isDay && it.rentHours == next }
        if (matched != null) {
            packageItems = packageItems.map { it.copy(selected = it.id == matched.id) }
            packageAdapter.submitList(packageItems)
            scrollToPackage(matched.id)
        }

        refreshGiftTips()
        refreshPaySummary()
    }

    /** 提交订单 */
    private fun submitRenewOrder() {
        // Guards double submission from the dialog even though the click handler checks
        // renewSubmitting too.
        if (renewSubmitting) return
        val accountId = continueOrderData?.accountId
        // A null or non-positive accountId stops submission.
        if (accountId == null || accountId <= 0) {
            panelContract?.showToast("账号信息无效")
            return
        }
        // Mode 2 sends days and mode 1 sends hours, with num in the same unit.
        val mode = if (isDayMode()) 2 else 1
        val num = if (isDayMode()) rentDaysValue else rentHoursValue
        val couponId = selectedCouponId
        // True only for a non-member who ticked VIP; then the selected plan's type is sent.
        val isVipMember = vipInfo?.type == 0 && vipSelected
        val vipType = if (isVipMember) {
            vipInfo?.vipList?.getOrNull(vipSelectedPos)?.type
        } else {
            null
        }
        val serverVipDiscount = continueOrderData?.vipDiscount ?: 0
        // The discount is sent only for existing members with a value in 1..99.
        val vipDiscount = serverVipDiscount.takeIf {
            vipInfo != null && (vipInfo?.type ?: 0) != 0 && (it in 1..99)
        }
        val goldNumber = when (selectedGoldKind) {
            RenewGoldHelper.Kind.NONE -> 0
            else -> selectedGoldAmount
        }
        // Locked until either callback restores the button from packageDataReady.
        renewSubmitting = true
        binding.btnRenewNow.isEnabled = false
        // A successful response whose data.type is not 1 (null counts as 1) closes the panel and
        // opens MainActivity with the open_server extra; other successes reset gold and coupon
        // choices and reload packages and the countdown.
        launchRequest(
            params = CreateOrderAndPayAction(
                accountId = accountId,
                mode = mode,
                num = num,
                couponId = couponId,
                vipType = vipType,
                vipDiscount = vipDiscount,
                vipCouponId = null,
                goldNumber = goldNumber,
            ),
            onSuccess = { resp: CreateOrderAndPayResponseBean ->
                renewSubmitting = false
                binding.btnRenewNow.isEnabled = packageDataReady
                if (resp.success == true && (resp.data?.type ?: 1) != 1) {
                    panelContract?.closeRenew()
                    val intent = Intent(context, MainActivity::class.java)
                        .putExtra("open_server", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    MainApplication.getInstance().startActivity(intent)
                    return@launchRequest
                }
                if (resp.success == true) {
                    panelContract?.showToast("续租成功")
                    goldPickedByUser = false
                    couponPickedByUser = false
                    selectedGoldKind = RenewGoldHelper.Kind.MAX
                    selectedGoldAmount = 0
                    selectedCouponId = null
                    loadContinueOrderInfo()
                    refreshOrderCountdownAfterRenew()
                } else {
                    panelContract?.showToast(resp.message ?: "续租失败")
                }
            },
            onError = { msg ->
                renewSubmitting = false
                binding.btnRenewNow.isEnabled = packageDataReady
                panelContract?.showToast(msg)
            },
        )
    }

    /** 更新当前订单信息，刷新按时间租的套餐信息 */
    fun loadContinueOrderInfo() {
        // Without an order id the controls keep their current enabled state and a toast is shown.
        val orderId = currentOrderId() ?: run {
            panelContract?.showToast("订单号无效")
            return
        }
        // Controls stay disabled until bindContinueOrderInfo has run on a successful response; on
        // failure they remain disabled.
        setPackageDependentEnabled(false)
        launchRequest(
            params = FetchContinueOrderInfo(orderId),
            onSuccess = { info: ContinueOrderInfoResponse ->
                val data = info.data
                if (info.success == true && data != null) {
                    bindContinueOrderInfo(data)
                    setPackageDependentEnabled(true)
                    // Coupons are refetched after every successful package load.
                    launchRequest(
                        params = FetchCouponEffectiveList,
                        onSuccess = OnCouponListLoaded(this),
                        onError = OnCouponLoadError,
                        cancelPrevious = false,
                    )
                    // VIP info is fetched only when the server offers a positive discount, so
                    // otherwise the VIP row stays hidden.
                    if ((data.vipDiscount ?: 0) > 0) {
                        launchRequest(
                            params = FetchPlayerVipInfo,
                            onSuccess = OnVipInfoLoaded(this),
                            onError = OnVipLoadError,
                            cancelPrevious = false,
                        )
                    }
                } else {
                    panelContract?.showToast(info.message?.toString() ?: "获取套餐失败")
                }
            },
            onError = { msg ->
                panelContract?.showToast(msg)
            },
        )
    }

    /** 屏幕打开时候启动 */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RenewPackageBinding.inflate(inflater, container, false)
        return binding.root
    }


    /** 屏幕关闭时候停止 */
    override fun onDestroyView() {
        // The tick is removed before _binding is nulled.
        countdownHandler.removeCallbacks(countdownTick)
        _binding = null
        continueOrderData = null
        super.onDestroyView()
    }

    /** 屏幕已经准备好放置数据的时候 */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeds end time and offset from panelContract so the countdown shows before the
        // order-info response arrives.
        orderEndTimeMs = panelContract?.renewId
        serverClientOffsetMs = panelContract?.countdown ?: 0L
        startCountdown()
        setupPackageList()
        bindClicks()
        setPackageDependentEnabled(false)
        // Hidden until bindVipInfo has data to show.
        binding.btnVip.isVisible = false
        refreshCheckUi()
        // setupPackageList must already have run, since loading and pricing read packageAdapter.
        loadContinueOrderInfo()
        refreshOrderCountdownAfterRenew()
    }

    /** 是否为按天租 */
    private fun isDayMode(): Boolean {
        // The unit label is the only day/hour mode state, so anything that writes tvRentUnit
        // switches the pricing path.
        return binding.tvRentUnit.text?.toString() == "天"
    }

    companion object {
        private const val TAG = "RenewPackageFragment"
    }
}
