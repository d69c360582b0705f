/*
 * Prepares screen capture for the topmost activity through ScreenshotV2d, suspending until
 * preparation finishes and returning its result untyped.
 */
package net.belvonix.zuhaobang.order

import com.blankj.utilcode.util.ActivityUtils
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d

/**
 * 扫码登录截图处理
 */
internal suspend fun requestScreenPermission(): Any? {
    val activity = ActivityUtils.getTopActivity()
    return ScreenshotV2d.prepareAwait(activity)
}
