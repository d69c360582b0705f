/*
 * Routes a cloud game launch to the screen or external app that matches the server's license type,
 * then drives QQ authorization and completion through shared static state. launch fetches the
 * license, stores config, accountId and callback, clears earlier auth fields, and then starts
 * HmyActivity, HsyActivity, CloudGameV2Activity or the launcher app through a deep link, or else
 * reports failure. On the Haima path, startAuthFlow picks an authorization mode from
 * config.qrAuthType and talks to the video view through sendHmcpMessage. onTaskResult handles task
 * results on an IO thread, and completeLaunch reports the final outcome before reset clears all
 * state. Loading and popup dialogs are always posted to the UI thread, and only the newest of each
 * is tracked.
 */
package net.belvonix.zuhaobang.hmy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.listeners.OnSendMessageListener;
import com.haima.hmcp.widgets.HmcpVideoView;

import app.api.JsBridge;
import app.api.CloudApi;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.belvonix.zuhaobang.CloudGameV2Activity;
import net.belvonix.zuhaobang.MainActivity;
import net.belvonix.zuhaobang.bean.CloudGameConfigBean;
import net.belvonix.zuhaobang.bean.CloudGameConfigDto;
import net.belvonix.zuhaobang.bean.HmyTaskResult;
import net.belvonix.zuhaobang.bean.MessageBean;
import net.belvonix.zuhaobang.bean.ResponseBean;
import net.belvonix.zuhaobang.bean.SysConfUpdateInfo;
import net.belvonix.zuhaobang.enums.EnumApp;
import net.belvonix.zuhaobang.enums.EnumAuthCloudType;
import net.belvonix.zuhaobang.enums.LaunchTypeEnum;
import net.belvonix.zuhaobang.hsy.HsyActivity;
import net.belvonix.zuhaobang.util.AesUtil;
import net.belvonix.zuhaobang.util.CacheUtil;
import net.belvonix.zuhaobang.util.DeviceUtil;
import net.belvonix.zuhaobang.util.DialogUtil;
import net.belvonix.zuhaobang.util.MainScopeUtil;

import dialog.LoadingDialog;

import text.StringUtil;

public abstract class CloudGameLauncher {

    /**
     * The licenseId given to launch; checkAuthResult sends it to the server together with
     * qqAccount.
     */
    public static Long accountId;
    public static CloudGameConfigBean config;
    /**
     * Set true once the server accepts an authorization or has already bound the QQ;
     * completeLaunch reports this value as the launch result.
     */
    public static boolean authorized;
    /**
     * The QQ the caller launched with; completeLaunch rejects the launch when qqAccount differs
     * from it.
     */
    public static String loginQq;
    /**
     * The QQ used for authorization uploads: data.qq when no Haima screen is needed, or loginQq on
     * the androidNative path.
     */
    public static String qqAccount;
    /**
     * Any non-null, non-zero value makes startAuthFlow return at once; launch resets it to null.
     */
    public static Integer authStatus;
    /**
     * The qrAuthType 3 branch only proceeds when this equals 1.
     */
    public static Integer qrAuthStatus;
    /**
     * Maps each linked QQ to its qrsig; the type 1 flow fills it and putTaskResult reads it by
     * taskId.
     */
    public static HashMap qrSigMap;
    /**
     * Target of sendHmcpMessage; messages are dropped while this is null or its view has been
     * collected.
     */
    public static WeakReference<HmcpVideoView> videoViewRef;
    public static ResultCallback callback;
    /**
     * Run by runOnFinish after a success toast or a dialog confirmation; reset clears it.
     */
    public static Runnable onFinish;
    public static WeakReference<Activity> activityRef;
    /**
     * The one tracked loading dialog; showLoadingDialog replaces it, and dismissLoadingDialog
     * clears it.
     */
    public static LoadingDialog loadingDialog;
    public static PopDialog popDialog;

    public static void launch(LaunchTypeEnum launchType, Long licenseId, String qq, String passwd, Long configId, Long orderId, ResultCallback callback) {
        try {
            // The loading dialog goes up before the blocking license request, and the finally
            // block hides it on every exit, early returns included.
            CloudGameLauncher.showLoadingWithTimeout("获取配置中");
            CloudGameConfigDto license = CloudApi.getInstance().getLicense(launchType, licenseId, qq, passwd, configId, orderId);
            if (license == null || license.data == null || !license.success) {
                if (callback != null) {
                    // Falls back to a generic busy message when the server sent no response or no
                    // message.
                    callback.onResult(false, qq, license != null && !StringUtils.isEmpty(license.message) ? license.message : "系统繁忙，请稍后重试");
                }
                return;
            }
            // Stores the whole license response as JSON under key "getLicense" in the preference
            // store of the same name.
            SPUtils.getInstance("getLicense").put("getLicense", JSON.toJSONString(license));
            CloudGameConfigBean data = license.data;
            // Stored before branching so that later asynchronous steps such as onTaskResult and
            // completeLaunch can reach the caller.
            CloudGameLauncher.callback = callback;
            Boolean isV2 = data.cloudV2;
            // The flag is a Boolean, so null counts as false here.
            if (isV2 != null && isV2) {
                JsBridge.getInstance().runJs("zeroSDK.cloudV2 = true");
            }
            EnumAuthCloudType enumAuthCloudType = EnumAuthCloudType.enumByType(data.cloudGameType);
            if (enumAuthCloudType == EnumAuthCloudType.海马云游戏) {
                // Clears QR and auth state left by an earlier launch, so a new Haima session
                // starts unauthorized.
                loginQq = qq;
                qqAccount = null;
                authStatus = null;
                qrAuthStatus = null;
                qrSigMap = null;
                authorized = false;
                data.launchType = launchType.type;
                if (launchType == LaunchTypeEnum.QQ托管) {
                    // Device info is attached only for plain QQ hosting, and sendConfigToHmcp
                    // later forwards it.
                    data.deviceInfo = DeviceUtil.getDeviceInfo();
                }
                CloudGameLauncher.callback = callback;
                config = data;
                CloudGameLauncher.accountId = licenseId;
                // When the Haima screen is needed, it opens on the current top activity; otherwise
                // the server has already bound data.qq, so the launch completes immediately as
                // authorized.
                if (data.needLaunchHmy) {
                    Activity activity = ActivityUtils.getTopActivity();
                    CloudGameLauncher.activityRef = new WeakReference<>(activity);
                    Intent intent = new Intent(activity, HmyActivity.class);
                    activity.startActivity(intent);
                } else {
                    qqAccount = data.qq;
                    CloudGameLauncher.authorized = true;
                    completeLaunch();
                }
            } else if (enumAuthCloudType == EnumAuthCloudType.火山云手机_safari ||
                    enumAuthCloudType == EnumAuthCloudType.火山云手机_h5) {
                // no native launch for these types
                report(callback, false, qq, "当前版本不支持该云游戏");
            } else if (enumAuthCloudType == EnumAuthCloudType.火山云手机_androidNative) {
                loginQq = qq;
                // Falls back to the QQ in the license when the caller passed none, and qqAccount
                // mirrors the result.
                if (loginQq == null) {
                    loginQq = license.data.qq;
                }
                qqAccount = loginQq;
                authStatus = null;
                qrAuthStatus = null;
                qrSigMap = null;
                authorized = false;
                config = data;
                CloudGameLauncher.accountId = licenseId;
                Activity activity = ActivityUtils.getTopActivity();
                Intent intent = new Intent(activity, HsyActivity.class);
                intent.putExtra("ticket", data.token);
                activity.startActivity(intent);
            } else if (enumAuthCloudType == EnumAuthCloudType.先锋云游戏V2) {
                // The AES key is the first 16 characters of a digest of the stored "auth" string;
                // it is used only when the URL is not plain http.
                String password = CacheUtil.digest(SPStaticUtils.getString("auth", "")).substring(0, 16);
                // An http URL means every field arrived in plain text and is passed through;
                // otherwise each non-empty field is decrypted and each empty one becomes null.
                if (data.cloudUrl.startsWith("http")) {
                    Intent intent = new Intent(MainActivity.instance, CloudGameV2Activity.class);
                    intent.putExtra("url", data.cloudUrl);
                    intent.putExtra("cookie", data.cloudCookie);
                    intent.putExtra("js", data.cloudJs);
                    intent.putExtra("ua", data.cloudUa);
                    intent.putExtra("launchType", launchType.type);
                    intent.putExtra("accountId", data.accountId);
                    intent.putExtra("orderId", data.orderId);
                    MainActivity.instance.startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.instance, CloudGameV2Activity.class);
                    intent.putExtra("url", StringUtil.isEmpty(data.cloudUrl) ? null : AesUtil.aesDecrypt("AES", data.cloudUrl, password));
                    intent.putExtra("cookie", StringUtil.isEmpty(data.cloudCookie) ? null : AesUtil.aesDecrypt("AES", data.cloudCookie, password));
                    intent.putExtra("js", StringUtil.isEmpty(data.cloudJs) ? null : AesUtil.aesDecrypt("AES", data.cloudJs, password));
                    intent.putExtra("ua", StringUtil.isEmpty(data.cloudUa) ? null : AesUtil.aesDecrypt("AES", data.cloudUa, password));
                    intent.putExtra("launchType", launchType.type);
                    intent.putExtra("accountId", data.accountId);
                    intent.putExtra("orderId", data.orderId);
                    MainActivity.instance.startActivity(intent);
                }
            } else if (enumAuthCloudType == EnumAuthCloudType.上号器虚机) {
                // Default download location, replaced by wyParam.launcher.downloadUrl when the
                // server supplies one.
                String downloadUrl = "https://www.app-download.example/apk/launcher/c/launcher_home.apk";
                Integer highVersionCode = null;
                JSONObject wyParam = data.wyParam;
                if (wyParam != null && wyParam.containsKey("launcher")) {
                    JSONObject launcher = data.wyParam.getJSONObject("launcher");
                    launcher.getString("version");
                    highVersionCode = launcher.getInteger("versionCode");
                    downloadUrl = launcher.getString("downloadUrl");
                    // The launcher entry is removed so it is not forwarded inside the deep-link
                    // config built below.
                    data.wyParam.remove("launcher");
                }

                PackageInfo packageInfo = null;
                try {
                    // getPackageInfo throws NameNotFoundException for a missing package, which
                    // leaves packageInfo null.
                    packageInfo = Utils.getApp().getPackageManager().getPackageInfo("net.belvonix.launcher", 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (packageInfo == null) {
                    String downloadUrl1 = downloadUrl;
                    // The copy is needed because downloadUrl is reassigned above, so the lambda
                    // cannot capture it directly.
                    ThreadUtils.runOnUiThread(() -> showInstallLauncherPrompt(downloadUrl1));
                    report(callback, false, qq, "请安装登号器");
                    return;
                }

                // The check runs only when the server gave a versionCode; for example, installed 5
                // against required 7 shows the update prompt and stops.
                if (highVersionCode != null && packageInfo.versionCode < highVersionCode) {
                    String downloadUrl1 = downloadUrl;
                    ThreadUtils.runOnUiThread(() -> showUpdateLauncherPrompt(downloadUrl1));
                    report(callback, false, qq, "请更新登号器");
                    return;
                }

                if (data.wyParam != null) {
                    try {
                        String pkg = data.wyParam.getString("package");
                        String appName = data.wyParam.getString("appName");
                        // The target app is checked only when both its name and its package are
                        // given.
                        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkg)) {
                            PackageInfo appPkg = null;
                            try {
                                appPkg = Utils.getApp().getPackageManager().getPackageInfo(pkg, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            if (appPkg == null) {
                                ThreadUtils.runOnUiThread(() -> showInstallAppPrompt(appName, pkg));
                                report(callback, false, qq, "请先安装" + appName);
                                return;
                            }
                        }

                        // The remaining wyParam is serialized to JSON and URL-encoded as the
                        // config query of the launcher scheme, and setPackage keeps any other app
                        // from receiving it.
                        String url = "yylauncher://tuoguan?config=" + URLEncoder.encode(data.wyParam.toJSONString(), "utf-8");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.setPackage("net.belvonix.launcher");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // A null result means the launcher package is installed but no activity
                        // there handles the scheme, so the launch is logged and a reinstall is
                        // suggested.
                        if (intent.resolveActivity(MainActivity.instance.getPackageManager()) == null) {
                            CloudApi.getInstance().postLogOnMain("拉起虚机异常: 登号器未注册 yylauncher scheme");
                            String downloadUrl1 = downloadUrl;
                            ThreadUtils.runOnUiThread(() -> showReinstallLauncherPrompt(downloadUrl1));
                            report(callback, false, qq, "请重新安装登号器");
                            return;
                        }
                        MainActivity.instance.startActivity(intent);
                        // Success is reported as soon as the intent is started; the launcher's own
                        // outcome is not awaited.
                        report(callback, true, qq, null);
                    } catch (Exception e) {
                        CloudApi.getInstance().postLogOnMain("拉起虚机异常:" + e.getMessage());
                        e.printStackTrace();
                        report(callback, false, qq, "拉起虚机异常");
                    }
                }
            } else {
                report(callback, false, qq, "当前版本不支持该云游戏");
            }
        } catch (Exception e) {
            // An exception outside the launcher branch is only printed, and the callback is not
            // called.
            e.printStackTrace();
        } finally {
            hideLoading();
        }
    }

    /** Tells the caller, if any, how a launch with no screen of its own ended. */
    private static void report(ResultCallback callback, boolean success, String qq, String message) {
        if (callback != null) {
            callback.onResult(success, qq, message);
        }
    }

    public static void hideLoading() {
        // A no-op when nothing is tracked; the dismissal itself runs on the UI thread.
        if (loadingDialog != null) {
            ThreadUtils.runOnUiThread(() -> dismissLoadingDialog());
        }
    }

    private static void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
        // The field is cleared even when dismiss throws, so a broken dialog is never retried.
        loadingDialog = null;
    }

    private static void onTaskSucceeded() {
        ToastUtils.showShort("托管成功");
        runOnFinish();
    }

    private static void onTaskAuthDone() {
        runOnFinish();
    }

    /**
     * Confirm action for the retry dialog; pressing the button only closes the dialog.
     */
    private static void onRetryCancel() {
    }

    private static void onErrorCancel() {
    }

    private static void putTaskResult(JSONObject codeMap, HmyTaskResult hmyTaskResult) {
        // Only sub-results with code 1 add an entry; the taskId must parse as a long app id and
        // must also be a key of qrSigMap.
        if (hmyTaskResult.code == 1) {
            EnumApp enumApp = EnumApp.enumByAppId(Long.parseLong(hmyTaskResult.taskId));
            String sig = (String) qrSigMap.get(hmyTaskResult.taskId);
            String code = CloudApi.getInstance().requestAuthResult(enumApp, sig);
            codeMap.put(hmyTaskResult.taskId, code);
        }
    }

    private static void handleTaskResult(HmyTaskResult result) {
        try {
            // A null result or code 0 ends unauthorized and runs onFinish without showing a
            // dialog.
            if (result == null || result.code == 0) {
                authorized = false;
                runOnFinish();
                return;
            }
            JSONObject codeMap = new JSONObject();
            // Collects one auth code per successful sub-result, keyed by taskId, then uploads them
            // all for qqAccount.
            result.subResult.forEach(x -> putTaskResult(codeMap, x));
            authorized = CloudApi.getInstance().uploadQrResult(qqAccount, codeMap);
            if (authorized) {
                // The update-authorization type confirms through a dialog whose button runs
                // onFinish; other types show a toast on the main thread.
                if (LaunchTypeEnum.enumByType(config.launchType) == LaunchTypeEnum.QQ托管更新授权) {
                    showConfirmDialog("托管成功", "知道了", () -> onTaskAuthDone());
                } else {
                    MainScopeUtil.INSTANCE.runOnMain(() -> onTaskSucceeded());
                }
            } else {
                showConfirmDialog("托管失败，请稍后重试", "知道了", () -> onRetryCancel());
            }
        } catch (Exception e) {
            // Parse, lookup or network failures, such as a null qrSigMap or a non-numeric taskId,
            // end up in this failure dialog.
            showConfirmDialog("托管失败，请稍后重试", "知道了", () -> onErrorCancel());
        }
    }

    public static void onTaskResult(HmyTaskResult hmyTaskResult) {
        // The handling makes network calls, so it is moved off the caller's thread.
        MainScopeUtil.INSTANCE.runOnIo(() -> handleTaskResult(hmyTaskResult));
    }


    /**
     * Requests QR auth for every linked QQ and stops at the first null; a failure reports false
     * with qqAccount.
     */
    private static void authorizeAllLinks() {
        ArrayList qrList = new ArrayList();
        boolean ok = true;
        for (String qq : config.links.keySet()) {
            String pwd = config.links.get(qq);
            HashMap qr = CloudApi.getInstance().requestQrAuth(qq, pwd);
            if (qr == null) {
                ok = false;
                break;
            } else {
                qrList.add(qr);
            }
        }
        if (!ok) {
            if (callback != null) {
                callback.onResult(false, qqAccount, null);
            }
            return;
        }
        // When the batch upload is rejected, the flow falls back to per-link QR codes (type 1),
        // and startAuthFlow runs again with the new type.
        authorized = CloudApi.getInstance().uploadQrList(qqAccount, qrList);
        if (authorized) {
            MainScopeUtil.INSTANCE.runOnMain(() -> onQrAuthSucceeded());
        } else {
            // fall back to QR code authorization
            config.qrAuthType = 1;
            startAuthFlow();
        }
    }


    private static void checkAuthResult() {
        // The server checks whether the account is now hosted; on failure, its message is shown if
        // there is one, and the dialog's confirm does nothing further.
        ResponseBean resp = CloudApi.getInstance().authComplete(qqAccount, accountId);
        hideLoading();
        if (resp == null || !resp.success) {
            String message = "托管失败";
            if (resp != null && !TextUtils.isEmpty(resp.message)) {
                message = resp.message;
            }
            showConfirmDialog(message, "知道了", null);
        } else {
            authorized = true;
            MainScopeUtil.INSTANCE.runOnMain(() -> onAuthSucceeded());
        }
    }

    private static void onQrAuthSucceeded() {
        ToastUtils.showShort("托管成功");
        runOnFinish();
    }

    private static void onAuthSucceeded() {
        ToastUtils.showShort("托管成功");
        runOnFinish();
    }

    private static void onBindSucceeded() {
        ToastUtils.showShort("托管成功");
        runOnFinish();
    }

    /**
     * Clears all session state so that completeLaunch and startAuthFlow see no config; popDialog
     * is only dropped, not dismissed, and loadingDialog is left for hideLoading.
     */
    public static void reset() {
        accountId = null;
        config = null;
        popDialog = null;
        authorized = false;
        loginQq = null;
        qqAccount = null;
        authStatus = null;
        qrAuthStatus = null;
        qrSigMap = null;
        callback = null;
        onFinish = null;
        videoViewRef = null;
        activityRef = null;
    }

    public static void sendHmcpMessage(MessageTypeEnum type, Object body) {
        // Wraps the body as the message data: null stays null, a String is sent as is, and
        // anything else becomes fastjson JSON; the wrapper itself is then serialized with Gson.
        if (videoViewRef != null && videoViewRef.get() != null) {
            MessageBean msg;
            if (body == null) {
                msg = new MessageBean(type.name, null);
            } else if (body instanceof String) {
                msg = new MessageBean(type.name, (String) body);
            } else {
                msg = new MessageBean(type.name, JSON.toJSONString(body));
            }

            String jsonStr = GsonUtils.toJson(msg);
            // Sent as a PAY_TYPE message, and the delivery result is ignored.
            videoViewRef.get().sendMessage(jsonStr, MessageType.PAY_TYPE, new OnSendMessageListener() {
                @Override
                public void result(boolean success, String response) {
                }
            });
        }
    }

    public static void startAuthFlow() {
        // Runs only while unauthorized and with linked QQs; otherwise the account counts as bound,
        // so a success toast shows and onFinish runs.
        if (!authorized && config.links != null && config.links.size() > 0) {
            // Returns before any loading dialog when an auth status is already set.
            if (authStatus != null && authStatus != 0) return;
            CloudGameLauncher.showLoadingWithTimeout("授权中，请稍候");
            if (config.qrAuthType == 1) {
                MainScopeUtil.INSTANCE.runOnIo(new Runnable() {
                    public void run() {
                        boolean ok = false;
                        try {
                            ArrayList qrList = new ArrayList();
                            HashMap qrUrls = new HashMap();
                            // A fresh map on each run drops the sigs of earlier attempts; links
                            // maps each QQ to its password.
                            qrSigMap = new HashMap();
                            ok = true;
                            for (String qq : config.links.keySet()) {
                                String pwd = config.links.get(qq);
                                HashMap qr = CloudApi.getInstance().requestQrAuth(qq, pwd);
                                if (qr == null) {
                                    ok = false;
                                    break;
                                } else {
                                    qrList.add(qr);
                                    qrUrls.put(qq, (String) qr.get("qrcodeUrl"));
                                    qrSigMap.put(qq, (String) qr.get("qrsig"));
                                }
                            }
                            if (!ok) {
                                showConfirmDialog("授权异常,请稍后重试", "知道了", new Runnable() {
                                    public void run() {
                                        onAuthFailed();
                                    }
                                });
                                return;
                            } else {
                                // The QR URLs, keyed by QQ, go to the video view; the qrsig kept
                                // for each one is what putTaskResult later uses to fetch the auth
                                // code.
                                sendHmcpMessage(MessageTypeEnum.二维码授权, qrUrls);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showConfirmDialog("授权异常,请稍后重试", "知道了", new Runnable() {
                                public void run() {
                                    onAuthException();
                                }
                            });
                        }
                    }

                    private void onAuthFailed() {
                        runOnFinish();
                    }

                    private void onAuthException() {
                        runOnFinish();
                    }
                });
                return;
            } else if (config.qrAuthType == 2) {
                // Type 2 sends the linked accounts themselves; the loading dialog stays up until
                // its timeout or the next popup.
                sendHmcpMessage(MessageTypeEnum.生成二维码授权, config.links);
                return;
            } else if (config.qrAuthType == 3) {
                if (authStatus != null && authStatus != 0) return;
                // Type 3 starts the batch authorization only after qrAuthStatus reaches 1.
                if (qrAuthStatus != null && qrAuthStatus == 1 && !authorized && config.links != null && config.links.size() > 0) {
                    MainScopeUtil.INSTANCE.runOnIo(() -> authorizeAllLinks());
                }
                return;
            } else if (config.qrAuthType == 4) {
                MainScopeUtil.INSTANCE.runOnIo(() -> checkAuthResult());
                return;
            } else {
                // For an unknown type, nothing happens beyond the loading dialog, which closes on
                // its timeout.
                return;
            }
        } else {
            MainScopeUtil.INSTANCE.runOnMain(() -> onBindSucceeded());
        }
    }

    public static void completeLaunch() {
        // A null config means reset already ran, so a second call does nothing.
        if (config == null) return;
        try {
            int type = config.launchType.intValue();
            // Only the hosting launch types on Haima check the QQ: a missing qqAccount fails with
            // no message, and one that differs from a given loginQq fails as a mismatch.
            if (type == LaunchTypeEnum.QQ托管.type || type == LaunchTypeEnum.QQ托管更新授权.type) {
                EnumAuthCloudType enumAuthCloudType = EnumAuthCloudType.enumByType(config.cloudGameType);
                if (enumAuthCloudType == EnumAuthCloudType.海马云游戏) {
                    if (StringUtil.isEmpty(qqAccount)) {
                        if (callback != null) {
                            callback.onResult(false, null, null);
                        }
                        reset();
                        return;
                    } else if (!StringUtil.isEmpty(loginQq) && !qqAccount.equals(loginQq)) {
                        if (callback != null) {
                            callback.onResult(false, null, "登录QQ账号不一致");
                        }
                        reset();
                        return;
                    }
                }
            }

            if (callback != null) {
                // The caller's QQ, or when it passed none, the one the server or session bound.
                callback.onResult(authorized, StringUtil.isEmpty(loginQq) ? qqAccount : loginQq, null);
            }
            // Every path ends in reset, including an exception such as a null launchType, which
            // skips the callback.
            reset();
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    public static void runOnFinish() {
        // The field is read once into a local so that a concurrent reset between the check and the
        // call cannot cause a null dereference.
        Runnable runnable = onFinish;
        if (runnable != null) {
            runnable.run();
        }
    }

    private static boolean isActivityAlive(Context context) {
        // A null or non-Activity context counts as not alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }

        return false;
    }

    private static void showLoadingDialog(String desc) {
        // Any current loading dialog is closed first, so at most one is tracked.
        if (loadingDialog != null) {
            dismissDialogIfShowing(loadingDialog);
            loadingDialog = null;
        }

        Activity activity = ActivityUtils.getTopActivity();
        // Skips showing when there is no top activity or it is finishing or destroyed, which
        // leaves loadingDialog null.
        if (!isActivityAlive(activity)) {
            return;
        }
        try {
            LoadingDialog dialog = new LoadingDialog(activity, desc);
            loadingDialog = dialog;
            dialog.show();
        } catch (Exception e) {
            loadingDialog = null;
        }
    }

    public static void showLoadingWithTimeout(String desc) {
        ThreadUtils.runOnUiThread(() -> showLoadingDialog(desc));
        // Captures whatever loadingDialog holds at call time; the watchdog thread acts only on
        // that instance.
        LoadingDialog loadingDialogRef = loadingDialog;
        // closes the loading dialog if it is still showing after 30 seconds
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(30000);
                    // After 30 seconds, the captured dialog is dismissed on the UI thread if it is
                    // still showing, and an interruption simply ends the watchdog.
                    if (loadingDialogRef != null && loadingDialogRef.isShowing()) {
                        ThreadUtils.runOnUiThread(() -> dismissLoadingAfterTimeout(loadingDialogRef));
                    }
                } catch (Exception e) {
                }
            }

            private void dismissLoadingAfterTimeout(LoadingDialog loading) {
                dismissDialogIfShowing(loading);
            }
        }.start();
    }

    private static void dismissDialogIfShowing(LoadingDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // A dialog whose owner activity is gone is left alone, and any exception from
            // dismissing is swallowed.
            if (!isActivityAlive(dialog.getContext())) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public static void sendConfigToHmcp() {
        try {
            HashMap configMap = new HashMap();
            // Forwards the hosting config to the video view as one map; a missing config throws
            // and is only printed.
            configMap.put("type", config.launchType);
            configMap.put("playerId", config.playerId);
            configMap.put("qq", config.qq);
            configMap.put("passwd", config.passwd);
            configMap.put("environment", 1);
            configMap.put("deviceInfo", config.deviceInfo);
            configMap.put("hmyUserId", config.hmyUserId);
            configMap.put("links", config.links);
            configMap.put("accountId", config.accountId);
            configMap.put("vpn", config.vpn);
            sendHmcpMessage(MessageTypeEnum.云QQ配置, configMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showConfirmDialog(String content, String btnText, Runnable onConfirm) {
        // Single button and no cancel action, so closing the dialog only dismisses it.
        showDialog(null, content, btnText, null, null, null, null, null, onConfirm, null);
    }

    public static void showConfirmDialogWithCancel(String content, String btnText, String cancelBtnText, Runnable onConfirm, Runnable onCancel) {
        // Two-button variant: each button runs its own action, and the dialog can close without a
        // further effect.
        showDialog(null, content, btnText, cancelBtnText, null, null, null, null, onConfirm, onCancel);
    }

    public static void showDialog(String title, String content, String btnText, String cancelBtnText, Long autoExitTime, Long countdownTime, String confirmRouter, String cancelRouter, Runnable onConfirm, Runnable onCancel) {
        // Dialogs shown through this route use closeJustDismiss false.
        showDialogOnMain(title, content, btnText, cancelBtnText, autoExitTime, countdownTime, confirmRouter, cancelRouter, onConfirm, onCancel, false);
    }

    public static void showDialogOnMain(String title, String content, String btnText, String cancelBtnText, Long autoExitTime, Long countdownTime, String confirmRouter, String cancelRouter, Runnable onConfirm, Runnable onCancel, boolean closeJustDismiss) {
        // Every dialog variant funnels through here, so showPopup only ever runs through
        // ThreadUtils.runOnUiThread.
        ThreadUtils.runOnUiThread(() -> showPopup(title, content, btnText, cancelBtnText, autoExitTime, countdownTime, confirmRouter, cancelRouter, onConfirm, onCancel, closeJustDismiss));
    }

    private static void showPopup(String title, String content, String btnText, String cancelBtnText, Long autoExitTime, Long countdownTime, String confirmRouter, String cancelRouter, Runnable onConfirm, Runnable onCancel, boolean closeJustDismiss) {
        // The loading dialog is hidden first so the popup does not sit under it; the new popup is
        // attached to the current top activity.
        hideLoading();
        if (popDialog != null) {
            popDialog.dismiss();
        }

        Activity activity = ActivityUtils.getTopActivity();
        PopDialog dialog = new PopDialog(activity, title, content, btnText, cancelBtnText, autoExitTime, countdownTime, confirmRouter, cancelRouter, onConfirm, onCancel, closeJustDismiss);
        // Only the newest popup is tracked; the previous one is passed to dismiss() before being
        // replaced.
        popDialog = dialog;
        popDialog.show();
    }

    private static void showInstallAppPrompt(String appName, String pkg) {
        // The download button opens the store page for the missing package through MarketOpener.
        DialogUtil.showDialog("请先安装" + appName, "立即下载", new MarketOpener(pkg));
    }

    private static void showInstallLauncherPrompt(String downloadUrl) {
        // The three launcher prompts differ only in title, and each relies on
        // MainActivity.instance being set.
        SysConfUpdateInfo info = new SysConfUpdateInfo();
        info.title = "请安装登号器";
        info.content = "点击下载安装登号器";
        info.downloadUrl = downloadUrl;
        info.buttonText = "立即下载";
        MainActivity.instance.showUpdateDialog(info);
    }

    private static void showReinstallLauncherPrompt(String downloadUrl) {
        SysConfUpdateInfo info = new SysConfUpdateInfo();
        info.title = "请重新安装登号器";
        info.content = "点击下载安装登号器";
        info.downloadUrl = downloadUrl;
        info.buttonText = "立即下载";
        MainActivity.instance.showUpdateDialog(info);
    }

    private static void showUpdateLauncherPrompt(String downloadUrl) {
        SysConfUpdateInfo info = new SysConfUpdateInfo();
        info.title = "请更新登号器";
        info.content = "点击下载安装登号器";
        info.downloadUrl = downloadUrl;
        info.buttonText = "立即下载";
        MainActivity.instance.showUpdateDialog(info);
    }
}
