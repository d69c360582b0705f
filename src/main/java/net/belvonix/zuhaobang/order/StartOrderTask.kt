/*
 * Starts an order by fetching its scan configuration on the IO dispatcher, logging it, and storing
 * it in OrderManager before branching on the game type. Type 1 checks that the game is installed
 * and permissions are held, then runs OrderManager.scanLogin either directly or from the
 * permission dialog's grant callback. Types 2 and 3 start CloudGameLauncher with different launch
 * types, and type 4 goes to OrderManager.wxLogin. Any exception is printed and swallowed.
 */
package net.belvonix.zuhaobang.order

import app.api.CloudApi
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.bean.OrderScanConfigResponse
import net.belvonix.zuhaobang.enums.LaunchTypeEnum
import net.belvonix.zuhaobang.hmy.CloudGameLauncher
import net.belvonix.zuhaobang.order.safecheck.SafeManager
import net.belvonix.zuhaobang.util.screenshotv2d.ScanLoginPermissionDialog

internal suspend fun startOrderFlow(orderId: Long) {
    try {
        // A null result is not an error here; it falls into the validation below.
        val result: OrderScanConfigResponse? = withContext(Dispatchers.IO) {
            CloudApi.getInstance().getOrderScanConfig(orderId)
        }

        //发送日志
        CloudApi.getInstance().postScreenshotLogAsync("2、返回扫码订单数据->" + JSON.toJSON(result))
        val scanConfigDto = result?.data
        // A null result, a false success flag or null data each end the flow with a toast: the
        // server message, or a generic error text when the message is missing.
        if (result == null || !result.success || scanConfigDto == null) {
            ToastUtils.showLong(result?.message ?: "系统错误")
            return
        }
        OrderManager.scanConfig = scanConfigDto
        // The switch reads currentScanConfig rather than the local DTO; a null or unlisted game
        // type matches no branch, so the flow ends without feedback.
        when (OrderManager.currentScanConfig?.gameType) {
            1 -> {
                val scanConfig = OrderManager.currentScanConfig
                val packageName = scanConfig?.packageName
                // Only a known package name that is not installed blocks the order; with no
                // package name the flow continues.
                if (scanConfig != null && packageName != null && !SafeManager.isPackageInstalled(packageName)) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showLong("请安装游戏")
                    }
                    // Resets startOrderDoing before this early return.
                    OrderManager.startOrderDoing.set(false)
                    CloudApi.getInstance().postScreenshotLogAsync("3、没有安装游戏")
                    return
                }
                val activity = ActivityUtils.getTopActivity()
                // When every permission is already held, the dialog is skipped and scan login
                // starts at once.
                if (ScanLoginPermissionDialog.hasAllPermissions(activity)) {
                    CloudApi.getInstance()
                        .postScreenshotLogAsync("3、已经授予过权限，继续上号流程")
                    OrderManager.scanLogin(orderId, result)
                    return
                }
                //显示权限对话框
                ScanLoginPermissionDialog(ActivityUtils.getTopActivity())
                    .setListener(object :
                        ScanLoginPermissionDialog.LoginPermissionListener {

                        // Dismissal only logs, so the order goes no further from this path.
                        override fun onDismiss(dialog: ScanLoginPermissionDialog) {
                            super.onDismiss(dialog)
                            CloudApi.getInstance()
                                .postScreenshotLogAsync("3、弹窗关闭，流程结束")
                        }

                        override fun onStartGame(dialog: ScanLoginPermissionDialog) {
                            super.onStartGame(dialog)
                            dialog.dismiss()
                            // The dialog reports onPermissionsGranted first, which has already
                            // started the login: starting it here too would run it twice.
                        }

                        override fun onPermissionsGranted(dialog: ScanLoginPermissionDialog) {
                            super.onPermissionsGranted(dialog)
                            CloudApi.getInstance()
                                .postScreenshotLogAsync("3、同意所有权限，继续走上号流程")
                            dialog.dismiss()
                            // The callbacks are not suspend functions, so scanLogin runs in a
                            // coroutine on OrderManager.scope.
                            OrderManager.scope.launch {
                                OrderManager.scanLogin(orderId, result)
                            }
                        }
                    })
                    .I()
            }

            // The launcher fetches its license on the calling thread, so not on the main one.
            2 -> withContext(Dispatchers.IO) {
                CloudGameLauncher.launch(
                    LaunchTypeEnum.云游戏租号,
                    null,
                    null,
                    null,
                    orderId,
                    null,
                    null
                )
            }

            // Differs from type 2 only in the launch type; the order id is the sole other non-null
            // argument.
            3 -> withContext(Dispatchers.IO) {
                CloudGameLauncher.launch(
                    LaunchTypeEnum.云游戏V2租号,
                    null,
                    null,
                    null,
                    orderId,
                    null,
                    null
                )
            }

            4 -> {
                // Like type 1, the full response is passed on, not just the stored config.
                OrderManager.wxLogin(orderId, result)
            }
        }
    } catch (e: Exception) {
        // Failures from the fetch, the checks or the launches are printed only; the caller gets no
        // exception.
        e.printStackTrace()
    }
}
