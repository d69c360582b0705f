/*
 * Gives each launch mode an integer code from 0 to 13, and enumByType turns a stored code back
 * into its constant.
 */
package net.belvonix.zuhaobang.enums;

public enum LaunchTypeEnum {
    云游戏租号(0),
    QQ托管(1),
    云游戏托管(2),
    QQ托管更新授权(3),
    云游戏更新授权(4),
    人脸获取控制权(5),
    自动授权(6),

    云游戏V2托管(7),
    云游戏V2更新授权(8),
    云游戏V2租号(9),
    云游戏V2踢号(10),


    微信托管(11),
    微信托管更新授权(12),
    微信托管自动授权(13),

    ;
    public int type;

    LaunchTypeEnum(int type) {
        this.type = type;
    }

    /**
     * Scans values() in order and returns null for any code outside 0..13, for example 14, so
     * callers must handle a missing constant.
     */
    public static LaunchTypeEnum enumByType(int type) {
        for (LaunchTypeEnum launchTypeEnum : LaunchTypeEnum.values()) {
            if (launchTypeEnum.type == type) {
                return launchTypeEnum;
            }
        }
        return null;
    }
}
