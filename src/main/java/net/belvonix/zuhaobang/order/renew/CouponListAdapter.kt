/*
 * Shows coupons in a RecyclerView, with one card layout per coupon. Each card is rendered as
 * either a discount or a money amount, using CouponCalculator for the numbers and the dates. The
 * list of CouponListItem entries is replaced wholesale by submitList. Each entry's usable flag
 * both shows the mask and decides whether a tap reaches onClickUsable. The small icon in the
 * condition text is drawn by CenterImageSpan, which centres it vertically on the surrounding text.
 */
package net.belvonix.zuhaobang.order.renew

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.renew.ui.RenewCouponBinding
import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse.DataBean

/**
 * 优惠券列表适配器.
 */
internal class CouponListAdapter(private val onClickUsable: (DataBean) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<CouponListItem>()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<CouponListItem>) {
        // The list is copied into the adapter's own list, so later changes to the caller's list
        // are not seen; the full refresh redraws every row.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
    /**
     * The cast holds because onCreateViewHolder only creates CouponViewHolder, whatever the view
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CouponViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val binding = RenewCouponBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CouponViewHolder(binding)
    }

    inner class CouponViewHolder(private val binding: RenewCouponBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CouponListItem) {
            val coupon = item.raw
            binding.tvCouponName.text = coupon.name.orEmpty()
            binding.tvCouponExpire.text = CouponCalculator.formatEffectiveDate(coupon.effectiveEnd)
            // 按类型渲染金额或折扣信息.
            when (coupon.type) {
                // Any type other than 1, including null, is shown as a money coupon.
                1 -> bindDiscount(coupon)
                else -> bindMoney(coupon)
            }
            // 不可用项需要叠加遮罩.
            binding.vCouponMask.visibility = if (item.usable) View.GONE else View.VISIBLE
            // A listener is set on every bind, so a recycled view always carries the current item;
            // taps on unusable items are ignored.
            binding.root.setOnClickListener {
                if (item.usable) {
                    onClickUsable.invoke(coupon)
                }
            }
        }

        private fun bindDiscount(coupon: DataBean) {
            binding.viewIconCoin.visibility = View.GONE
            val discountText = CouponCalculator.formatDiscountLabel(coupon)
            val spannable = SpannableStringBuilder(discountText)
            // The span starts at the end of the number text, so only the appended 折 gets the
            // smaller size.
            val start = spannable.length
            spannable.append("折")
            spannable.setSpan(
                AbsoluteSizeSpan(
                    binding.root.resources.getDimensionPixelSize(R.dimen.sp_9),
                    false
                ),
                start,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The size is set in pixels because getDimension already converts the dimen; both bind
            // paths set it, so a recycled view never keeps the other path's size.
            binding.tvCouponValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, binding.root.resources.getDimension( R.dimen.sp_20))
            binding.tvCouponValue.text = spannable
            binding.tvCouponMinimum.text = "专属账号"
        }

        private fun bindMoney(coupon: DataBean) {
            binding.viewIconCoin.visibility = View.VISIBLE

            // Both money and minimum are divided by ten and truncated before display, and a null
            // counts as 0.
            val amount = CouponCalculator.scaleDownByTen(coupon.money ?: 0).toString()
            binding.tvCouponValue.text = amount
            binding.tvCouponValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, binding.root.resources.getDimension( R.dimen.sp_20))
            binding.tvCouponMinimum.text = buildConditionText(CouponCalculator.scaleDownByTen(coupon.minimum ?: 0))
        }

        private fun buildConditionText(minimum: Int): CharSequence {
            val context = binding.root.context
            val prefix = "满"
            val suffix = "${minimum}可用"
            // 占位符处显示小图标.
            val placeholder = "\uFFFC"
            // The placeholder is a single object replacement character at index 1, between 满 and
            // the amount, for example 满￼20可用.
            val spannable = SpannableString("$prefix$placeholder$suffix")
            // mutate() keeps size changes from reaching other users of the same drawable; if the
            // drawable cannot be loaded, the text is returned without an icon.
            val drawable = ContextCompat.getDrawable(context, R.drawable.bg_renew_crystal_dot)
                ?.mutate() ?: return "$prefix$suffix"
            val iconSize = context.resources.getDimensionPixelSize(R.dimen.dp_9)
            drawable.setBounds(0, 0, iconSize, iconSize)
            val placeholderIndex = spannable.indexOf(placeholder)
            if (placeholderIndex >= 0) {
                spannable.setSpan(
                    CenterImageSpan(drawable),
                    placeholderIndex,
                    placeholderIndex + placeholder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        }
    }

    /**
     * The span is private, so it is only used for the condition icon built above.
     */
    private class CenterImageSpan(drawable: Drawable) : ImageSpan(drawable) {
        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val drawable = drawable
            canvas.save()
            // 需要把图标垂直居中.
            val fm = paint.fontMetricsInt
            // Example: baseline y 100, ascent −30 and descent 8 give a text centre of 100 + 8 − 19
            // = 89; a 10px icon is then translated to 84.
            val centerY = y + fm.descent - (fm.descent - fm.ascent) / 2f
            val translateY = centerY - drawable.bounds.height() / 2f
            // The save and restore pair keeps this translation from shifting whatever is drawn on
            // the canvas next.
            canvas.translate(x, translateY)
            drawable.draw(canvas)
            canvas.restore()
        }

        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            val rect = drawable.bounds
            if (fm != null) {
                val paintFm = paint.fontMetricsInt
                // Example: ascent −30 and descent 8 give midY −11, so a 10px icon sets the ascent
                // to −16 and the descent to −6, and the line metrics are centred on the icon.
                val midY = paintFm.ascent + (paintFm.descent - paintFm.ascent) / 2
                fm.ascent = midY - rect.height() / 2
                fm.descent = midY + rect.height() / 2
                fm.top = fm.ascent
                fm.bottom = fm.descent
            }
            // The width is the icon's right edge, which equals its size because the bounds start
            // at 0.
            return rect.right
        }
    }
}
