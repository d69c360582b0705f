package net.belvonix.zuhaobang.enums

/** The games whose QQ app id identifies them in cloud-game authorisation. */
enum class EnumApp(game: GameEnum) {
    王者荣耀(GameEnum.王者荣耀),
    和平精英(GameEnum.和平精英),
    火影忍者(GameEnum.火影忍者),
    穿越火线(GameEnum.穿越火线),
    英雄联盟(GameEnum.英雄联盟),
    QQ飞车(GameEnum.QQ飞车),
    ;

    /** The game's QQ app id (boxed, as callers compare it with equals). */
    @JvmField
    val gameId: Long? = game.id.toLong()

    companion object {
        /** The game with this QQ app id, or null. */
        @JvmStatic
        fun enumByAppId(appId: Long): EnumApp? = values().firstOrNull { it.gameId == appId }
    }
}
