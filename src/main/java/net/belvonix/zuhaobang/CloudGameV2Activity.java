/*
 * Hosts a web cloud game in a full-screen WebView configured from intent extras. onCreate reads
 * the extras and finishes at once when url is empty. Otherwise initWebView wipes cookies, seeds
 * them for gamer.qq.com, loads the page and exposes a JsBridge2 as xfSDK; after a full load it
 * runs the supplied script followed by cloudGameV2Init. For three launch types a draggable tips
 * panel is shown, and its buttons call page functions through the bridge. Public methods provide a
 * screenshot, the loading overlay and a login result that is forwarded to CloudGameLauncher's
 * shared callback.
 */
package net.belvonix.zuhaobang;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.hjq.permissions.XXPermissions;

import app.util.FontScaleKt;

import app.api.CloudApi;
import app.api.JsBridge2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.permission.PermissionCallback;

import net.belvonix.zuhaobang.enums.LaunchTypeEnum;
import net.belvonix.zuhaobang.hmy.ViewDragHelperView;
import net.belvonix.zuhaobang.hmy.CloudGameLauncher;
import net.belvonix.zuhaobang.hmy.ResultCallback;

import text.StringUtil;

public class CloudGameV2Activity extends AppCompatActivity {

    /**
     * The page to load; when it is empty, onCreate finishes the activity without building any
     * view.
     */
    private String url;

    /**
     * A semicolon-separated cookie string that syncCookies sets for gamer.qq.com.
     */
    private String cookie;

    /**
     * A script placed before the cloudGameV2Init call once the page finishes; null contributes
     * nothing.
     */
    private String js;

    private String userAgent;

    private String title;

    /**
     * Comes from the launchType extra with a default of 9. It picks the first cloudGameV2Init
     * argument and decides whether the tips panel is shown.
     */
    private LaunchTypeEnum launchType;

    /**
     * Both ids default to 0 when their extras are absent, and both are written unquoted into the
     * cloudGameV2Init call.
     */
    private Long orderId;
    private Long accountId;

    private WebView webView;
    public JsBridge2 jsBridge;
    private boolean loginHandled = false;
    private String pendingJs = null;
    /**
     * The process-wide WebView cookie store, fetched when the activity object is constructed and
     * shared by clearCookies and syncCookies.
     */
    CookieManager cookieManager = CookieManager.getInstance();
    private ConstraintLayout tipsLayout;
    /**
     * Receives tipsLayout as its targetView at the end of onCreate.
     */
    ViewDragHelperView dragHelperView;

    /**
     * Must run after setContentView because it looks up R.id.webview. Cookies are cleared and
     * reseeded before loadUrl, so the first request already carries them.
     */
    private void initWebView() {
        webView = findViewById(R.id.webview);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webView.getSettings().setUserAgentString(this.userAgent);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setLightTouchEnabled(true);
        // clearCookies passes webView to setAcceptThirdPartyCookies, so webView has to be assigned
        // before this call.
        clearCookies();
        // An empty or null cookie still goes through syncCookies with "". That removes all
        // cookies, and since "".split(";") yields one empty element, one empty entry is then set.
        if(!TextUtils.isEmpty(this.cookie))
            syncCookies(this.cookie, "gamer.qq.com");
        else
            syncCookies("", "gamer.qq.com");
        webView.loadUrl(url);
        jsBridge = new JsBridge2(webView, this);
        // Page scripts reach this bridge as window.xfSDK.
        webView.addJavascriptInterface(jsBridge, "xfSDK");
        webView.setWebChromeClient(new WebChromeClient() {
            // Maps each requested web resource to an Android permission: audio capture to
            // RECORD_AUDIO, video capture to CAMERA, and anything else to none, which is granted
            // at once. The request is answered only when results holds one entry per resource; it
            // then grants every allowed resource, or denies it if none were allowed. For example,
            // suppose audio and video are requested, CAMERA is already held and RECORD_AUDIO is
            // refused. results reaches 2 in onDenied, so only the video resource is granted.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // ===== 权限请求处理 =====
                List<String> permissions = new ArrayList<>();
                // results counts resources that have an answer, and permissions collects those to
                // grant. Both are shared with the asynchronous callbacks below.
                Map<String, Boolean> results = new HashMap<>();
                
                // 检查所有请求的权限
                for (String resource : request.getResources()) {
                    new StringBuilder().append("onPermissionRequest: ").append(resource);
                    
                    // 权限映射
                    String permission = null;
                    if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        permission = Manifest.permission.RECORD_AUDIO;
                    } else if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        permission = Manifest.permission.CAMERA;
                    }
                    
                    if (permission != null) {
                        // 检查是否已有权限
                        if (XXPermissions.isGranted(CloudGameV2Activity.this, permission)) {
                            results.put(resource, true);
                            permissions.add(resource);
                            
                            // 所有权限处理完成后，授予结果
                            if (results.size() == request.getResources().length) {
                                if (permissions.size() > 0) {
                                    request.grant(permissions.toArray(new String[0]));
                                }
                            }
                        } else {
                            // 请求权限
                            XXPermissions.with(CloudGameV2Activity.this).permission(permission)
                                    .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissionList, boolean allGranted) {
                                    results.put(resource, true);
                                    permissions.add(resource);
                                    
                                    // 所有权限处理完成后，授予结果
                                    if (results.size() == request.getResources().length) {
                                        if (permissions.size() > 0) {
                                            request.grant(permissions.toArray(new String[0]));
                                        }
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedList, boolean doNotAskAgain) {
                                    results.put(resource, false);
                                    
                                    // 所有权限处理完成后，授予或拒绝请求
                                    if (results.size() == request.getResources().length) {
                                        if (permissions.size() > 0) {
                                            request.grant(permissions.toArray(new String[0]));
                                        } else {
                                            request.deny();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // 无需系统权限的资源直接授予
                        results.put(resource, true);
                        permissions.add(resource);

                        if (results.size() == request.getResources().length) {
                            if (permissions.size() > 0) {
                                request.grant(permissions.toArray(new String[0]));
                            } else {
                                request.deny();
                            }
                        }
                    }
                }
            }

            // Returning true marks the alert as handled, so WebView shows no dialog and the page
            // goes on.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // 确保关闭当前的弹框窗口。
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Injection only happens when progress reports 100, so a finish callback for a
                // partly loaded page is skipped.
                if (webView.getProgress() == 100) {
                    String jsOnPageFinish = "";
                    try {
                        jsOnPageFinish = js == null ? "" : js;
                        // For example, with js null, launchType 云游戏V2租号, accountId 5 and orderId
                        // 7, the result is cloudGameV2Init(2, '…', 5, 7), where the quoted
                        // argument is CloudApi.apiBase. Any other launch type gives 1 as the first
                        // argument.
                        jsOnPageFinish += "cloudGameV2Init("
                                + (launchType==LaunchTypeEnum.云游戏V2租号?2:1) + ", '"
                                + CloudApi.apiBase + "', " + accountId + ", " + orderId + ");";

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // Still runs after a caught exception, sending whatever had been assigned to
                    // jsOnPageFinish by then.
                    jsBridge.callJs(jsOnPageFinish);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                System.out.println("start " + url);
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                System.out.println("error ___" + error.getErrorCode());
                System.out.println("error ___" + error.getDescription());
            }
        });
    }


    public String captureScreenshot() {
        // Draws the WebView's current content into an ARGB_8888 bitmap the size of the view. The
        // bitmap is encoded as PNG (lossless, so the quality of 100 has no effect) and returned as
        // Base64, or null when no bytes were produced.
        Bitmap softwareBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(softwareBitmap);
        webView.draw(canvas);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        softwareBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // The pixels are not needed once the PNG bytes exist, so the bitmap's memory is released
        // immediately.
        if(!softwareBitmap.isRecycled())
            softwareBitmap.recycle();
        if(imageBytes != null && imageBytes.length > 0){
            // java.util.Base64 exists from API 26. Older versions use android.util.Base64 with
            // DEFAULT flags, which inserts line breaks, so these are stripped to give the same
            // single-line string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                return java.util.Base64.getEncoder().encodeToString(imageBytes);
            }
            return android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT).replaceAll("\n","");
        }
        return null;
    }

    /**
     * Reads the overlay's visibility and posts the hide to the UI thread only when the overlay is
     * not already GONE, so repeated calls do nothing.
     */
    public void hideLoading() {
        if (findViewById(R.id.loadingBgView).getVisibility() != View.GONE) {
            runOnUiThread(() -> hideLoadingView());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read first so that the empty-url exit can decide before any layout work;
        // super.onCreate is still called on both paths, as Android requires.
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        cookie = intent.getStringExtra("cookie");
        js = intent.getStringExtra("js");
        userAgent = intent.getStringExtra("ua");
        // An absent launchType falls back to type 9 through LaunchTypeEnum.enumByType.
        launchType = LaunchTypeEnum.enumByType(intent.getIntExtra("launchType", 9));
        accountId = intent.getLongExtra("accountId", 0);
        orderId = intent.getLongExtra("orderId", 0);
        if (StringUtil.isEmpty(url)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        // FLAG_FULLSCREEN hides the status bar for the game.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        setContentView(R.layout.activity_cloudgame_v2);

        // Runs after setContentView because it looks up the WebView in this layout.
        initWebView();

        // Reads the callback stored statically on CloudGameLauncher at this moment; a later change
        // there is not seen by this activity.
        loginCallback = CloudGameLauncher.callback;
        tipsLayout = findViewById(R.id.cloudTipsLayout);
        // Only the 云游戏V2托管, 云游戏V2更新授权 and 云游戏V2踢号 launch types show the tips panel and wire its
        // buttons.
        if(launchType == LaunchTypeEnum.云游戏V2托管
                || launchType == LaunchTypeEnum.云游戏V2更新授权
                || launchType == LaunchTypeEnum.云游戏V2踢号) {
            tipsLayout.setVisibility(View.VISIBLE);
            // Each button only forwards a click to a page function through the bridge:
            // clickConfirm, clickClose, clickCut, clickRestart or clickReset.
            findViewById(R.id.cloudCompleteBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsBridge.callJs("clickConfirm()");
                }
            });
            findViewById(R.id.cloudCloseBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsBridge.callJs("clickClose()");
                }
            });
            findViewById(R.id.cloudCutBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsBridge.callJs("clickCut()");
                }
            });
            findViewById(R.id.cloudRestart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsBridge.callJs("clickRestart()");
                }
            });
            findViewById(R.id.cloudReset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsBridge.callJs("clickReset()");
                }
            });
        }else{
            tipsLayout.setVisibility(View.GONE);
        }
         dragHelperView = findViewById(R.id.dragHelperView);
        // tipsLayout becomes the drag helper's target even when the panel is hidden.
        dragHelperView.targetView = tipsLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy(){
        // webView is still null when onCreate left early for an empty url. The catch absorbs that
        // failure, so super.onDestroy always runs.
        try {
            webView.destroy();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    private void hideLoadingView() {
        findViewById(R.id.loadingBgView).setVisibility(View.GONE);
    }


    /**
     * Sets the overlay text and its background (the given color, or transparent when color is
     * null), then shows it. It touches views, so callers post it to the UI thread.
     */
    private void displayLoading(String text, Integer color) {
        ((TextView) findViewById(R.id.loadingText)).setText(text);
        if(color!=null) {
            findViewById(R.id.loadingBgView).setBackgroundColor(color);
        }else{
            findViewById(R.id.loadingBgView).setBackgroundColor(Color.TRANSPARENT);
        }
        findViewById(R.id.loadingBgView).setVisibility(View.VISIBLE);
    }

    public void syncCookies(String cookie, String domain) {
        // Replaces the stored cookies with the entries of a semicolon-separated string, each
        // trimmed and set for domain, then flushes them to storage. For example, "a=1; b=2" sets
        // "a=1" and "b=2". When called from onCreate the block runs immediately, because that is
        // already the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops any existing cookies so only the given set remains.
                cookieManager.removeAllCookie();
                String[] cookies = cookie.split(";");
                for (String oneCookie : cookies) {
                    // The per-cookie result is received but not acted on, so a rejected entry goes
                    // unnoticed.
                    cookieManager.setCookie(domain, oneCookie.trim(), new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleResult((Boolean) value);
                        }

                        public void handleResult(Boolean success) {

                        }
                    });
                }
                cookieManager.flush();
            }
        });
    }

    public void clearCookies() {
        // Turns on cookie acceptance, including third-party cookies for this WebView, then removes
        // all cookies and session cookies and flushes the store.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        CookieSyncManager.createInstance(this);
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
        }
        cookieManager.removeAllCookies(null);
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookies(null);
        cookieManager.flush();
    }

    /**
     * Assigned in onCreate. It stays null when CloudGameLauncher held no callback, and
     * notifyLoginResult then does nothing.
     */
    ResultCallback loginCallback = null;

    public void notifyLoginResult(Boolean success, String message) {
        // 通知点击登录等游戏登录按钮的地方，登录回调
        if (loginCallback != null) {
            // Passes null as the response, so only the success flag and message reach the caller.
            loginCallback.onResult(success, null, message);
        }
    }

    public void showLoading(String text, Integer color) {
        // Skips the post when the overlay is already visible, so the text and color of an overlay
        // that is showing are not updated.
        if (findViewById(R.id.loadingBgView).getVisibility() != View.VISIBLE) {
            runOnUiThread(() -> displayLoading(text, color));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies FontScaleKt's default font scale to the context before the activity uses it.
        super.attachBaseContext(FontScaleKt.withDefaultFontScale(newBase));
    }

}
