/*
 * Parses cloud-game messages and acts on them. Each payload is JSON naming a message type, and the
 * handler combines that type with the configured launch type to update the shared login and
 * authorization state on CloudGameLauncher and to show toasts or dialogs. onMessage is the entry
 * point: it parses the payload into a MessageBean and passes it to handleBean. handleBean reads
 * the launch type from CloudGameLauncher.config on every call, so a changed config applies to the
 * next message. The private static methods are the callbacks handed to showConfirmDialog,
 * showDialog and runOnMain, and most of them end the flow with CloudGameLauncher.runOnFinish.
 */
package net.belvonix.zuhaobang.hmy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.haima.hmcp.beans.Message;

import net.belvonix.zuhaobang.bean.HmyTaskResult;
import net.belvonix.zuhaobang.bean.MessageBean;
import net.belvonix.zuhaobang.enums.LaunchTypeEnum;
import net.belvonix.zuhaobang.util.MainScopeUtil;

import text.StringUtil;

public class HmyMessageHandler {

    /**
     * Success types are handled in one if/else-if chain; failure, expiry and logout are separate
     * checks after it, each tied to its own type value.
     */
    private void handleBean(MessageBean messageBean) {
        LaunchTypeEnum launchType = LaunchTypeEnum.enumByType(CloudGameLauncher.config.launchType);
        MessageTypeEnum type = MessageTypeEnum.enumByName(messageBean.type);
        // Types with no enum entry stop here, except the alternate authorization-fail type that
        // the string comparison below checks.
        if (type == null && !"AUTHORIZATION_FAIL".equals(messageBean.type)) return;
        new StringBuilder().append("handler msg:").append(launchType.name());
        // QQ login success only records the QQ account and the two status integers from the JSON
        // in data, and shows nothing. A parse error is printed, and fields assigned before the
        // error keep their new values.
        if (type == MessageTypeEnum.QQ登录成功) {
            if (!StringUtil.isEmpty(messageBean.data)) {
                try {
                    JSONObject jsonObject = JSON.parseObject(messageBean.data);
                    CloudGameLauncher.qqAccount = jsonObject.getString("qq");
                    CloudGameLauncher.qrAuthStatus = jsonObject.getInteger("qqlogin");
                    CloudGameLauncher.authStatus = jsonObject.getInteger("scanAuth");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == MessageTypeEnum.托管成功) {
            // Stays null when data is empty, has no taskResult or fails to parse, which sends QQ
            // launches to the dialog or toast path instead of onTaskResult.
            HmyTaskResult hmyTaskResult = null;
            if (!StringUtil.isEmpty(messageBean.data)) {
                try {
                    JSONObject jsonObject = JSON.parseObject(messageBean.data);
                    CloudGameLauncher.qqAccount = jsonObject.getString("qq");
                    CloudGameLauncher.qrAuthStatus = jsonObject.getInteger("qqlogin");
                    CloudGameLauncher.authStatus = jsonObject.getInteger("scanAuth");

                    String taskResult = jsonObject.getString("taskResult");
                    if (!StringUtil.isEmpty(taskResult)) {
                        new StringBuilder().append("taskResult").append(taskResult);
                        // taskResult is itself a JSON string nested inside data, so it is parsed a
                        // second time, with Gson, into HmyTaskResult.
                        hmyTaskResult = GsonUtils.fromJson(taskResult, HmyTaskResult.class);
                        new StringBuilder().append("taskResult").append(JSON.toJSONString(hmyTaskResult));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set whether or not data parsed, so a hosting-success message marks the session
            // authorized even when its data is empty or malformed.
            CloudGameLauncher.authorized = true;
            // Cloud-game hosting and its update-authorization variant only show an instruction
            // dialog here and do not call runOnFinish.
            if (launchType == LaunchTypeEnum.云游戏托管 || launchType == LaunchTypeEnum.云游戏更新授权) {
                CloudGameLauncher.showConfirmDialog("登录成功后点击「开始游戏」确保没有登录验证，然后点击「我已登录」即可", "知道了", () -> onLoginConfirmed());

            } else if (launchType == LaunchTypeEnum.QQ托管 || launchType == LaunchTypeEnum.QQ托管更新授权) {
                // A parsed task result takes precedence over every dialog and toast for QQ
                // launches.
                if (hmyTaskResult != null) {
                    CloudGameLauncher.onTaskResult(hmyTaskResult);
                } else {
                    // Update-authorization launches confirm through a dialog before finishing,
                    // while first-time QQ hosting toasts and finishes through
                    // MainScopeUtil.runOnMain.
                    if (launchType == LaunchTypeEnum.QQ托管更新授权) {
                        CloudGameLauncher.showConfirmDialog("托管成功", "知道了", () -> onQqAuthSuccess());
                    } else {
                        MainScopeUtil.INSTANCE.runOnMain(() -> onHostSuccessMain());
                    }
                }
            } else if (launchType == LaunchTypeEnum.微信托管 || launchType == LaunchTypeEnum.微信托管更新授权) {
                // WeChat launches ignore hmyTaskResult and choose only between the dialog and the
                // toast path.
                if (launchType == LaunchTypeEnum.微信托管更新授权) {
                    CloudGameLauncher.showConfirmDialog("托管成功", "知道了", () -> onWechatAuthSuccess());
                } else {
                    MainScopeUtil.INSTANCE.runOnMain(() -> onHostSuccessFallback());
                }
            }
        }


        // Also matched by the raw AUTHORIZATION_FAIL type string, which passes the early return
        // even without an enum entry; authorized is cleared before the dialog is shown.
        if (type == MessageTypeEnum.托管失败 || messageBean.type.equals("AUTHORIZATION_FAIL")) {
            CloudGameLauncher.authorized = false;
            CloudGameLauncher.showConfirmDialog("托管失败，请稍后再试", "知道了", () -> onHostFailedRetry());
        }

        if (type == MessageTypeEnum.授权失效) {
            // Rental launches (云游戏租号) only get a toast; every other launch type gets a two-button
            // dialog whose trailing callback finishes the flow.
            if (launchType == LaunchTypeEnum.云游戏租号) {
                ToastUtils.showShort("云游戏登录失败，请返回订单页重新启动");
            } else {
                CloudGameLauncher.showDialog(null, "托管失败，请确认云游戏内登录账号与营地授权账号一致", "继续托管", "放弃托管", null, null, null, null, null, () -> onAuthExpiredContinue());
            }
        }

        if (type == MessageTypeEnum.登出) {
            // Logout is acted on only for rental launches; for other launch types the message is
            // ignored.
            if (launchType == LaunchTypeEnum.云游戏租号) {
                CloudGameLauncher.showConfirmDialog("检测到游戏已退出登录，请重新启动游戏上号", "知道了", () -> onLogoutRestart());
            }
        }

    }


    /**
     * Empty or null payloads are skipped, and any exception from parsing or handling is caught and
     * printed, so a failing message never reaches the caller.
     */
    public void onMessage(Message message) {
        try {
            if (!TextUtils.isEmpty(message.payload)) {
                new StringBuilder().append("handler msg:").append(message.payload);
                //分析
                MessageBean messageBean = JSON.parseObject(message.payload, MessageBean.class);
                //处理
                handleBean(messageBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private static void onLoginConfirmed() {

    }

    /**
     * Toast and finish for first-time QQ hosting; the body matches onHostSuccessFallback.
     */
    private static void onHostSuccessMain() {
        ToastUtils.showShort("托管成功");
        CloudGameLauncher.runOnFinish();

    }

    private static void onQqAuthSuccess() {
        CloudGameLauncher.runOnFinish();
    }

    private static void onWechatAuthSuccess() {
        CloudGameLauncher.runOnFinish();
    }

    /**
     * Toast and finish for first-time WeChat hosting.
     */
    private static void onHostSuccessFallback() {

        ToastUtils.showShort("托管成功");
        CloudGameLauncher.runOnFinish();

    }

    private static void onHostFailedRetry() {

    }

    /**
     * Trailing callback of the authorization-expired dialog.
     */
    private static void onAuthExpiredContinue() {
        CloudGameLauncher.runOnFinish();
    }

    /**
     * Callback of the logout dialog shown for rental launches.
     */
    private static void onLogoutRestart() {
        CloudGameLauncher.runOnFinish();
    }

}
