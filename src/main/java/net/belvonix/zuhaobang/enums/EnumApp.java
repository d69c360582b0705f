package net.belvonix.zuhaobang.enums;

/**
 * The QQ games that hosting authorises, by their app id, which is also their game id (as in
 * GameEnum).
 */
public enum EnumApp {
    王者荣耀(1104466820L),
    和平精英(1106467070L),
    火影忍者(1104307008L),
    穿越火线(1104512706L),
    英雄联盟(1106040804L),
    QQ飞车(1104922185L);

    public final Long gameId;

    EnumApp(Long gameId) {
        this.gameId = gameId;
    }

    /** Null for an app id that is none of these. */
    public static EnumApp enumByAppId(Long appId) {
        for (EnumApp app : values()) {
            if (app.gameId.equals(appId)) {
                return app;
            }
        }
        return null;
    }
}
