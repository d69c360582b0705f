package net.belvonix.zuhaobang.order.renew

import net.belvonix.zuhaobang.bean.HelpContentResponseBean

/**
 * 帮助内容数据映射工具
 * 将 HelpContentResponseBean 映射为 HelpItem 密封类列表
 * - 取 list[0].children 作为标题/内容来源
 * - 标题（children 自身 content）→ Title
 * - 内容（children 的 children 的 content）→ Content
 */

/**
 * 将接口数据映射为 HelpItem 列表
 * @param data 接口数据列表（data[0].children 为一级标题节点），可为空
 * @return HelpItem 列表（Title + Content）
 */
fun buildItems(data: List<HelpContentResponseBean.DataBean>?): List<HelpItem> {
    if (data.isNullOrEmpty()) return emptyList()
    val result = mutableListOf<HelpItem>()
    // Only data[0] is read. Any further entries are ignored.
    val firstLevelTitles = data[0].children

    firstLevelTitles.forEachIndexed { titleIndex, titleNode ->
        val titleText = titleNode.content?.trim().orEmpty()
        if (titleText.isNotEmpty()) {
            // 标题美化：如果标题不以数字开头，自动加序号前缀
            val beautifiedTitle = if (titleText.first().isDigit()) {
                titleText
            } else {
                "${titleIndex + 1}.$titleText"
            }
            result.add(HelpItem.Title(beautifiedTitle))
        }
        // 遍历子节点内容
        titleNode.children?.forEach { contentNode ->
            val contentText = contentNode.content?.trim().orEmpty()
            if (contentText.isNotEmpty()) {
                result.add(HelpItem.Content(contentText))
            }
        }
    }
    return result
}
