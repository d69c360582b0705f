/*
 * Shows renewal package cards in a RecyclerView and styles each card as selected, day package or
 * plain. submitList replaces the data and recomputes hasAnyPromo, which bind reads to decide
 * whether a card without a promo label hides that row or keeps its space. The adapter never
 * changes the selection itself. A click on an unselected card goes to onSelect, and the new look
 * appears only after the caller submits a list with new selected values. findSelected and
 * findNextItem let the caller read the current selection.
 */
package net.belvonix.zuhaobang.order.renew

import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.renew.ui.RenewPackageItemBinding
import net.belvonix.zuhaobang.R

/**
 * 套餐列表 RecyclerView 适配器
 * 读取 RenewPackageItem.selected 决定边框样式
 */
class PackageAdapter(
    private val onSelect: (RenewPackageItem) -> Unit
) : RecyclerView.Adapter<PackageAdapter.PackageViewHolder>() {

    private val items = mutableListOf<RenewPackageItem>()

    fun submitList(data: List<RenewPackageItem>) {
        items.clear()
        items.addAll(data)
        // This is computed before notifyDataSetChanged, so every row bound afterwards sees the
        // same value. When no item has promo text, every promo row collapses.
        hasAnyPromo = items.any { !it.promoText.isNullOrBlank() }
        notifyDataSetChanged()
    }

    /** 是否有任何套餐带活动标签，用于控制无标签行的占位 */
    private var hasAnyPromo = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        val binding = RenewPackageItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PackageViewHolder(binding)
    }

    /**
     * Returns the first selected item, or null when none is selected.
     */
    fun findSelected(): RenewPackageItem? = items.find { it.selected }
    fun findNextItem(): RenewPackageItem? {
        // Example with three items: selected index 0 returns index 1, and selected index 2 (the
        // last) returns that same item. With no selection the result is null.
        val selectedIndex = items.indexOfFirst { it.selected }
        return when {
            selectedIndex == -1 -> null
            selectedIndex == items.lastIndex -> items[selectedIndex]
            else -> items[selectedIndex + 1]
        }
    }

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class PackageViewHolder(
        private val binding: RenewPackageItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The flag is kept per holder, so each reused holder installs its outline provider only
         * once.
         */
        private var outlined = false

        /**
         * The result is truncated toward zero. For example, 2dp at density 2.75 gives 5.5, which
         * becomes 5px.
         */
        private fun dpToPx(dp: Int): Int = (dp * binding.root.resources.displayMetrics.density).toInt()

        /** 首次 bind 时通过 outline 设置卡片圆角裁剪 */
        private fun applyOutline() {
            if (outlined) return
            outlined = true
            val card = binding.cardContainer
            val radius = card.resources.getDimension(R.dimen.dp_8)
            // The provider reads the view's current width and height each time the outline is
            // requested, so the rounded clip follows size changes without being installed again.
            card.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            card.clipToOutline = true
        }

        fun bind(item: RenewPackageItem) {
            applyOutline()
            // 文字内容
            binding.tvDuration.text = item.durationText
            binding.tvPrice.text = item.priceText
            binding.tvUnitPrice.text = item.unitPriceText

            // 活动标签
            val promoText = item.promoText
            // There are three cases, which keep the cards aligned. A card with its own label shows
            // it. When another card has a label, this row is INVISIBLE and still takes space. When
            // no card has one, GONE removes the row.
            if (!promoText.isNullOrBlank()) {
                binding.promoContainer.visibility = View.VISIBLE
                binding.tvPromo.text = item.promoText
            } else if (hasAnyPromo) {
                // 有套餐带标签但自己没有 → 占位保留空白位置
                binding.promoContainer.visibility = View.INVISIBLE
            } else {
                // 所有套餐都没有标签 → 完全隐藏标签行
                binding.promoContainer.visibility = View.GONE
            }

            // 选中态样式
            applyStyle(item)

            // 点击事件
            binding.root.setOnClickListener {
                // The item captured here is the one bound now. Rebinding replaces the listener, so
                // a recycled holder reports its current item.
                onItemClick(item)
            }
        }

        /**
         * Each branch resets the card background, the card padding and the three section
         * backgrounds, so a recycled holder drops the previous state's look. The padding sets the
         * visible border width: 2dp when selected and 1dp otherwise. Selected is tested first, so
         * the day style applies only to unselected day items.
         */
        private fun applyStyle(item: RenewPackageItem) {
            val ctx = binding.root.context
            when {
                // 选中：渐变边框（2dp padding 露出背景）+ 渐变色上中下区域
                item.selected -> {
                    binding.cardContainer.setBackgroundResource(R.drawable.bg_renew_pkg_card_stroke_selected)
                    // The padding lets the stroke background show around the inner sections, which
                    // forms the 2dp border.
                    binding.cardContainer.setPadding(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2))
                    binding.tvDuration.setBackgroundResource(R.drawable.bg_renew_pkg_top_selected)
                    binding.priceArea.setBackgroundResource(R.drawable.bg_renew_pkg_mid_selected)
                    binding.tvUnitPrice.setBackgroundResource(R.drawable.bg_renew_pkg_bottom_selected)
                    binding.tvPrice.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                    // These gradients are applied after layout through applyGradientLater, because
                    // they need the view's real size.
                    applyGradientLater(binding.tvDuration)
                    applyGradientLater(binding.tvUnitPrice)
                    // Promo styling is only touched when the item has a label. Without one, bind
                    // has already made the row invisible or gone.
                    if (!item.promoText.isNullOrBlank()) {
                        binding.tvPromo.setBackgroundResource(R.drawable.bg_renew_promo_selected)
                        binding.tvPromo.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                        binding.promoTriangle.setTriangleColor(ContextCompat.getColor(ctx, R.color.color_ff6b00))
                    }
                }
                // 按天续期：1dp 边框 + 橙色文字
                item.isDay -> {
                    binding.cardContainer.setBackgroundResource(R.drawable.bg_renew_pkg_card_stroke_day)
                    binding.cardContainer.setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1))
                    binding.tvDuration.setBackgroundResource(R.drawable.bg_renew_pkg_top_unselected)
                    binding.priceArea.setBackgroundResource(R.drawable.bg_renew_pkg_mid_day)
                    binding.tvUnitPrice.setBackgroundResource(R.drawable.bg_renew_pkg_bottom_plain)
                    val orange = ContextCompat.getColor(ctx, R.color.color_ff6b00)
                    applyTextColor(binding.tvDuration, orange)
                    applyTextColor(binding.tvPrice, orange)
                    applyTextColor(binding.tvUnitPrice, orange)
                    if (!item.promoText.isNullOrBlank()) {
                        binding.tvPromo.setBackgroundResource(R.drawable.bg_renew_promo_unselected)
                        binding.tvPromo.setTextColor(ContextCompat.getColor(ctx, R.color.color_renew_promo_gray_text))
                        binding.promoTriangle.setTriangleColor(ContextCompat.getColor(ctx, R.color.color_renew_promo_gray))
                    }
                }
                // 常规未选中：1dp 边框
                else -> {
                    binding.cardContainer.setBackgroundResource(R.drawable.bg_renew_pkg_card_stroke_unselected)
                    binding.cardContainer.setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1))
                    binding.tvDuration.setBackgroundResource(R.drawable.bg_renew_pkg_top_unselected)
                    binding.priceArea.setBackgroundResource(R.drawable.bg_renew_pkg_mid_unselected)
                    binding.tvUnitPrice.setBackgroundResource(R.drawable.bg_renew_pkg_bottom_plain)
                    applyTextColor(binding.tvDuration, ContextCompat.getColor(ctx, R.color.color_424242))
                    applyTextColor(binding.tvPrice, ContextCompat.getColor(ctx, R.color.color_424242))
                    applyTextColor(binding.tvUnitPrice, ContextCompat.getColor(ctx, R.color.color_808080))
                    if (!item.promoText.isNullOrBlank()) {
                        binding.tvPromo.setBackgroundResource(R.drawable.bg_renew_promo_unselected)
                        binding.tvPromo.setTextColor(ContextCompat.getColor(ctx, R.color.color_renew_promo_gray_text))
                        binding.promoTriangle.setTriangleColor(ContextCompat.getColor(ctx, R.color.color_renew_promo_gray))
                    }
                }
            }
        }

        /**
         * Clears any gradient shader that an earlier selected bind left on the paint. Without
         * this, a recycled view would keep drawing the gradient instead of the new color.
         */
        private fun applyTextColor(tv: TextView, color: Int) {
            tv.paint.shader = null
            tv.setTextColor(color)
        }

        private fun applyGradientLater(tv: TextView) {
            // Deferred with post because width and height stay zero until the view is laid out,
            // and the shader needs the real size.
            tv.post { applyGradient(tv) }
        }

        /** 对 TextView 文字应用从左上到右下的渐变色 */
        private fun applyGradient(tv: TextView) {
            val w = tv.width
            val h = tv.height
            // If the view still has no size when the posted task runs, no shader is set and the
            // text keeps its current paint.
            if (w <= 0 || h <= 0) return
            val ctx = tv.context
            val startColor = ContextCompat.getColor(ctx, R.color.color_ff8e1c)  // 橙色渐变起色
            val endColor = ContextCompat.getColor(ctx, R.color.color_ff4d00)
            // The gradient runs from the text view's top-left corner to its bottom-right corner.
            // CLAMP repeats the end colors beyond that box.
            tv.paint.shader = LinearGradient(
                0f, 0f, w.toFloat(), h.toFloat(),
                startColor, endColor,
                Shader.TileMode.CLAMP
            )
            // Changing the paint's shader does not redraw the view by itself, so invalidate is
            // called.
            tv.invalidate()
        }

        private fun onItemClick(item: RenewPackageItem) {
            // Selecting the current card again never calls onSelect. The style only changes when
            // the caller submits a list with new selected values.
            if (item.selected) return
            onSelect(item)
        }
    }
}
