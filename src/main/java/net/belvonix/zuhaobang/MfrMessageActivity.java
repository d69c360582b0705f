/*
 * Short-lived activity for notification clicks. It hands the launching intent to UmengNotifyClick,
 * whose onMessage opens the message's custom field through UrlRouter when that field is not empty,
 * and then finishes without showing anything. Intents delivered later take the same path through
 * onNewIntent.
 */
package net.belvonix.zuhaobang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

import app.push.message.UrlRouter;

public class MfrMessageActivity extends Activity {

    private final UmengNotifyClick notifyClickHandler = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage uMessage) {
            String route = uMessage.custom;
            if (!TextUtils.isEmpty(route)) {
                new StringBuilder().append("route: ").append(route);
                UrlRouter.openRoute(route);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 处理点击事件
        notifyClickHandler.onCreate(this, getIntent());

        // 结束当前 Activity
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理新的 Intent
        notifyClickHandler.onNewIntent(intent);
    }
}
