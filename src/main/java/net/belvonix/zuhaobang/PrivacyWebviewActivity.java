/*
 * Full-screen WebView page for a url passed to start(). The title bar follows the page title, and
 * the back button closes the screen. Navigation inside the page is blocked: a url containing
 * "/close" finishes the activity, and any other url is ignored. The url goes through
 * CloudApi.mapUrl before loading, and certificate errors cancel the load.
 */
package net.belvonix.zuhaobang;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.api.CloudApi;

public class PrivacyWebviewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private TextView titleView;
    private TextView backButton;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PrivacyWebviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_privacy_web_view);
        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.titleTv);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().getUserAgentString();
        // 设置 WebView 的相关设置
        webView.getSettings().setJavaScriptEnabled(true); // 启用 JavaScript


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Returning true for every url keeps the WebView on its first page; only the close
            // check reacts to a click.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在这里检查 URL，判断是否要执行 Activity 结束的操作
                if (url.contains("/close")) {
                    // 结束当前 Activity
                    finish();
                }
                // 返回 true 表示 WebView 不会加载该 URL
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书错误时拒绝加载
            }
        });
        // Mixed content is allowed, so http resources can still load inside an https page.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.loadUrl(CloudApi.mapUrl(url));
    }

    @Override
    protected void configureWindow() {
        setFullScreen();
    }
}
