package net.belvonix.zuhaobang.order.renew

/**
 * 帮助内容项密封类，用于 RecyclerView 多类型列表
 * - Title: 一级标题
 * - Content: 具体内容项
 */
sealed class HelpItem {
    /**
     * Each subclass maps to one view type in HelpContentAdapter.
     */
    data class Title(val text: String) : HelpItem()
    data class Content(val text: String) : HelpItem()
}
