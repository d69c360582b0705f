package net.belvonix.zuhaobang;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

import app.api.JsBridge;

import app.util.FontScaleKt;

import net.belvonix.zuhaobang.util.DialogUtil;

import stream.StreamUtils;

import text.StringUtil;

public class WebActivity extends AppCompatActivity {

    private WebView webView;

    private String url;
    private String title;

    private int touchDownX = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private ValueCallback uploadMessageAboveL;
    private ValueCallback uploadMessage;

    private void initWebView() {
        webView = new WebView(this);
        int debugFlag = getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
        if(debugFlag != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.loadUrl(url);

        webView.addJavascriptInterface(JsBridge.getInstance(), "zeroSDK");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openApp(String pkgName) {
                try {
                        PackageManager pm = getPackageManager();
                        Intent intentByPkgName = pm.getLaunchIntentForPackage(pkgName);
                        startActivity(intentByPkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public int isInstall(String pkgName) {
                try {
                    PackageInfo info =  getPackageManager().getPackageInfo(pkgName, 0);
                    if (info != null) {
                        return 1;
                    }
                } catch (Exception e) {

                }

                return 2;
            }
        }, "partyMethod");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                int progress = view.getProgress();

                if(progress == 100) {
                    // 执行js
                    String jsStr = "";
                    try {
                        InputStream is = getResources().openRawResource(R.raw.ad);
                        jsStr = StreamUtils.readString(is, "utf8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webView.evaluateJavascript( jsStr, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            System.out.println("js return "+value);
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("start "+url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // webview加载出错
                System.out.println("error ___"+error.getErrorCode());
                System.out.println("error ___"+error.getDescription());
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                System.out.println("alert "+message);
                result.confirm();
                return true; // Must return true here if you want to prevent the dialog from being shown.
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                result.confirm("result");
                return true;
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                System.out.println("title -- "+title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
                resetUploadMessages();
                uploadMessageAboveL = filePathCallback;
                WebActivity.this.openFileChooser(fileChooserParams);
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                DialogUtil.showDialogWithCancel(request.getOrigin() + " 请求使用摄像头或麦克风", "允许", "拒绝",
                        () -> request.grant(request.getResources()), request::deny);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                System.out.println("progress "+newProgress);
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                switch (ev.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        touchDownX = (int) ev.getX();

                        break;

                    case MotionEvent.ACTION_UP:
                        int touchUpX = (int) ev.getX();

                        if (touchUpX > touchDownX
                                && webView.canGoBack()
                                && touchUpX - touchDownX > (screenWidth / 4)) {

                            webView.goBack();

                        } else if (touchUpX < touchDownX
                                && webView.canGoForward()
                                && touchDownX - touchUpX > (screenWidth / 4)) {

                            webView.goForward();

                        }

                        break;

                }

                return false;

            }

        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    private void openFileChooser(WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            Intent intent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
            if (intent == null || intent.getType() == null || intent.getType().contains(",")) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "audio/*", "application/*"});
            }
            if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            //Add read uri permission
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            resetUploadMessages();
        }
    }

    private void resetUploadMessages() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }else{
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }else{
                if(uploadMessageAboveL != null){
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        if(StringUtil.isEmpty(url)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        LinearLayout linearLayout = new LinearLayout(this);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionBar.setCustomView(linearLayout, layoutParams);
        layoutParams = (ActionBar.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.gravity = (layoutParams.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(textView);
        actionBar.setCustomView(linearLayout, layoutParams);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8B3A3A")));

        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp  = getWindow().getAttributes();
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);

        getWindow().setStatusBarColor(Color.parseColor("#8B3A3A"));

        setContentView(R.layout.activity_web);

        initWebView();

        FrameLayout webContent = findViewById(R.id.webContent);
        webContent.addView(webView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FontScaleKt.withDefaultFontScale(newBase));
    }
}
