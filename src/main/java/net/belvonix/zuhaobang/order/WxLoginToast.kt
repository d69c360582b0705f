/*
 * Shows a long toast asking the user to install the game.
 */
package net.belvonix.zuhaobang.order

import com.blankj.utilcode.util.ToastUtils

internal suspend fun handleMissingGame() {
    ToastUtils.showLong("请安装游戏")
}
