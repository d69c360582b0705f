/*
 * Shows a help list of HelpItem entries in a RecyclerView, with titles and content lines in
 * separate row layouts. submitList replaces the whole backing list and redraws every row.
 * getItemViewType picks a layout for each entry, onCreateViewHolder inflates the matching binding,
 * and onBindViewHolder casts the holder back to the type that binding produced.
 */
package net.belvonix.zuhaobang.order.renew

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.renew.ui.RenewFaqContentBinding
import app.renew.ui.RenewFaqTitleBinding
import net.belvonix.zuhaobang.R

/**
 * 帮助内容 RecyclerView 多类型适配器
 * 根据 HelpItem 类型创建 TitleViewHolder / ContentViewHolder
 */
class HelpContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own copy of the submitted data, changed only through submitList.
     */
    private val items = mutableListOf<HelpItem>()

    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_CONTENT = 2
    }

    override fun getItemViewType(position: Int): Int {
        // HelpItem is sealed, so this when covers every subtype without an else branch.
        return when (items[position]) {
            is HelpItem.Title -> TYPE_TITLE
            is HelpItem.Content -> TYPE_CONTENT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than TYPE_TITLE gets a content row, which matches the only two
        // values getItemViewType returns.
        return when (viewType) {
            TYPE_TITLE -> {
                val binding = RenewFaqTitleBinding.inflate(inflater, parent, false)
                TitleViewHolder(binding)
            }
            else -> {
                val binding = RenewFaqContentBinding.inflate(inflater, parent, false)
                ContentViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is HelpItem.Title -> {
                (holder as TitleViewHolder).bind(item, position == 0)
            }
            is HelpItem.Content -> {
                (holder as ContentViewHolder).bind(item)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /** 标题 ViewHolder：绑定标题文本，首个标题顶部无上边距 */
    private class TitleViewHolder(
        private val binding: RenewFaqTitleBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: HelpItem.Title, isFirst: Boolean) {
            binding.titleText.text = item.text
            // Padding is set on every bind because holders are reused. A holder that showed the
            // first title with a top padding of 0 must get the R.dimen.dp_12 padding back when it
            // is rebound further down the list.
            val topPadding = if (isFirst) 0 else binding.root.resources.getDimensionPixelSize(R.dimen.dp_12)
            val textView = binding.titleText
            textView.setPadding(
                textView.paddingLeft,
                topPadding,
                textView.paddingRight,
                textView.paddingBottom
            )
        }
    }

    /** 内容 ViewHolder：绑定内容文本 */
    private class ContentViewHolder(
        private val binding: RenewFaqContentBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: HelpItem.Content) {
            binding.contentText.text = item.text
        }
    }

    fun submitList(data: List<HelpItem>) {
        items.clear()
        items.addAll(data)
        // The whole list is redrawn without diffing, since any entry may have changed.
        notifyDataSetChanged()
    }
}
