/*
 * Stand-in for UMVerify one-key login (com.umeng.umverify, not served). There is no carrier
 * gateway: the device's SIM stands for it. checkEnvAvailable answers from the SIM state and
 * operator (TelephonyManager); getLoginToken shows the auth page (LoginAuthActivity, built from
 * the UI config) with the SIM's number masked, and when the user logs in with the agreements
 * checked it answers a token made from that number:
 *   base64url({"phone","carrier","iat"}) + "." + hex(HMAC-SHA256(key = the auth SDK info, that
 *   base64url text))
 * so whoever holds the SDK info can check it and read the number. Results go to the token
 * listener as JSON (see UMTokenRet), clicks to the UI click listener, on the main thread.
 */
package com.umeng.umverify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.AuthPage;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import com.mobile.auth.gatewayauth.LoginAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UMVerifyHelper {
    private static final String UNKNOWN = "unknown";
    private static UMVerifyHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final List<UMAuthRegisterXmlConfig> layers = new ArrayList<>();
    private UMTokenResultListener tokenListener;
    private UMAuthUIControlClickListener clickListener;
    private UMAuthUIConfig uiConfig = new UMAuthUIConfig.Builder().create();
    private String sdkInfo;
    private boolean protocolChecked;
    private boolean checkScopeExpanded;
    /** The number of the auth page asked for or shown; null when there is none. */
    private String pageNumber;
    private Activity pageActivity;
    private AuthPage page;

    private UMVerifyHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        // One per process, that is per application (a test's new application is a new process)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UMVerifyHelper(context);
        }
        instance.tokenListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(UMTokenResultListener listener) {
        tokenListener = listener;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        uiConfig = config;
        protocolChecked = config.privacyChecked();
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        layers.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        layers.clear();
    }

    /** The stand-in takes layouts only (addAuthRegisterXmlConfig): there are no view configs. */
    public void removeAuthRegisterViewConfig() {
    }

    /** Tapping the agreement text, not only its box, checks it. */
    public void expandAuthPageCheckedScope(boolean expand) {
        checkScopeExpanded = expand;
    }

    public void setProtocolChecked(boolean checked) {
        protocolChecked = checked;
        if (page != null) {
            page.setChecked(checked);
        }
    }

    /** CMCC, CUCC or CTCC from the SIM's operator code; "unknown" for any other or no SIM. */
    public String getCurrentCarrierName() {
        TelephonyManager phone = telephony();
        String operator = phone == null || phone.getSimState() != TelephonyManager.SIM_STATE_READY ? null : phone.getSimOperator();
        if (operator == null) {
            return UNKNOWN;
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008": case "46013":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return UNKNOWN;
        }
    }

    public void checkEnvAvailable(int type) {
        String failure = envFailure();
        if (failure != null) {
            failed(failure);
        } else {
            succeeded(result("600024", "终端支持认证", null));
        }
    }

    /** Shows the auth page; it fails when the env isn't available or the SIM's number can't be read. */
    public void getLoginToken(Context from, int timeout) {
        String failure = envFailure();
        if (failure == null) {
            pageNumber = simNumber();
            if (pageNumber == null) {
                failure = result("600011", "获取token失败: 读不到本机号码", null);
            }
        }
        if (failure != null) {
            failed(failure);
            return;
        }
        Intent intent = new Intent(from, LoginAuthActivity.class);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            from.startActivity(intent);
        } catch (RuntimeException e) {
            pageNumber = null;
            failed(result("600002", "唤起授权页失败: " + e.getMessage(), null));
            return;
        }
        String asked = pageNumber;
        main.postDelayed(() -> {
            if (page == null && asked.equals(pageNumber)) {
                pageNumber = null;
                failed(result("600002", "唤起授权页超时", null));
            }
        }, timeout);
    }

    /** Callable from any thread, as quitLoginPage. */
    public void hideLoginLoading() {
        onMain(() -> {
            if (page != null) {
                page.showLoading(false);
            }
        });
    }

    public void quitLoginPage() {
        pageNumber = null;
        onMain(() -> {
            if (pageActivity != null) {
                pageActivity.finish();
            }
        });
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            main.post(task);
        }
    }

    /** For LoginAuthActivity: builds the page asked for, or closes it when none was. */
    public static void onPageCreated(Activity activity) {
        UMVerifyHelper helper = instance;
        if (helper == null || helper.pageNumber == null) {
            activity.finish();
            return;
        }
        helper.showPage(activity);
    }

    /** For LoginAuthActivity: back pressed. */
    public static void onPageBack(Activity activity) {
        if (instance != null && instance.pageActivity == activity) {
            instance.cancel();
        } else {
            activity.finish();
        }
    }

    /** For LoginAuthActivity: the page is gone. */
    public static void onPageDestroyed(Activity activity) {
        if (instance != null && instance.pageActivity == activity) {
            instance.pageActivity = null;
            instance.page = null;
        }
    }

    private void showPage(Activity activity) {
        pageActivity = activity;
        page = new AuthPage(activity, uiConfig, layers, mask(pageNumber), vendorTerms(), protocolChecked,
                checkScopeExpanded, new AuthPage.Events() {
            @Override
            public void onLogin(boolean checked) {
                click("700002", isChecked(checked));
                if (checked) {
                    login();
                }
            }

            @Override
            public void onCheck(boolean checked) {
                protocolChecked = checked;
                click("700003", isChecked(checked));
            }

            @Override
            public void onAgreement(String name, String url) {
                JSONObject json = new JSONObject();
                try {
                    json.put("name", name).put("url", url);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                click("700004", json.toString());
                if (!TextUtils.isEmpty(url)) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (RuntimeException e) {
                        Toast.makeText(activity, "无法打开" + name, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onSwitch() {
                click("700001", null);
                failed(result("700001", "切换到其他方式", null));
            }

            @Override
            public void onCancel() {
                cancel();
            }
        });
        succeeded(result("600001", "唤起授权页成功", null));
    }

    private void cancel() {
        click("700000", null);
        failed(result("700000", "用户取消登录", null));
        quitLoginPage();
    }

    /** Makes the token on a worker thread while the page shows its loading cover. */
    private void login() {
        String number = pageNumber;
        String key = sdkInfo;
        String carrier = getCurrentCarrierName();
        page.showLoading(true);
        new Thread(() -> {
            String token = TextUtils.isEmpty(key) || number == null ? null : token(number, carrier, key);
            main.post(() -> {
                if (token == null) {
                    hideLoginLoading();
                    failed(result("600011", "获取token失败", null));
                } else {
                    succeeded(result("600000", "获取token成功", token));
                }
            });
        }, "UMVerify-token").start();
    }

    private static String token(String number, String carrier, String key) {
        try {
            String claims = new JSONObject()
                    .put("phone", number)
                    .put("carrier", carrier)
                    .put("iat", System.currentTimeMillis())
                    .toString();
            String payload = Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder signature = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
                signature.append(String.format("%02x", b));
            }
            return payload + "." + signature;
        } catch (JSONException | GeneralSecurityException e) {
            return null;
        }
    }

    /** The failure result when this device can't log in this way, or null. */
    private String envFailure() {
        TelephonyManager phone = telephony();
        if (phone == null || phone.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return result("600007", "未检测到sim卡", null);
        }
        if (UNKNOWN.equals(getCurrentCarrierName())) {
            return result("600009", "无法判断运营商", null);
        }
        return null;
    }

    /** The SIM's number, 11 digits without the country code, or null when it can't be read. */
    private String simNumber() {
        String number;
        try {
            number = telephony().getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
        if (number == null) {
            return null;
        }
        number = number.replaceAll("[^0-9]", "");
        if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return number.length() == 11 ? number : null;
    }

    private String vendorTerms() {
        switch (getCurrentCarrierName()) {
            case "CMCC":
                return "中国移动认证服务条款";
            case "CUCC":
                return "联通统一认证服务条款";
            default:
                return "天翼账号服务与隐私协议";
        }
    }

    private static String mask(String number) {
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String isChecked(boolean checked) {
        return "{\"isChecked\":" + checked + "}";
    }

    private static String result(String code, String msg, String token) {
        try {
            JSONObject json = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) {
                json.put("token", token);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void click(String code, String json) {
        UMAuthUIControlClickListener listener = clickListener;
        Activity activity = pageActivity;
        if (listener != null) {
            main.post(() -> listener.onClick(code, activity, json));
        }
    }

    private void succeeded(String ret) {
        UMTokenResultListener listener = tokenListener;
        if (listener != null) {
            main.post(() -> listener.onTokenSuccess(ret));
        }
    }

    private void failed(String ret) {
        UMTokenResultListener listener = tokenListener;
        if (listener != null) {
            main.post(() -> listener.onTokenFailed(ret));
        }
    }
}
