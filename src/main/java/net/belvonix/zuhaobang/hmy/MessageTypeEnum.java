/*
 * Pairs each kind of message exchanged with the cloud side with its wire string, and enumByName
 * resolves a received string back to its kind.
 */
package net.belvonix.zuhaobang.hmy;

public enum MessageTypeEnum {
    云QQ配置("CLOUDQQ_CONFIG"),
    推送配置("CONFIG_INFO"),
    更新配置("UPDATE_CONFIG_INFO"),
    我已登录("CONFIRE_LOGIN"),
    QQ登录成功("QQ_LOGIN_SUCCEED"),
    二维码授权("QR_AUTH"),
    生成二维码授权("QR_REQEUST_AUTH"),
    托管成功("AUTH_SUCCESS"),
    托管失败("AUTH_FAIL"),
    授权失效("AUTH_INVALID"),
    登出("AUTH_LOGIN_OUT"),
    ;
    /**
     * Holds the wire string; it is separate from name(), which still returns the constant's own
     * identifier.
     */
    public String name;

    MessageTypeEnum(String name) {
        this.name= name;
    }

    public static MessageTypeEnum enumByName(String contentType) {
        for (MessageTypeEnum type : MessageTypeEnum.values()) {
            // The match is exact and case-sensitive. An unknown or null contentType falls through
            // to null, since equals(null) is false.
            if (type.name.equals(contentType)) {
                return type;
            }
        }
        return null;
    }
}
