/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served). There is no cloud: init
 * checks what it is given and answers on the main thread; each play session gets a new numeric
 * cloud id. HmcpVideoView plays a session.
 */
package com.haima.hmcp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.haima.hmcp.listeners.OnInitCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HmcpManager {
    public static final String BUNDLE_HMCP_SAAS_AUTH_URL = "bundle_hmcp_saas_auth_url";
    public static final String ACCESS_KEY_ID = "access_key_id";
    public static final String CHANNEL_ID = "channel_id";

    private static final HmcpManager INSTANCE = new HmcpManager();

    private String serviceUrl;
    private boolean initialized;
    private String cloudId;
    private long sessions;

    public static HmcpManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the SaaS address the bundle holds. */
    public void setServiceUrl(Bundle bundle) {
        serviceUrl = bundle == null ? null : bundle.getString(BUNDLE_HMCP_SAAS_AUTH_URL);
    }

    /**
     * Needs a context, the access key and channel in the bundle, and an http(s) service address
     * (set before, or in the bundle). The answer is posted to the main thread.
     */
    public void init(Bundle bundle, Context context, OnInitCallBackListener listener, boolean debug) {
        String url = serviceUrl;
        if (TextUtils.isEmpty(url) && bundle != null) {
            url = bundle.getString(BUNDLE_HMCP_SAAS_AUTH_URL);
        }
        String error = null;
        if (context == null) {
            error = "context is null";
        } else if (bundle == null || TextUtils.isEmpty(bundle.getString(ACCESS_KEY_ID))) {
            error = "accessKeyId is empty";
        } else if (TextUtils.isEmpty(bundle.getString(CHANNEL_ID))) {
            error = "channelId is empty";
        } else if (url == null || !url.startsWith("http")) {
            error = "service url is invalid: " + url;
        }
        serviceUrl = url;
        initialized = error == null;
        String failure = error == null ? null : errorJson(error);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (failure == null) {
                listener.success();
            } else {
                listener.fail(failure);
            }
        });
    }

    /** The cloud id of the session being played, or null. */
    public String getCloudId() {
        return cloudId;
    }

    /** For HmcpVideoView: whether init succeeded. */
    public boolean isInitialized() {
        return initialized;
    }

    /** For HmcpVideoView: starts a session, back on the cloud of [cid] when given, else a new one. */
    public synchronized String openSession(String cid) {
        sessions++;
        cloudId = !TextUtils.isEmpty(cid) ? cid : String.valueOf(System.currentTimeMillis() * 100 + sessions % 100);
        return cloudId;
    }

    /** For HmcpVideoView: the session with this cloud id has ended. */
    public synchronized void closeSession(String id) {
        if (id != null && id.equals(cloudId)) {
            cloudId = null;
        }
    }

    private static String errorJson(String message) {
        try {
            return new JSONObject().put("errorCode", "-1").put("errorMessage", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
