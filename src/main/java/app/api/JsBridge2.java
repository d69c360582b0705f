package app.api;

import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.belvonix.zuhaobang.CloudGameV2Activity;

import java.util.concurrent.FutureTask;

/**
 * The bridge of the web cloud game page, as "xfSDK": the page asks the screen for a screenshot,
 * the loading cover, the login result and its cookies; the screen calls the page through callJs.
 */
public class JsBridge2 {
    private final WebView webView;
    private final CloudGameV2Activity activity;

    public JsBridge2(WebView webView, CloudGameV2Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /** Runs a script in the page, on the main thread. */
    public void callJs(String js) {
        webView.post(() -> webView.evaluateJavascript(js, null));
    }

    /** The page as a PNG in base64; drawn on the main thread while the page waits. */
    @JavascriptInterface
    public String captureScreenshot() throws Exception {
        FutureTask<String> task = new FutureTask<>(activity::captureScreenshot);
        activity.runOnUiThread(task);
        return task.get();
    }

    @JavascriptInterface
    public void showLoading(String text, String color) {
        activity.showLoading(text, TextUtils.isEmpty(color) ? null : Color.parseColor(color));
    }

    @JavascriptInterface
    public void hideLoading() {
        activity.hideLoading();
    }

    @JavascriptInterface
    public void notifyLoginResult(boolean success, String message) {
        activity.notifyLoginResult(success, message);
    }

    @JavascriptInterface
    public void syncCookies(String cookie, String domain) {
        activity.syncCookies(cookie, domain);
    }

    @JavascriptInterface
    public void clearCookies() {
        activity.runOnUiThread(activity::clearCookies);
    }
}
