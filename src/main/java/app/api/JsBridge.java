/*
 * Connects a WebView page to native Android features: each @JavascriptInterface method can be
 * called from the page's script, and most of them reply later by running a zeroSDK.* call in the
 * WebView through runJs. Requests lead to game launching, one-key carrier login with LoginActivity
 * as fallback, sharing, URL opening, cache and device queries, Alipay recharge and image saving.
 * Callbacks reach the bridge through the static instance set by the constructor. Shared state is
 * the auth token saved under the "auth" preference key, the verifyHelper created by
 * startOneKeyLogin, and guard flags that one-second timers reset.
 */
package app.api;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hjq.permissions.XXPermissions;
import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.push.message.UrlRouter;
import http.HttpRequest;
import text.StringUtil;

import net.belvonix.zuhaobang.LoginActivity;
import net.belvonix.zuhaobang.MainActivity;
import net.belvonix.zuhaobang.MainApplication;
import net.belvonix.zuhaobang.R;
import net.belvonix.zuhaobang.ScanQRActivity;
import net.belvonix.zuhaobang.WebActivity;
import net.belvonix.zuhaobang.bean.ResponseBean;
import net.belvonix.zuhaobang.bean.SysConfResponseDto;
import net.belvonix.zuhaobang.enums.LaunchTypeEnum;
import net.belvonix.zuhaobang.hmy.CloudGameLauncher;
import net.belvonix.zuhaobang.hmy.PopPrivacyDialog;
import net.belvonix.zuhaobang.hmy.ResultCallback;
import net.belvonix.zuhaobang.order.OrderManager;
import net.belvonix.zuhaobang.util.AesUtil;
import net.belvonix.zuhaobang.util.CacheUtil;
import net.belvonix.zuhaobang.util.DeviceUtil;
import net.belvonix.zuhaobang.util.DialogUtil;
import net.belvonix.zuhaobang.util.DisplayUtil;
import net.belvonix.zuhaobang.util.MainScopeUtil;
import net.belvonix.zuhaobang.util.ShareUtil;
import net.belvonix.zuhaobang.util.ToastUtils2;
import net.belvonix.zuhaobang.ws.SocketManager;

import org.jsoup.Connection;

/**
 * One bridge is bound to one WebView and one MainActivity; every intent, toast, permission request
 * and SDK call below uses that activity as its Context, except the share methods and a few checks
 * that use the top activity.
 */
public class JsBridge {

    /**
     * The constructor overwrites this field each time, so getInstance, and every callback that
     * goes through it, reaches the bridge that was built most recently.
     */
    private static JsBridge inst = null;
    /**
     * Starts as the saved "auth" preference (empty string when none is saved). onLoginSuccess and
     * _webLoginCallback replace it, _logout sets it to null, and _alipayRecharge sends it as the
     * "token" header.
     */
    private String authToken;
    /**
     * Time in milliseconds of the last back press the page could not handle; -1 until the first
     * one. handleBack compares it against a 2000 ms window to decide whether to exit.
     */
    private long lastBackTime = -1;

    private WebView webView = null;

    /**
     * Public so that other classes can reach the hosting activity; permission results come back
     * through its permissionCallback field, which requestStoragePermission sets.
     */
    public MainActivity activity = null;

    /**
     * Jackson mapper used only by _alipayRecharge to read the payment order response; fastjson's
     * JSONObject is used for the account info instead.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    public List timerList = new ArrayList<>();

    public boolean isPower = false;
    /**
     * Set to false on the one-key login failure paths (failed token, unknown carrier, rejected
     * server login) before the fallback login page opens.
     */
    public boolean isLogin = true;
    /**
     * While true, openLoginPage and openLoginPageWithType return at once, so several triggers
     * within one second open a single LoginActivity. onTokenFailed also reads it to skip the
     * mobile-network toast.
     */
    public boolean isOpeningLoginPage = false;
    /**
     * Stops _loginByOneKey and _loginByOneKeyPopUp from starting a second flow while one starts. A
     * one-second timer clears it, and so does each failure path that falls back to LoginActivity.
     */
    public boolean isStartingOneKeyLogin = false;

    /**
     * Marks that one retry has been scheduled after code 600002. A second 600002 while it is true
     * opens LoginActivity instead of retrying again. Each new one-key start clears it.
     */
    private boolean isCheckingToken = false;

    /**
     * Only vpnService writes this, setting it back to null.
     */
    public String socksHost = null;

    /**
     * Assigned only in startOneKeyLogin. openLoginPageWithType and handleLoginResult call into it,
     * and they are reached only from callbacks registered there, so the helper is set before they
     * run.
     */
    private UMVerifyHelper verifyHelper;


    /**
     * 获取token相关结果的pattern
     */
    final Pattern accessTokenPattern = Pattern.compile("PDDAccessToken=(\\w{50,70});");

    /**
     * Reads the saved token before the page can call getAuthToken. Registering as inst last means
     * getInstance returns this bridge only after both fields are set.
     */
    public JsBridge(WebView webView, MainActivity context) {
        super();
        this.webView = webView;
        this.activity = context;
        // 设置当前token
        authToken = SPStaticUtils.getString("auth", "");
        if (!TextUtils.isEmpty(authToken)) {
        }

        inst = this;
    }

    /**
     * The finishing check keeps dismissOpenScreen from running on an activity that is already
     * being torn down; _closeOpenScreen calls this on the UI thread.
     */
    private void closeWeb() {
        if (activity != null && !activity.isFinishing()) {
            activity.dismissOpenScreen("web");
        }
    }

    /**
     * Saves the image only when the result belongs to request code 100 and the first permission
     * came back as granted (PERMISSION_GRANTED is 0 and DENIED is -1, hence the >= 0 test). The
     * callback is cleared either way, so later permission results of the activity are not sent
     * here.
     */
    private void onPermissionResult(final int expectedRequestCode, String base64Data, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == expectedRequestCode && grantResults.length > 0 && grantResults[0] >= 0) {
            saveBase64Image(base64Data);
        }
        activity.permissionCallback = null;
    }

    /**
     * The lambda holds base64Data until the system answers. It passes the expected code 100 along,
     * so onPermissionResult can ignore results that belong to other requests.
     */
    private void requestStoragePermission(String base64Data, String[] permissions) {
        final int REQUEST_CODE_PERMISSIONS_GALLERY = 100;
        activity.permissionCallback = (requestCode, requestedPermissions, grantResults) -> {
            this.onPermissionResult(REQUEST_CODE_PERMISSIONS_GALLERY, base64Data, requestCode, requestedPermissions, grantResults);
        };
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSIONS_GALLERY);
    }

    /**
     * Called through MainScopeUtil.runOnIo, so the one-second sleep delays the prompt after the
     * login toast without blocking the main thread. The positive button carries the same
     * requestPermission route that _requestNotifyPermission opens. Any exception, including an
     * interrupted sleep, is dropped and no prompt appears.
     */
    private static void showNotifyPermissionDialog() {
        try {
            Thread.sleep(1000);
            String msg = "打开消息通知可及时获取订单状态等重要通知，点击允许将跳转到设置";
            DialogUtil.showDialogAsync("温馨提示", msg, "允许", "拒绝", null, null, "appscheme://app.example/requestPermission?value=android.permission.POST_NOTIFICATIONS", null,
                    null, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on an IO thread (see _checkVersion) because getSysConfig is called synchronously. The
     * result is stored in AppConfig.sysConfig even when it is null, which also makes
     * onLoginSuccess skip the notification prompt until a later fetch succeeds.
     */
    private void checkVersion() {
        SysConfResponseDto config = CloudApi.getInstance().getSysConfig("checkVersion");
        AppConfig.sysConfig = config;
        if (config == null) {
            return;
        }
        // The literal must stay equal to what _getAppVersion returns. An update dialog appears
        // only when the server reports updateInfo with a different version string.
        if (config.updateInfo == null || "2.0.0.7".equals(config.updateInfo.version)) {
            toast("当前已是最新版");
            return;
        }
        // This method runs off the main thread, so the dialog is posted to the main thread before
        // the activity shows it.
        MainScopeUtil.INSTANCE.runOnMain(() -> {
            startUpdate(config);
        });

    }

    /**
     * 开始上号
     *
     * @param orderId
     * @param type    1.云游戏租号 2.云游戏V2租号
     */
    @JavascriptInterface
    public void _startGameAndroid(String orderId, String type) {
        // An orderId that is empty, "undefined" or "null" fails at once with a 参数错误 callback.
        // Otherwise orderId and type must be decimal integers, because parseLong and parseInt run
        // without a surrounding catch.
        if (isInvalidParam(orderId)) {
            //异常退出
            JsBridge.getInstance().runJs("zeroSDK._startGameAndroid_fail_callback('" + "参数错误" + "')");
            return;
        }

        // A missing type defaults to "0", which maps to no launch type, so the request goes to
        // OrderManager.startOrder.
        if (isInvalidParam(type)) {
            type = "0";
        }
        Integer gameType = Integer.parseInt(type);
        Long orderIdLong = Long.parseLong(orderId);
        LaunchTypeEnum launchTypeEnum = null;
        // 判断开始上号类型
        if (gameType == 1) {
            launchTypeEnum = LaunchTypeEnum.云游戏租号;
        } else if (gameType == 2) {
            launchTypeEnum = LaunchTypeEnum.云游戏V2租号;
        }
        // Only type 1 (云游戏租号) and type 2 (云游戏V2租号) go through CloudGameLauncher. Any other number,
        // for example "0" or "5", leaves launchTypeEnum null and goes to the order flow below.
        if (launchTypeEnum != null) {
            // Only orderIdLong is passed to the launcher; the launch callback reports success or
            // failure to the page, with 上号失败 standing in when no message is given.
            CloudGameLauncher.launch(launchTypeEnum, null, null, null, orderIdLong, null, new ResultCallback() {
                @Override
                public void onResult(boolean isSuccess, String data, String message) {
                    if (isSuccess) {
                        JsBridge.getInstance().runJs("zeroSDK._startGameAndroid_success_callback()");
                    } else {
                        String msg = message == null ? "上号失败" : message;
                        JsBridge.getInstance().runJs("zeroSDK._startGameAndroid_fail_callback" + "('" + msg + "')");
                    }
                }
            });
            // Without this return, a cloud launch would also start the order flow at the end.
            return;
        }

        OrderManager.INSTANCE.startOrder(orderIdLong);
    }

    /**
     * 租号
     */
    @JavascriptInterface
    public void _qqLogin(String gameId, String adult, String qqAccount, String qqPasswd, String accountId,
                         String type) {
        // Number parsing, the admin lookup and the launch all run inside this try. An exception is
        // only printed, so in that case the page gets no callback at all.
        try {
            if (isInvalidParam(type) || isInvalidParam(gameId)) {
                getInstance().runJs("zeroSDK._qqLogin_fail_callback('参数错误')");
                return;
            }

            if (StringUtil.isEmpty(gameId)) {
                getInstance().runJs("zeroSDK._qqLogin_fail_callback('参数错误')");
                return;
            }

            Long gameIdLong = Long.parseLong(gameId);
            // An unset JS value arrives as the text "undefined", so it is turned into null and the
            // empty-account checks below treat it as absent.
            if ("undefined".equals(qqAccount)) {
                qqAccount = null;
            }

            // type must parse as an int; LaunchTypeEnum.enumByType turns that number into the
            // launch type used for every branch below.
            LaunchTypeEnum launchType = LaunchTypeEnum.enumByType(Integer.parseInt(type));

            // 1. 管理员启动游戏 账号以000开头
            if (!TextUtils.isEmpty(qqAccount) && launchType == LaunchTypeEnum.QQ托管 && qqAccount.startsWith("000")) {
                // The "000" check has to come before the "00" check, because every "000…" account
                // also starts with "00". For example, "000123" gives sub-account "123" and a
                // kick-type launch, while "00123" gives "123" and the order flow.
                String subAccount = qqAccount.substring(3, qqAccount.length());
                // A null loginId is reported both to the page and as a short toast. Otherwise the
                // loginId becomes the launch's last argument in place of an account id.
                Long loginId = CloudApi.getInstance().adminStartGame(subAccount, gameIdLong);
                if (loginId == null) {
                    getInstance().runJs("zeroSDK._qqLogin_fail_callback('" + "账号不存在" + "')");
                    ToastUtils.showShort("账号不存在");
                    return;
                }
                // 开始上号
                CloudGameLauncher.launch(LaunchTypeEnum.云游戏V2踢号, gameIdLong, subAccount, null, null,
                        loginId, new ResultCallback() {
                            @Override
                            public void onResult(boolean isSuccess, String data, String message) {
                                if (isSuccess) {
                                    JsBridge.getInstance().runJs("zeroSDK._qqLogin_success_callback('" + data + "')");
                                } else {
                                    String msg = message == null ? "授权失败" : message;
                                    JsBridge.getInstance().runJs("zeroSDK._qqLogin_fail_callback('" + msg + "')");
                                }
                            }
                        });
                return;
            }

            // 账号以00开头
            if (!TextUtils.isEmpty(qqAccount) && launchType == LaunchTypeEnum.QQ托管 && qqAccount.startsWith("00")) {
                // Two-zero accounts skip CloudGameLauncher. The looked-up loginId is passed
                // negated, so loginId 42 becomes startOrder(-42).
                String subAccount = qqAccount.substring(2, qqAccount.length());
                Long loginId = CloudApi.getInstance().adminStartGame(subAccount, gameIdLong);
                if (loginId == null) {
                    getInstance().runJs("zeroSDK._qqLogin_fail_callback('" + "参数错误" + "')");
                    ToastUtils.showShort("参数错误");
                    return;
                }
                OrderManager.INSTANCE.startOrder(-loginId);
                return;
            }

            // 2. 区分不同的启动类型
            Long accountIdLong = null;
            // Empty or "undefined" account ids end up as a null accountIdLong, so the launch gets
            // no account id; any other value must be a decimal number.
            if (StringUtil.isEmpty(accountId) || "undefined".equals(accountId)) {
                accountId = null;
            }
            if (!StringUtil.isEmpty(accountId)) {
                accountIdLong = Long.parseLong(accountId);
            }

            // 开始上号
            CloudGameLauncher.launch(launchType, gameIdLong, qqAccount, qqPasswd, null, accountIdLong,
                    new ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess, String data, String message) {
                            if (isSuccess) {
                                JsBridge.getInstance().runJs("zeroSDK._qqLogin_success_callback('" + data + "')");
                            } else {
                                String msg = message == null ? "托管失败" : message;
                                JsBridge.getInstance().runJs("zeroSDK._qqLogin_fail_callback('" + msg + "')");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void _qqAuthRefreshAndroid(String accountId, String orderId, String type) {
        // All three arguments must be present. accountId and type must parse as numbers, while
        // orderId is only echoed back in the success callback.
        if (isInvalidParam(type) || isInvalidParam(accountId) ||
                isInvalidParam(orderId)) {
            getInstance().runJs("zeroSDK._qqAuthRefresh_fail_callback('参数错误')");
            return;
        }
        Long accountIdLong = Long.parseLong(accountId);
        Integer typeInt = Integer.parseInt(type);
        // getAccountInfo returns a fastjson object. A null result is reported as a server error
        // and nothing else is tried.
        JSONObject response = CloudApi.getInstance().getAccountInfo(accountIdLong);
        if (response == null) {
            getInstance().runJs("zeroSDK._qqAuthRefresh_fail_callback('服务器开小差中，请稍后重试')");
            return;
        }
        // gameId and accountNo from the server, not from the page, feed both refresh launches. The
        // qqAuthType, qqAuthStatus and cloudAuthStatus fields are unboxed from Integer, so the
        // response must contain them.
        Long gameId = response.getLong("gameId");
        String zbQqAccount = response.getString("accountNo");
        // 区分支持的托管类型
        if (response.getInteger("qqAuthType") == 0) {
            getInstance().runJs("zeroSDK._qqAuthRefresh_fail_callback('暂不支持，请用iOS版本刷新')");
            return;
        }

        // Only qqAuthType 1 is handled further; any other value besides 0 ends without any
        // callback to the page.
        if (response.getInteger("qqAuthType") == 1) {
            // 普通托管
            if (response.getInteger("qqAuthStatus") == -1) {
                CloudGameLauncher.launch(LaunchTypeEnum.QQ托管更新授权, gameId, zbQqAccount, null, null,
                        Long.parseLong(accountId), new ResultCallback() {
                            @Override
                            public void onResult(boolean isSuccess, String data, String message) {
                                if (isSuccess) {
                                    JsBridge.getInstance().runJs("zeroSDK._qqAuthRefresh_success_callback('" +
                                            orderId + "')");
                                } else {
                                    String msg = message == null ? "授权失败" : message;
                                    JsBridge.getInstance().runJs("zeroSDK._qqAuthRefresh_fail_callback('" + msg + "')");
                                }
                            }
                        });
            }
            else if (ObjectUtils.equals(response.getInteger("cloudGame"), 1) && ObjectUtils.equals(response.getInteger("cloudAuthStatus").intValue(), -1)) {
                CloudGameLauncher.launch(LaunchTypeEnum.云游戏更新授权, gameId, zbQqAccount,null, null,
                        Long.parseLong(accountId), new ResultCallback() {
                            @Override
                            public void onResult(boolean isSuccess, String data, String message) {
                                if (isSuccess) {
                                    JsBridge.getInstance().runJs("zeroSDK._qqAuthRefresh_success_callback('" + orderId + "')");
                                } else {
                                    String msg = message == null ? "授权失败" : message;
                                    JsBridge.getInstance().runJs("zeroSDK._qqAuthRefresh_fail_callback('" + msg + "')");
                                }
                            }
                        });
            }
        }
    }

    @JavascriptInterface
    public void QQLogin() {
    }

    @JavascriptInterface
    public String getAuthToken() {
        // Returns an empty string when nothing was saved at construction, and null after _logout.
        return authToken;
    }

    @JavascriptInterface
    public void appopen(String packageName) {
        // When the package is not installed or has no launcher activity, getLaunchIntentForPackage
        // gives null and the call does nothing, with no result sent to the page.
        PackageManager packageManager = activity.getPackageManager();
        Intent openIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (openIntent != null) {
            activity.startActivity(openIntent);
        }
    }

    /**
     * Opens LoginActivity with extra type 1. The guard plus the one-second timer means calls
     * arriving within that second, for example from onTokenFailed and handleLoginResult together,
     * start one activity.
     */
    private void openLoginPage() {
        if (isOpeningLoginPage) {
            return;
        }
        isOpeningLoginPage = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isOpeningLoginPage = false;
            }
        }, 1000);
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same one-second guard as openLoginPage, but it first hides the SDK's loading state and
     * closes its auth page, so LoginActivity does not open on top of it. The password link passes
     * 2 and the other link passes 1.
     */
    private void openLoginPageWithType(int type) {
        if (isOpeningLoginPage) {
            return;
        }
        isOpeningLoginPage = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isOpeningLoginPage = false;
            }
        }, 1000);
        verifyHelper.hideLoginLoading();
        verifyHelper.quitLoginPage();
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 处理登录结果
     */
    private void handleLoginResult(ResponseBean<String> response) {
        // Runs on the worker thread that onTokenSuccess starts for code 600000. success is set
        // before onLoginSuccess runs, so an exception thrown there or in registerDevice still
        // counts as a success and only closes the auth page.
        boolean success = false;
        String errorMessage = "登录失败，请稍后重试";
        
        try {
            if (response != null && response.isSucceed() && response.data != null) {
                success = true;
                onLoginSuccess(response.data);
                DeviceUtil.registerDevice();
            } else {
                // A non-empty server message replaces the default failure text; a null response
                // keeps 登录失败，请稍后重试.
                if (response != null && !TextUtils.isEmpty(response.message)) {
                    errorMessage = response.message;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The loading indicator is hidden for both outcomes, before the auth page is closed.
        verifyHelper.hideLoginLoading();
        
        if (success) {
            // 登录成功，关闭登录页面
            verifyHelper.quitLoginPage();
        } else {
            // 登录失败，显示错误信息并打开登录页面
            System.out.println("登录失败");
            // The failure path clears the one-key flags before calling openLoginPage, which is
            // still subject to its one-second guard.
            toast(errorMessage);
            verifyHelper.quitLoginPage();
            isLogin = false;
            isStartingOneKeyLogin = false;
            openLoginPage();
        }
    }

    @JavascriptInterface
    public void sharePicByUrl(String url) {
        // The share methods use the activity currently on top instead of the bound activity, so
        // the share sheet opens from whatever screen is in front.
        ShareUtil.shareImageUrl(ActivityUtils.getTopActivity(), url);
    }

    @JavascriptInterface
    public void sharePicByBase64(String base64) {
        ShareUtil.shareBase64Image(ActivityUtils.getTopActivity(), base64);
    }

    @JavascriptInterface
    public void shareText(String text) {
        ShareUtil.shareText(ActivityUtils.getTopActivity(), text);
    }

    @JavascriptInterface
    public void wxShareText(String title) {

    }

    @JavascriptInterface
    public void wxShareImage( String base64) {

    }

    @JavascriptInterface
    public void wxShareMiniApp(String title,  String image,
                               String url, String desc,String webpageUrl,String openWeAppQQ) {

    }


    @JavascriptInterface
    public String openURL(String webUrl) {
        // Returns "1" or "0" as text. When no app can handle the URI, startActivity throws
        // ActivityNotFoundException and the result is "0"; any other exception is printed and
        // leaves the preset "1".
        String result = "1";
        try {
            Uri uri = Uri.parse(webUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                result = "0";
            } else {
                result = "1";
            }
        } catch (ActivityNotFoundException e) {
            result = "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @JavascriptInterface
    public void openURLBySelf(String webUrl, String title) {
        // Opens the URL inside the app's own WebActivity, passing url and title as intent extras.
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", webUrl);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public String openUrlWithPkg(String webUrl, String pkgName) {
        // Every call is logged through postLogOnMain, and every failure path logs again with its
        // reason. The return value is "" when the activity started, or the error text that was
        // also shown as a toast.
        String logMessage = "openUrlWithPkg url:" + webUrl + " pkgName:" + pkgName;
        try {
            CloudApi.getInstance().postLogOnMain(logMessage);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Trimming happens before the empty check, so a URL made only of spaces counts as
            // invalid.
            webUrl = webUrl == null ? null : webUrl.trim();
            if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(webUrl)) {
                ToastUtils.showShort("链接无效");
                CloudApi.getInstance().postLogOnMain(logMessage + "   errMsg:链接为空 ");
                return "链接无效";
            }
            // Decoding happens only when the text contains '%'. For example, "a%3Fb" becomes
            // "a?b", while a URL without '%' is parsed as given.
            if (webUrl.contains("%")) {
                webUrl = URLDecoder.decode(webUrl, "UTF-8");
            }
            if (!TextUtils.isEmpty(webUrl)) {
                Uri uri = Uri.parse(webUrl);
                intent.setData(uri);
            }
            if (!TextUtils.isEmpty(pkgName)) {
                // Restricting the intent to pkgName makes ActivityNotFoundException the signal
                // that the target app is missing, reported as 应用未安装.
                intent.setPackage(pkgName);//指定打开的应用包名
            }
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(intent);
            } else {
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // so this flag is added only on the fallback path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(intent);
            }
            return "";
        } catch (ActivityNotFoundException ex) {
            ToastUtils2.Companion.show("应用未安装");
            CloudApi.getInstance().postLogOnMain(logMessage + "   errMsg:应用未安装    error:" + ex.getLocalizedMessage());
            return "应用未安装";
        } catch (UnsupportedEncodingException ex) {
            ToastUtils2.Companion.show("数据解析失败");
            CloudApi.getInstance().postLogOnMain(logMessage + "   errMsg:数据解析失败    error:" + ex.getLocalizedMessage());
            return "数据解析失败";
        } catch (Exception ex) {
            ToastUtils2.Companion.show("数据异常");
            CloudApi.getInstance().postLogOnMain(logMessage + "   errMsg:数据异常    error:" + ex.getLocalizedMessage());
            return "数据异常";
        }
    }

    @JavascriptInterface
    public void share(String content, String title) {
        // Sends plain text through a chooser titled by the page, so the user picks the target app
        // every time.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        Intent chooser = Intent.createChooser(intent, title);
        activity.startActivity(chooser);
    }

    @JavascriptInterface
    public String getClipInfo() {
        String clipInfo = null;
        try {
            // Reads the text of the first clip item. An empty clipboard, a clip without text or a
            // missing service throws inside the try, and the method returns null.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipInfo = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception e) {

        }
        return clipInfo;
    }


    @JavascriptInterface
    public void _loginByOneKey() {
        // Clearing isCheckingToken gives the new attempt its one allowed 600002 retry again. Type
        // 1 selects the full-screen layout in startOneKeyLogin.
        if (isStartingOneKeyLogin) {
            return;
        }
        isCheckingToken = false;
        isStartingOneKeyLogin = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isStartingOneKeyLogin = false;
            }
        }, 1000);
        startOneKeyLogin(1);
    }

    @JavascriptInterface
    public void _loginByOneKeyPopUp() {
        // Same guard and reset as _loginByOneKey, but type 2 selects the bottom popup layout.
        if (isStartingOneKeyLogin) {
            return;
        }
        isCheckingToken = false;
        isStartingOneKeyLogin = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isStartingOneKeyLogin = false;
            }
        }, 1000);
        startOneKeyLogin(2);
    }


    /**
     * 一键登录
     * @param type 1:全屏登录页 2、3:弹窗登录页
     */
    public void startOneKeyLogin(int  type) {
        // The SDK key is AES-decrypted from AppConfig.encryptedToken, using the first 16
        // characters of the device id as the key. A missing value, a device id shorter than 16
        // characters or a decrypt error leaves it null, and the flow falls back to LoginActivity.
        String carrierToken = null;
        try {
            if (!TextUtils.isEmpty(AppConfig.encryptedToken)) {
                carrierToken = AesUtil.aesDecrypt("AES", AppConfig.encryptedToken, DeviceUtil.getDeviceId().substring(0, 16));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (carrierToken == null) {
            openLoginPage();
            return;
        }
        
        // 获取运营商token
        UMTokenResultListener tokenListener = new UMTokenResultListener() {
            
            // Asks for a fresh token with a 5000 ms timeout; it is called only from the delayed
            // 600002 retry.
            private void retryLogin() {
                verifyHelper.getLoginToken(activity, 5000);
            }
            
            @Override
            public void onTokenFailed(final String data) {
                try {
                    isCheckingToken = false;
                    final UMTokenRet tokenRet = UMTokenRet.fromJson(data);
                    verifyHelper.hideLoginLoading();
                    verifyHelper.quitLoginPage();
                    
                    if (type == 3 && "600008".equals(tokenRet.getCode())) {
                        if (!isOpeningLoginPage) {
                            toast("请检查是否开启移动网络");
                        }
                    }
                    if (!"700000".equals(tokenRet.getCode()) && !"600007".equals(tokenRet.getCode())) {
                        if (!"700001".equals(tokenRet.getCode())) {
                            isLogin = false;
                        }
                        isStartingOneKeyLogin = false;
                        openLoginPage();
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onTokenSuccess(final String data) {
                try {
                    final UMTokenRet tokenRet = UMTokenRet.fromJson(data);
                    if (tokenRet == null) return;
                    
                    if ("600024".equals(tokenRet.getCode())) {
                        // 正在检测中
                    } else if ("600001".equals(tokenRet.getCode())) {
                        isCheckingToken = false;
                    } else if ("600002".equals(tokenRet.getCode())) {
                        verifyHelper.hideLoginLoading();
                        verifyHelper.quitLoginPage();
                        isStartingOneKeyLogin = false;
                        // On the first 600002, a retry is posted to the main looper after 300 ms
                        // and isCheckingToken stays true. A second 600002 finds it true, clears it
                        // and opens LoginActivity.
                        if (!isCheckingToken) {
                            isCheckingToken = true;
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                retryLogin();
                            }, 300);
                            return;
                        }
                        isCheckingToken = false;
                        openLoginPage();
                    } else if ("600000".equals(tokenRet.getCode())) {
                        isCheckingToken = false;
                        final String token = tokenRet.getToken();
                        // The token is exchanged on a new thread because loginByOneKey is called
                        // synchronously; handleLoginResult then runs on that same thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ResponseBean<String> response = CloudApi.getInstance().loginByOneKey(token);
                                    handleLoginResult(response);
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    verifyHelper.hideLoginLoading();
                }
            }
        };
        
        // 获取UMVerifyHelper实例
        verifyHelper = UMVerifyHelper.getInstance(activity, tokenListener);
        verifyHelper.setAuthSDKInfo(carrierToken);
        verifyHelper.setAuthListener(tokenListener);
        verifyHelper.checkEnvAvailable(2);
        
        // 配置UI
        UMAuthUIConfig uiConfig = null;
        // Earlier registered XML and view configs are removed before this call's layout is added.
        // In the full-page layout, the back button closes the auth page, and the two links open
        // LoginActivity with type 2 or type 1.
        if (type == 1) {
            verifyHelper.removeAuthRegisterXmlConfig();
            verifyHelper.removeAuthRegisterViewConfig();
            // Android 8.0 (API 26) rejects a fixed orientation on translucent activities, so only
            // that release gets SCREEN_ORIENTATION_BEHIND; all other releases lock to sensor
            // portrait.
            int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            verifyHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                    .setLayout(R.layout.custom_full_port, new UMAbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                            findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    verifyHelper.quitLoginPage();
                                }
                            });
                            findViewById(R.id.ll_password_login).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openLoginPageWithType(2);
                                }
                            });
                            findViewById(R.id.ll_onekey_login).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openLoginPageWithType(1);
                                }
                            });
                        }
                    }).build());
            uiConfig = new UMAuthUIConfig.Builder()
                    .setStatusBarColor(Color.parseColor("#f19f39")) //状态栏颜色
                    .setStatusBarHidden(false) //是否隐藏状态栏
                    .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) //状态栏方案
                    .setStatusBarColor(Color.TRANSPARENT) // 设置状态栏的背景色
                    .setNavHidden(true) // 隐藏导航栏
                    .setSloganHidden(false)
                    .setSloganTextSizeDp(14)
                    .setNumberSizeDp(36)
                    .setSloganOffsetY(250)
                    .setLogBtnOffsetY(300)
                    .setSwitchAccHidden(true)
                    .setPrivacyState(false) //协议栏是否默认勾选
                    .setNavColor(Color.parseColor("#f19f39"))
                    .setNavText("登录")
                    .setLogBtnBackgroundDrawable(activity.getDrawable(R.drawable.bg_btn_gradient_orange))
                    .setSloganText("中国移动提供认证服务")
                    .setWebNavColor(Color.parseColor("#f19f39"))
                    .setLogBtnText("一键登录/注册")
                    .setSwitchAccText("使用验证码登录/注册 >")
                    .setAppPrivacyColor(Color.GRAY, Color.parseColor("#f19f39"))
                    .setSwitchAccTextColor(Color.parseColor("#333333"))
                    .setAppPrivacyOne("《用户协议》", "https://www.app.example/privacy/register.html")
                    .setAppPrivacyTwo("《隐私协议》", "https://www.app.example/privacy/privacy.html")
                    .setPrivacyOffsetY(380)
                    .setVendorPrivacyPrefix("《")//运营商协议的前缀符号
                    .setVendorPrivacySuffix("》")//运营商协议的后缀符号
                    .setScreenOrientation(screenOrientation)
                    .create();
        } else if (type == 2 || type == 3) {
            // Types 2 and 3 share the bottom popup layout, where the close icon only quits the
            // auth page and the two links reopen login with type 2 or type 1.
            verifyHelper.removeAuthRegisterXmlConfig();
            verifyHelper.removeAuthRegisterViewConfig();
            verifyHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                    .setLayout(R.layout.custom_full_port2, new UMAbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                            findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    verifyHelper.quitLoginPage();
                                }
                            });
                            findViewById(R.id.ll_password_login).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openLoginPageWithType(2);
                                }
                            });
                            findViewById(R.id.ll_code_login).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openLoginPageWithType(1);
                                }
                            });
                        }
                    }).build());
            int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            // Half the screen height in dp, minus 50, divided by 10 with integer division. For an
            // 800 dp screen: (400 - 50) / 10 = 35, so the switch link below sits at offset 35 × 6
            // = 210.
            int popHeight = ((int) (DisplayUtil.pxToDp(activity, DisplayUtil.getScreenHeight(activity)) * 0.5f) - 50) / 10;
            uiConfig = new UMAuthUIConfig.Builder()
                    .setAppPrivacyOne("《用户协议》", "https://www.app.example/privacy/register.html")
                    .setAppPrivacyTwo("《隐私协议》", "https://www.app.example/privacy/privacy.html")
                    .setAppPrivacyColor(Color.GRAY, Color.parseColor("#FF6B00"))
                    .setUncheckedImgDrawable(activity.getDrawable(R.drawable.radio_uncheck))
                    .setCheckedImgDrawable(activity.getDrawable(R.drawable.radio_check))
                    .setWebNavColor(Color.WHITE)
                    .setWebNavTextColor(Color.parseColor("#333333"))
                    .setWebNavReturnImgDrawable(activity.getDrawable(R.drawable.ic_back))
                    .setStatusBarHidden(false) //是否隐藏状态栏
                    .setStatusBarColor(Color.TRANSPARENT) // 设置状态栏的背景色
                    .setNavHidden(true) // 隐藏导航栏
                    .setPrivacyState(false) //协议栏是否默认勾选
                    .setLogBtnToastHidden(true)
                    .setSwitchAccHidden(true)
                    .setSwitchAccText("其他登入方式 >")
                    .setSwitchOffsetY(popHeight * 6)
                    .setLogBtnText("一键登录/注册")
                    .setLogBtnBackgroundDrawable(activity.getDrawable(R.drawable.bg_btn_gradient_orange))
                    .setNumFieldOffsetY_B(265)
                    .setNumberSizeDp(36)
                    .setSloganText("中国移动提供认证服务")
                    .setSloganOffsetY_B(245)
                    .setSloganTextSizeDp(14)
                    .setPrivacyOffsetY_B(110)
                    .setLogBtnOffsetY_B(161)
                    .setLogBtnHeight(48)
                    .setLogBtnMarginLeftAndRight(30)
                    .setLogBtnTextSizeDp(18)
                    .setPageBackgroundDrawable(activity.getDrawable(R.drawable.icon_bg_login))
                    .setVendorPrivacyPrefix("《")//运营商协议的前缀符号
                    .setVendorPrivacySuffix("》")//运营商协议的后缀符号
                    .setDialogHeight(399)
                    .setDialogBottom(true)
                    .setScreenOrientation(screenOrientation)
                    .setTapAuthPageMaskClosePage(true)
                    .create();
        }
        // Any type other than 1 to 3 leaves uiConfig null and gets a default builder config, so
        // the SDK always has a UI config before the token request.
        verifyHelper.expandAuthPageCheckedScope(true);
        if (uiConfig != null) {
            verifyHelper.setAuthUIConfig(uiConfig);
        } else {
            verifyHelper.setAuthUIConfig(new UMAuthUIConfig.Builder().create());
        }
        verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {

            // Marks the protocol as agreed and then clicks the SDK's login button in code, so
            // agreeing in the dialog goes straight on to login without a second tap.
            private void checkAgreement(LoginAuthActivity authActivity) {
                verifyHelper.setProtocolChecked(true);
                authActivity.findViewById(com.umeng.umverify.R.id.authsdk_login_view).callOnClick();
            }
            
            private void noop() {}

            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // Code 700001 closes the auth page. Code 700002 shows the agreement dialog only
                // when the raw JSON text contains "false", and only while the SDK's
                // LoginAuthActivity is on top.
                if ("700001".equals(code)) {
                    verifyHelper.quitLoginPage();
                } else if ("700002".equals(code)) {
                    // 未勾选协议时弹出协议确认框
                    if (jsonObj != null && jsonObj.contains("false")) {
                        if (ActivityUtils.getTopActivity() instanceof LoginAuthActivity) {
                            try {
                                LoginAuthActivity authActivity = (LoginAuthActivity) ActivityUtils.getTopActivity();
                                View protocolView = authActivity.findViewById(com.umeng.umverify.R.id.authsdk_protocol_view);
                                // The dialog shows the SDK's own agreement text: the first
                                // non-empty TextView found under the protocol view. The cast to
                                // SpannableString requires that text to be styled; a missing view
                                // or another text type throws, and no dialog appears.
                                TextView textView = findTextView(protocolView, 1);
                                SpannableString privacyText = (SpannableString) textView.getText();
                                PopPrivacyDialog dialog = new PopPrivacyDialog(ActivityUtils.getTopActivity(), "隐私政策和用户协议", privacyText, "同意", "不同意", () -> {
                                    checkAgreement(authActivity);
                                }, () -> {
                                    noop();
                                });
                                dialog.show();
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
            }
        });
        // When the carrier name is "unknown", no token is requested and the flow falls back to
        // LoginActivity. Otherwise results for the 5000 ms request arrive at tokenListener.
        if ("unknown".equals(verifyHelper.getCurrentCarrierName())) {
            verifyHelper.quitLoginPage();
            isLogin = false;
            isStartingOneKeyLogin = false;
            openLoginPage();
        } else {
            verifyHelper.getLoginToken(activity, 5000);
        }
    }

    /**
     * 登录成功后的回调
     */
    public void onLoginSuccess(String token) {
        // Called from handleLoginResult on a worker thread; toast posts itself to the main thread,
        // and runJs posts to the WebView. The page gets the token inside double quotes.
        authToken = token;
        SPStaticUtils.put("auth", authToken);
        toast("登录成功");
        runJs("zeroSDK.loginSuccess(\"" + authToken  + "\")");
        // The notification prompt depends on the config fetched by checkVersion; it is shown only
        // when openPush is 1 and POST_NOTIFICATIONS is not yet granted.
        if (AppConfig.sysConfig == null) {
            return;
        }
        Integer openPush = AppConfig.sysConfig.openPush;
        if (openPush != null && openPush == 1) {
            boolean grant = XXPermissions.isGranted(MainApplication.appContext, Manifest.permission.POST_NOTIFICATIONS);
            if (!grant) {
                MainScopeUtil.INSTANCE.runOnIo(() -> {
                    showNotifyPermissionDialog();
                });
            }
        }
    }

    @JavascriptInterface
    public void _loginByWechat(boolean needSMS, String inviteCode) {}

    @JavascriptInterface
    public void _logout(){
        // Clears both the saved and the in-memory token, so getAuthToken returns null afterwards.
        // It posts false to loginFinishEvent and disconnects the socket only if one exists.
        SPStaticUtils.remove("auth");
        authToken = null;
        LoginActivity.loginFinishEvent.postValue(false);
        // 断开webSocket
        SocketManager socketManager = SocketManager.instance;
        if (socketManager != null) {
            socketManager.disconnect();
        }
    }

    @JavascriptInterface
    public void _closeOpenScreen() {
        if (activity == null) {
            return;
        }
        // JavaScript interface methods run on a WebView background thread, not the UI thread, so
        // the dismissal is posted to the activity's UI thread.
        activity.runOnUiThread(this::closeWeb);
    }


    @JavascriptInterface
    public void _execAppRoute(String uri) {
        // The router's result text goes back to the page in _execAppRoute_callback; flag false is
        // passed to UrlRouter.openRouteWithFlag as given.
        String result = UrlRouter.openRouteWithFlag(uri, false);
        getInstance().runJs("zeroSDK._execAppRoute_callback("+"'" + result+"'"+")");
    }

    @JavascriptInterface
    public void _clearHistory() {
        // WebView methods must be called on the UI thread, so the history clear is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        });
    }

    @JavascriptInterface
    public void _clearCache() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the WebView cache including its disk files, then the app's internal and
                // external cache directories, and only then tells the page through
                // _clearCache_callback.
                webView.clearCache(true);
                CacheUtil.clear(activity.getCacheDir());
                CacheUtil.clear(activity.getExternalCacheDir());
                getInstance().runJs("zeroSDK._clearCache_callback()");
            }
        });
    }

    @JavascriptInterface
    public String _getCacheInfo() {
        // Adds CacheUtil.getSize for the internal cache dir and, only when external storage is
        // mounted, for the external cache dir. The sum is returned as a decimal string.
        long cacheSize = 0;
        cacheSize += CacheUtil.getSize(activity.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += CacheUtil.getSize(activity.getExternalCacheDir());
        }
        return String.valueOf(cacheSize);
    }

    @JavascriptInterface
    public String _getAppVersion() {
        // Must match the literal checkVersion compares with; changing one without the other makes
        // every check report an update.
        return "2.0.0.7";
    }


    @JavascriptInterface
    public String _getBuildVersion() {
        // Returns the package versionCode as text, or "0" if the lookup fails.
        String version = "0";
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            version = pi.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @JavascriptInterface
    public String _getChannel() {
        return DeviceUtil.getChannel();
    }


    @JavascriptInterface
    public void _openMiniApp(String appId, String path) {
    }

    @JavascriptInterface
    public String _getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    public String _getDeviceId() {
        return DeviceUtil.getDeviceId();
    }


    @JavascriptInterface
    public String _getPackageName() {
        // Returns null only when the package lookup throws.
        String packageName = null;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            return pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    @JavascriptInterface
    public void _checkVersion() {
        // checkVersion does a blocking config fetch, so it runs through runOnIo and later moves to
        // the main thread for the update dialog.
        MainScopeUtil.INSTANCE.runOnIo(() -> {
            checkVersion();
        });
    }

    @JavascriptInterface
    public void _wechatRecharge(int productId, int price) {
    }

    @JavascriptInterface
    public void _alipayRecharge(int productId, int price) {
        // Runs on its own thread because both the HTTP call and PayTask.payV2 block until they
        // finish. The query puts productId into money and price into accountType, and the request
        // carries authToken in the "token" header.
        new Thread() {

            @Override
            public void run() {

                try {
                    String api = CloudApi.mapUrl("https://player.app.example/api/alipay/ex?money=" + productId + "&accountType=" + price);
                    String body = HttpRequest.create(api)
                            .header("token", authToken)
                            .header("idfa", "00000000-0000-0000-0000-000000000000")
                            .timeout(1000000)
                            .followRedirects(true)
                            .method(Connection.Method.GET)
                            .execute()
                            .body();
                    // An empty body or a response without "data" ends quietly, so the page gets no
                    // _alipayRecharge_callback in those cases.
                    if (StringUtil.isEmpty(body)) {
                        return;
                    }
                    JsonNode node = objectMapper.readTree(body);
                    if (node.has("data")) {

                        PayTask task = new PayTask(activity);
                        // The text of "data" is the order string handed to the Alipay SDK. Only
                        // its resultStatus is sent back to the page.
                        Map<String, String> result = task.payV2(node.get("data").asText(), true);
                        JsBridge.getInstance().runJs("zeroSDK._alipayRecharge_callback({resultStatus:'" + result.get("resultStatus") + "'})");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @JavascriptInterface
    public String proxyService(String address) {
        return null;
    }

    @JavascriptInterface
    public String proxyServiceResult() {
        return null;
    }

    @JavascriptInterface
    public String vpnService() {
        socksHost = null;
        return null;
    }

    @JavascriptInterface
    public int getStatusBarHeight() {
        return DeviceUtil.getTopSafeAreaHeight();
    }

    @JavascriptInterface
    public int getBottomSafeHeight() {
        // On tablets the height is capped at 20. For example, a reported 48 becomes 20 on a large
        // screen but stays 48 on a phone.
        Integer navigationBarHeight = DeviceUtil.getNavigationBarHeight();
        boolean isTablet = isTablet(ActivityUtils.getTopActivity());
        if (isTablet) {
            if (navigationBarHeight > 20) {
                navigationBarHeight = 20;
            }
        }
        return navigationBarHeight;
    }

    /**
     * A device counts as a tablet when its screen size class is LARGE or XLARGE.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @JavascriptInterface
    public String getPDDUserInfo(String account) {
        return null;
    }

    @JavascriptInterface
    public void _saveIMG(String base64Data) {
        // Only WRITE_EXTERNAL_STORAGE is requested. Declining the explain dialog does nothing, and
        // the page gets no callback.
        final String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // From Android 10 the picture goes through the media store, which needs no storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The explain dialog comes before the system prompt; agreeing passes the image data to
            // requestStoragePermission, which saves it if permission is granted.
            DialogUtil.showDialogWithCancel("需要您授予存储权限，用于将图片保存至设备，点击同意拉起授权", "同意", "拒绝", () -> {
                requestStoragePermission(base64Data, PERMISSIONS_STORAGE);
            }, () -> {
                // noop
            });
        } else {
            saveBase64Image(base64Data);
        }
    }

    private void saveBase64Image(String base64Data) {
        //  2. 解析base64数据
        try {
            // Decoded bytes are needed in both branches: below Android 10 they are decoded into a
            // bitmap and re-encoded as JPEG, from Android 10 they are written unchanged.
            byte[] base64byte = Base64.decode(base64Data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(base64byte, 0, base64byte.length);


            String path = null;

            String time = System.currentTimeMillis() + "";
            // The name is "image_save_" followed by the current milliseconds, so two saves in the
            // same millisecond share a name.
            String fileName = "image_save_" + time;
            //  3. 保存到指定目录
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // 29, Android 10
                String brand = Build.BRAND;  //小米、华为保存到相册文件夹
                // The brand test is case-sensitive for "Xiaomi" and case-insensitive for "Huawei";
                // those brands save under DCIM/Camera, all others directly under DCIM.
                if (brand.equals("Xiaomi") || brand.equalsIgnoreCase("Huawei")) {
                    path = Environment.getExternalStorageDirectory().getPath()
                            + "/DCIM/Camera/" + fileName;
                } else {
                    path = Environment.getExternalStorageDirectory().getPath()
                            + "/DCIM/" + fileName;
                }
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                // decodeByteArray gives null for bytes that are not an image. The stream is then
                // closed with a failure toast, and _saveIMG_callback is sent only after a
                // successful compress.
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    outputStream.flush();
                    outputStream.close();
                    MediaStore.Images.Media.insertImage(
                            activity.getContentResolver(),
                            file.getAbsolutePath(),
                            path,
                            null
                    );
                    runJs("zeroSDK._saveIMG_callback()");

                } else {
                    outputStream.close();
                    toast(path + " 保存失败");
                }
                // The scanner broadcast is sent after both the success and the failure branch of
                // the legacy path.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            }
            else { //  执行 Android 10 后的存储方式
                // From Android 10 a MediaStore row under Pictures/ is created first, and the bytes
                // go to the stream the resolver opens for that row.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DESCRIPTION, "image upload");
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.TITLE, "Image.jpg");
                // 保存到 Pictures 目录下
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/");
                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = activity.getContentResolver();
                Uri insertUri = resolver.insert(external, values);
                OutputStream outputStream = null;
                try {
                    // A null insert URI or stream leads to a 保存失败 toast. The finally block closes
                    // the stream whenever one was opened.
                    if (insertUri != null) {
                        outputStream = resolver.openOutputStream(insertUri);
                    }
                    if (outputStream != null) {
                        outputStream.write(base64byte);
                        outputStream.flush();
                        runJs("zeroSDK._saveIMG_callback()");
                    } else {
                        toast("保存失败");
                    }

                } catch (Exception e) {
                    this.toast(e.getLocalizedMessage());
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }


        } catch (Exception ex) {
            toast(ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void _scanqrcode() {
        // Only starts ScanQRActivity; the page gets no result from this call.
        Intent intent = new Intent(activity, ScanQRActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public boolean checkBargain(String token, String groupBargainId) {
        // Runs synchronously on the calling bridge thread. It returns true only for HTTP 200; any
        // other status or an exception gives false.
        try {
            String url = CloudApi.mapUrl("https://api.pinduoduo.com/api/bargain/cormorant/bargain/bill?group_bargain_id=" + groupBargainId);
            int code = HttpRequest.create(url)
                    .header("AccessToken", token + "")
                    .followRedirects(true)
                    .execute()
                    .statusCode();
            if (code == 200) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @JavascriptInterface
    public void _safeCheck(String orderId) {
        Long orderIdLong = null;
        // An "undefined" or empty orderId becomes null and is passed on as a null order id; other
        // values must be decimal numbers.
        if ("undefined".equals(orderId)) {
            orderId = null;
        }
        if (!TextUtils.isEmpty(orderId)) {
            orderIdLong = Long.parseLong(orderId);
        }
        // The action name is fixed to "zeroSDK". The Boolean result goes back as '1' for true and
        // '0' for false, and the return of null satisfies Function1's Unit result.
        OrderManager.safeCheck(orderIdLong, "zeroSDK", new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isSafe) {
                getInstance().runJs("zeroSDK._safeCheck_callback('" + (isSafe ? 1 : 0) + "')");
                return null;
            }
        });
    }

    @JavascriptInterface
    public void _safeCheckV2(String orderId, String actionName) {
        Long orderIdLong = null;
        if ("undefined".equals(orderId)) {
            orderId = null;
        }
        if (!TextUtils.isEmpty(orderId)) {
            orderIdLong = Long.parseLong(orderId);
        }
        // Same as _safeCheck, but the page chooses the action name and the answer goes to
        // _safeCheckV2_callback.
        OrderManager.safeCheck(orderIdLong, actionName, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isSafe) {
                getInstance().runJs("zeroSDK._safeCheckV2_callback('" + (isSafe ? 1 : 0) + "')");
                return null;
            }
        });
    }

    @JavascriptInterface
    public void _requestNotifyPermission() {
        // The same route the post-login notification dialog uses for its positive button.
        String url = "appscheme://app.example/requestPermission?value=android.permission.POST_NOTIFICATIONS";
        UrlRouter.openRoute(url);
    }

    @JavascriptInterface
    public String _requestNotify() {
        // Answers synchronously as "1" or "0"; _hasPermission gives the same kind of answer
        // through a callback and works for any permission name.
        boolean grant = XXPermissions.isGranted(MainApplication.appContext, Manifest.permission.POST_NOTIFICATIONS);
        return grant ? "1" : "0";
    }

    @JavascriptInterface
    public void _hasPermission(String permission) {
        boolean grant = XXPermissions.isGranted(MainApplication.appContext, permission);
        getInstance().runJs("zeroSDK._hasPermission_callback('" + (grant ? "1" : "0") + "')");
    }

    @JavascriptInterface
    public void _webLoginCallback(String token) {
        // Stores the token like onLoginSuccess but shows no toast, does not call
        // zeroSDK.loginSuccess and skips the notification prompt. It also registers the device,
        // posts true to loginFinishEvent and refreshes the activity's config.
        authToken = token;
        SPStaticUtils.put("auth", authToken);
        DeviceUtil.registerDevice();
        LoginActivity.loginFinishEvent.postValue(true);
        activity.refreshConfig();
    }

    private void startUpdate(SysConfResponseDto dto) {
        // Called only from checkVersion's main-thread post, with a config whose updateInfo is
        // known to be non-null.
        activity.showUpdateDialog(dto.updateInfo);
    }

    // ===== helpers =====
    private boolean isInvalidParam(String val) {
        // Besides empty values, this rejects the texts "undefined" and "null", which is what
        // JavaScript undefined and null become when passed to a Java String parameter.
        return StringUtil.isEmpty(val) || "undefined".equals(val) || "null".equals(val);
    }

    // ===== JS执行与工具 =====
    public String runJs(String script) {
        // Posts the script to the WebView's thread and returns at once, so the returned string is
        // always empty and the script's own result is dropped.
        StringBuilder result = new StringBuilder();
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result.toString();
    }

    @JavascriptInterface
    public void toast(String msg) {
        try {
            // On the main thread the toast is shown at once; from any other thread it is posted to
            // the main looper. Either way it is long and centred.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static JsBridge getInstance() {
        // When no bridge exists yet, this asks MainActivity to add its JS interface and then
        // returns whatever inst holds; it is still null if nothing set it.
        if (inst == null && MainActivity.instance != null) {
            MainActivity.instance.addJsInterface();
        }
        return inst;
    }

    public TextView findTextView(View view, int level) {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < level - 0; i++) {
            prefix.append("-");
        }
        // Searches depth first in child order and returns the first TextView with non-empty text,
        // including subclasses such as Button; it returns null when none is found. level only
        // feeds the local prefix.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childLevel = level + 1;
            for (int i = 0; i < vg.getChildCount(); i++) {
                TextView textView = findTextView(vg.getChildAt(i), childLevel + 1);
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    public void handleBack() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // evaluateJavascript returns the result JSON-encoded, so only a numeric 0 from
                    // zeroRouter.goBack() arrives as "0" and counts as a back press the page did
                    // not handle.
                    webView.evaluateJavascript("zeroRouter.goBack()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if ("0".equals(s)) {
                                // Two unhandled presses within 2000 ms finish all activities;
                                // otherwise a toast is shown and the time is stored. For example,
                                // presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms
                                // show the toast again.
                                if (System.currentTimeMillis() - lastBackTime < 2000) {
                                    try {
                                        ActivityUtils.finishAllActivities(true);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    ToastUtils.showShort("再按一次将退出APP");
                                    lastBackTime = System.currentTimeMillis();
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



}
