/*
 * Starts the screenshot flow from a tap: it checks screenshot permission, moves the card into
 * environment detection, and after a configured delay asks the panel to capture. Its 100 ms
 * debounce is shorter than the one-second window of the other listeners here, and taps are ignored
 * once the card has left the default state.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.content.Context
import android.view.View

import app.api.AppConfig
import app.api.CloudApi

import com.blankj.utilcode.util.ClickUtils

import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotPreparedListener
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d

/**
 * 截图按钮的防抖点击监听器。
 *
 * 仅在默认状态下响应：检测截图权限，准备就绪后进入环境检测状态并延时截图。
 */
internal class ScreenshotClickListener(
    private val panel: FloatWindowOperatePanelV2,
    private val context: Context,
) : ClickUtils.OnDebouncingClickListener(100L) {

    override fun onDebouncingClick(view: View) {
        if (panel.loginCard.state != LoginFloatCardView.State.DEFAULT) return
        ScreenshotV2d.launchPermissionActivity(context, object : ScreenshotPreparedListener {
            // The card state is not changed on this path, so it stays default and a new tap is
            // accepted.
            override fun onError(message: String) {
                panel.invokeShowToast(message)
                CloudApi.getInstance().postScreenshotLogAsync(
                    "******9、二次检测权限失败 *****  ｜ " + message
                )
            }

            override fun onPrepared() {
                // 截图前：固定进入“环境检测”状态
                panel.loginCard.state = LoginFloatCardView.State.ENVIRONMENT_DETECTION
                CloudApi.getInstance().postScreenshotLogAsync("9、点击截图")
                // Falls back to 1000 when sysConf or its screenshotTime is null; a configured 1500
                // is passed on as 1500L.
                val delayTime = AppConfig.sysConf?.screenshotTime?.toLong() ?: 1000L
                OrderManager.launchAppDelayV2(panel.loginCard, delayTime) {
                    panel.captureScreenshot()
                }
            }
        })
    }
}
