/*
 * Stand-in for Umeng push's UmengNotifyClick (newer than the served push 6.0.1, which has only
 * UmengNotifyClickActivity): the click on a vendor-channel notification opens an activity whose
 * intent carries the message as JSON in the "body" extra, as UmengNotifyClickActivity reads it;
 * onMessage gets it as a UMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UmengNotifyClick {
    public abstract void onMessage(UMessage message);

    public void onCreate(Activity activity, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            onMessage(new UMessage(new JSONObject(body)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
