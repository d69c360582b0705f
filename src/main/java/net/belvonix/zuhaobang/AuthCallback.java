/*
 * Passes a login result into the web page: success calls zeroSDK._qqLogin_success_callback with
 * the response, and failure calls zeroSDK._qqLogin_fail_callback with the message, both run
 * through the shared JsBridge. Each argument is escaped first so it stays inside its single-quoted
 * JS literal.
 */
package net.belvonix.zuhaobang;

import app.api.JsBridge;

import net.belvonix.zuhaobang.hmy.ResultCallback;

class AuthCallback implements ResultCallback {

    final QQAuthActivity activity;

    @Override
    public void onResult(boolean success, String response, String message) {
        if (success) {
            String script = "zeroSDK._qqLogin_success_callback('" + escapeJs(response) + "')";
            JsBridge.getInstance().runJs(script);
        } else {
            if(message == null){
                // A null failure message is replaced here, so the fail callback always receives
                // text.
                message = "托管失败";
            }
            String script = "zeroSDK._qqLogin_fail_callback('" + escapeJs(message) + "')";
            JsBridge.getInstance().runJs(script);
        }
    }

    // 转义引号和换行，避免破坏 JS 字符串字面量
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    AuthCallback(QQAuthActivity activity) {
        this.activity = activity;
    }
}
