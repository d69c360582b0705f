/*
 * Turns status callbacks from the cloud video view into UI actions. onStatusChanged parses the
 * JSON string, reads the integer status and the "data" object, records the status, and passes both
 * to handleStatus. handleStatus starts playback, shows a toast, or shows a dialog through
 * CloudGameLauncher. Confirming the dialogs either retries on the view (startPlay or reconnection)
 * or ends the session, because every exit handler calls CloudGameLauncher.runOnFinish.
 */
package net.belvonix.zuhaobang.hmy

import android.app.Activity
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.haima.hmcp.utils.StatusCallbackUtil
import com.haima.hmcp.widgets.HmcpVideoView
import net.belvonix.zuhaobang.enums.LaunchTypeEnum

/**
 * 云游戏状态处理
 */
class HandlerCloudStatus(private val activity: Activity, private val view: HmcpVideoView) {

    /**
     * 特殊状态码
     */
    object StatusConstant {
        /**
         * These are matched against the top-level status value; any other status is ignored by
         * handleStatus.
         */
        const val START_PLAY: Int = 1
        const val START_WARNING: Int = 5
        const val START_NETWORK_FLUCTUATES: Int = 6
        const val IDLE_CONNECT_TIMEOUT: Int = 11
        const val STOP_PLAY: Int = 15
        const val GAME_TERMINATE_TIME_TIPS: Int = 24
        const val ILLEGAL_LINK: Int = 29
        const val GAME_EXIT_REASON: Int = 42
    }

    //状态码
    private var statusCode = 0

    /**
     * 重新开始播放
     */
    private fun startPlayback(status: HandlerCloudStatus) {
        // Acts on the view of the instance passed in; the dialog callbacks pass this, so in
        // practice it is the same view.
        status.view.startPlay()
    }

    /**
     * 重新连接
     */
    private fun reconnect(status: HandlerCloudStatus) {
        status.view.reconnection()
    }

    //长时间未操作时选择退出
    private fun onExitAction() {
        // The five handlers from here down do the same thing and differ only in which dialog
        // triggers them.
        CloudGameLauncher.runOnFinish()
    }

    //试玩结束
    private fun onTrialExpired() {
        CloudGameLauncher.runOnFinish()
    }

    //结束云游戏
    private fun onServiceTerminated() {
        CloudGameLauncher.runOnFinish()
    }

    //错误原因
    private fun onStateAcknowledged() {
        CloudGameLauncher.runOnFinish()
    }

    /**
     * 链路异常提示确认
     */
    private fun onErrorAcknowledged() {
        CloudGameLauncher.runOnFinish()
    }

    /**
     * 按状态码处理
     */
    private fun handleStatus(code: Int, payload: JSONObject?) {
        when (code) {
            StatusConstant.START_PLAY -> {
                view.play()

            }

            StatusConstant.START_WARNING -> {
                val message = payload?.getString("data")
                // The payload is null when reading or parsing "data" failed, so this default text
                // covers that case too.
                val safeMessage = message ?: "当前为非WiFi网络环境，请注意流量消耗"
                ToastUtils2.showToast(safeMessage)
            }

            StatusConstant.START_NETWORK_FLUCTUATES -> {
                val description = "网络连接不稳定，请点击重试"
                val actionText = "重新连接"
                CloudGameLauncher.showConfirmDialog(description, actionText) {
                    reconnect(this)
                }
            }

            StatusConstant.IDLE_CONNECT_TIMEOUT -> {
                //长时间未操作
                val description = "长时间未操作，网络连接已断开"
                val actionText = "重新连接"
                val closeText = "退出"
                // The first callback runs startPlay, not reconnection. The second callback exits
                // the session.
                CloudGameLauncher.showConfirmDialogWithCancel(
                    description,
                    actionText,
                    closeText,
                    {
                        startPlayback(this)
                    },
                    {
                        onExitAction()
                    }
                )

            }

            StatusConstant.STOP_PLAY -> {
                //试玩结束回调
                val description = "本次体验已到时，即将退出云游戏"
                val actionText = "知道了"
                CloudGameLauncher.showConfirmDialog(description, actionText) {
                    onTrialExpired()
                }

            }

            StatusConstant.GAME_TERMINATE_TIME_TIPS -> {
                //服务终止
                val description = "服务终止，即将退出云游戏"
                val actionText = "知道了"
                CloudGameLauncher.showConfirmDialog(description, actionText) {
                    onServiceTerminated()
                }
            }

            // An empty message or the literal text "null" counts as missing. For example,
            // errorMessage "null" with a launch type equal to 云游戏租号 gets the shorter text without
            // the advice to delete the account; any other launch type, or no config, gets the
            // longer text.
            StatusConstant.ILLEGAL_LINK -> {
                //链路异常
                val description =
                    payload?.getString("errorMessage")
                        ?.takeUnless { TextUtils.isEmpty(it) || it == "null" }
                        ?: run {
                            val config = CloudGameLauncher.config
                            if (config != null) {
                                val launchType = config.launchType
                                if (launchType != null && launchType == LaunchTypeEnum.云游戏租号.type) {
                                    "当前网络环境不稳定，请切换网络退出重试"
                                } else
                                    "当前网络环境不稳定，请切换网络退出重试，如多次尝试仍不行请删除账号重新托管"
                            } else
                                "当前网络环境不稳定，请切换网络退出重试，如多次尝试仍不行请删除账号重新托管"
                        }

                // If the payload is null or has no errorCode, string interpolation writes "null"
                // after 错误码.
                val error = "错误描述:${description}\n错误码:${
                    payload?.getString("errorCode")
                }"

                CloudGameLauncher.showConfirmDialog(error, "知道了") {
                    onErrorAcknowledged()
                }
            }

            StatusConstant.GAME_EXIT_REASON -> {
                //错误原因
                try {
                    // If the lookup or the dialog throws, the exception is only printed and no
                    // dialog appears.
                    val description =
                        ErrorMessages.getErrorMessage(payload?.getString("stateChangeReason").orEmpty())
                    CloudGameLauncher.showConfirmDialog(description, "知道了") {
                        onStateAcknowledged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * 处理状态变化回调
     */
    fun onStatusChanged(json: String) {
        try {
            // Any failure here, including a string that is not a JSON object, is printed, and no
            // status is handled.
            val root: JSONObject = JSON.parseObject(json)
            //状态
            val status = root.getInteger(StatusCallbackUtil.STATUS)

            // If reading or parsing "data" throws, the status is still dispatched with a null
            // payload, so each branch of handleStatus must accept a null payload.
            try {
                //data字段
                val dataField = root.getString(StatusCallbackUtil.DATA)
                //状态码对应的消息
                val payload = JSON.parseObject(dataField)
                // statusCode is written only here and in the catch below, and it is set before the
                // dispatch in both paths.
                statusCode = status
                handleStatus(status, payload)
            } catch (error: Exception) {
                statusCode = status
                handleStatus(status, null)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
