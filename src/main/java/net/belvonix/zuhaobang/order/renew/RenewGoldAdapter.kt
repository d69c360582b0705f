/*
 * Shows gold-coin deduction options as RecyclerView rows and passes the tapped option to the
 * constructor's callback. Data enters only through submitList, which fills the shared items list.
 * onBindViewHolder reads that list by position and hands each option to the holder's bind, which
 * styles the title and sets the row's click handler.
 */
package net.belvonix.zuhaobang.order.renew

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import app.renew.ui.RenewGoldBinding
import app.util.logWithTag

class RenewGoldAdapter(private val onClick: (RenewGoldHelper.Option) -> Unit) :
    RecyclerView.Adapter<RenewGoldAdapter.RenewGoldViewHolder>() {

    /**
     * Backing list that submitList alone mutates; getItemCount and onBindViewHolder read it by
     * position.
     */
    private val items = mutableListOf<RenewGoldHelper.Option>()

    /**
     * Replaces every item and redraws all rows; an empty list clears the view.
     */
    fun submitList(list: List<RenewGoldHelper.Option>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RenewGoldViewHolder {
        val binding = RenewGoldBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RenewGoldViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RenewGoldViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    inner class RenewGoldViewHolder(private val binding: RenewGoldBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: RenewGoldHelper.Option) {
            val contentText =
                "${RenewGoldHelper.formatYuan(item.deductFen)} "
            // contentText ends with a space, so the enlarged bold spans below also cover that
            // space.
            val allText = "抵扣 ¥$contentText"
            val spannableString = SpannableString(allText)
            // Prefix keeps normal size, the amount is enlarged and bold
            spannableString.setSpan(
                RelativeSizeSpan(1.0f), 0, "抵扣 ¥".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The range runs from the prefix length to the full text length, so only the formatted
            // amount (plus its trailing space) grows 1.4 times.
            spannableString.setSpan(
                RelativeSizeSpan(1.4f),
                "抵扣 ¥".length,
                "抵扣 ¥$contentText".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(
                    Typeface.BOLD
                ), "抵扣 ¥".length, "抵扣 ¥$contentText".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvGoldTitle.text = spannableString
            // The coin count is deductFen times 10, e.g. deductFen 150 gives "使用1500金币".
            binding.tvGoldSubtitle.text = "使用" + item.deductFen * 10 + "金币"
            logWithTag(
                "RenewGoldData---->${GsonUtils.toJson(item)}"
            )
            // The listener is reassigned on every bind, so a recycled view reports its current
            // item, not an earlier one.
            binding.root.setOnClickListener {
                onClick.invoke(item)
            }
        }
    }
}
