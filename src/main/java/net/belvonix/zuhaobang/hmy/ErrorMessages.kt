/*
 * Turns a numeric error code string into the Chinese message shown to the user; any unlisted code
 * gets the session-expired text.
 */
package net.belvonix.zuhaobang.hmy

abstract class ErrorMessages {
    companion object {
        fun getErrorMessage(code: String): String {
            return when (code) {
                "100004" -> "因触发登录验证无法上号，请选用其它账号，很抱歉给您带来不好的体验"
                "100007" -> "云游戏登录失败，请选用其它账号，很抱歉给您带来不好的体验"
                "100008" -> "号主正在进行验证，请返回订单详情等待号主完成验证"
                "100009" -> "租客已登录游戏，即将退出云游戏"
                else -> "本次体验已到时，即将退出云游戏"
            }
        }
    }
}
