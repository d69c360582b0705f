/*
 * Lists games, each with an id string and a package name, and offers checks that match a loose
 * name, numeric id and package against those entries. Both checks accept nulls and turn a null or
 * non-positive id into no match instead of failing.
 */
package net.belvonix.zuhaobang.enums

/**
 * 相关游戏枚举
 */
enum class GameEnum(
    //游戏id
    val id: String,
    //应用包名
    val packageName: String,
) {
    王者荣耀("1104466820", "com.tencent.tmgp.sgame"),

    和平精英("1106467070", "com.tencent.tmgp.pubgmhd"),

    火影忍者("1104307008", "com.tencent.KiHan"),

    穿越火线("1104512706", "com.tencent.tmgp.cf"),

    英雄联盟("1106040804", "com.tencent.lolm"),

    QQ飞车("1104922185", "com.tencent.tmgp.speedmobile"),

    /**
     * This entry has an empty id, so sanitizeName can match it only by package or by name text.
     */
    无畏契约("",  "com.tencent.tmgp.codev"),

    ;

    companion object {
        /**
         * 若为无畏契约则统一返回其名称，否则返回原名
         */
        fun sanitizeName(
            name: String?,
            id: Long?,
            packageName: String?,
        ): String {
            val input = name.orEmpty()
            val safePackage = packageName.orEmpty()
            // A null, zero or negative id becomes an empty string, so it cannot match anything;
            // for example, -5 becomes "". The isNotEmpty guard below keeps the empty id of 无畏契约
            // from matching an empty string.
            val safeId = id?.takeIf { it > 0L }?.toString().orEmpty()
            return if (
                safePackage == 无畏契约.packageName
                || safeId.isNotEmpty() && safeId == 无畏契约.id
                || input.contains("无畏契约")
            ) {
                "无畏契约"
            } else {
                name.orEmpty()
            }
        }

        /**
         * 是否为王者荣耀或和平精英
         */
        fun isSupportedGame(
            id: Long?,
            packageName: String?,
        ): Boolean {
            // A null, zero or negative id stays null here, so it never equals a listed id, and
            // only the package can then match.
            val safeId = id?.takeIf { it > 0L }?.toString()
            val safePackage = packageName.orEmpty()
            return safeId == 王者荣耀.id ||
                safeId == 和平精英.id ||
                safePackage == 王者荣耀.packageName ||
                safePackage == 和平精英.packageName
        }
    }
}
