/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the view that plays a cloud
 * game. There is no cloud and no video: the view is black, and it plays the session's status
 * sequence to the HmcpPlayerListener that its activity implements. play(bundle) checks the
 * request and reports status 1 (ready); play() then starts the session (status 2, then
 * onSuccess), on the cloud of the bundle's cid when it has one. While playing, no touch for the bundle's noInputLimitTime ms reports status 11, and
 * the end of its playTime ms (when above 0) reports status 15. Messages sent while playing are
 * acknowledged and come back to onMessage, as the cloud game's side of the round trip.
 */
package com.haima.hmcp.widgets;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.Message;
import com.haima.hmcp.beans.UserInfo;
import com.haima.hmcp.enums.ErrorType;
import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.listeners.HmcpPlayerListener;
import com.haima.hmcp.listeners.OnSendMessageListener;
import com.haima.hmcp.utils.StatusCallbackUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class HmcpVideoView extends FrameLayout {
    private static final int STATUS_READY = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_NO_INPUT_TIMEOUT = 11;
    private static final int STATUS_PLAY_TIME_UP = 15;

    private enum State { IDLE, READY, PLAYING, ENDED, RELEASED }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noInputTimeout = () -> endSession(STATUS_NO_INPUT_TIMEOUT);
    private final Runnable playTimeUp = () -> endSession(STATUS_PLAY_TIME_UP);
    private final Map<String, Boolean> permissionResults = new HashMap<>();
    private State state = State.IDLE;
    private UserInfo userInfo;
    private String configInfo;
    private Bundle playBundle;
    private String cloudId;
    private boolean foreground = true;
    private boolean recording;
    private int sentMessages;

    public HmcpVideoView(Context context) {
        this(context, null);
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    /** Asks for a session: needs a successful init, a user and the bundle's appName. */
    public void play(Bundle bundle) {
        String error = null;
        if (!HmcpManager.getInstance().isInitialized()) {
            error = "HmcpManager is not initialized";
        } else if (userInfo == null || TextUtils.isEmpty(userInfo.userId)) {
            error = "user info is missing";
        } else if (bundle == null || TextUtils.isEmpty(bundle.getString("appName"))) {
            error = "appName is missing";
        }
        if (error != null) {
            String message = error;
            handler.post(() -> {
                HmcpPlayerListener listener = listener();
                if (listener != null) {
                    listener.onError(ErrorType.PLAY_ERROR, message);
                }
            });
            return;
        }
        playBundle = new Bundle(bundle);
        becomeReady();
    }

    /** Starts the session that status 1 announced. */
    public void play() {
        if (state != State.READY) {
            return;
        }
        state = State.PLAYING;
        cloudId = HmcpManager.getInstance().openSession(playBundle.getString("cid"));
        reportStatus(STATUS_PLAYING, data("cloudId", cloudId));
        handler.post(() -> {
            HmcpPlayerListener listener = listener();
            if (listener != null && state == State.PLAYING) {
                listener.onSuccess();
            }
        });
        int playTime = playBundle.getInt("playTime", 0);
        if (playTime > 0) {
            handler.postDelayed(playTimeUp, playTime);
        }
        armNoInputTimeout();
    }

    /** Starts over with the last request: status 1 again. */
    public void startPlay() {
        if (playBundle == null || state == State.RELEASED) {
            return;
        }
        closeSession();
        becomeReady();
    }

    /** Reconnects the session being played, or the one that just ended. */
    public void reconnection() {
        if (cloudId == null || (state != State.PLAYING && state != State.ENDED)) {
            return;
        }
        state = State.PLAYING;
        reportStatus(STATUS_PLAYING, data("cloudId", cloudId));
        armNoInputTimeout();
    }

    public void sendMessage(String payload, MessageType type, OnSendMessageListener listener) {
        boolean sent = state == State.PLAYING && payload != null;
        String response = sent ? cloudId + "-" + (++sentMessages) : "not playing";
        handler.post(() -> {
            if (listener != null) {
                listener.result(sent, response);
            }
        });
        if (sent) {
            handler.post(() -> {
                HmcpPlayerListener playerListener = listener();
                if (playerListener != null && state == State.PLAYING) {
                    Message message = new Message();
                    message.payload = payload;
                    playerListener.onMessage(message);
                }
            });
        }
    }

    /** The microphone stream is on while a session plays. */
    public void startRecord() {
        recording = state == State.PLAYING;
    }

    public void handlePermissionResult(String permission, boolean granted) {
        permissionResults.put(permission, granted);
    }

    public void onStart() {
        setInForeground(true);
    }

    public void onResume() {
        setInForeground(true);
    }

    public void onRestart(int delay) {
        setInForeground(true);
    }

    public void onPause() {
        setInForeground(false);
    }

    public void onStop() {
        setInForeground(false);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        closeSession();
        state = State.RELEASED;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        armNoInputTimeout();
        return super.dispatchTouchEvent(event);
    }

    private void becomeReady() {
        state = State.READY;
        reportStatus(STATUS_READY, data("appName", playBundle.getString("appName")));
    }

    private void endSession(int status) {
        if (state != State.PLAYING) {
            return;
        }
        state = State.ENDED;
        recording = false;
        handler.removeCallbacks(noInputTimeout);
        handler.removeCallbacks(playTimeUp);
        reportStatus(status, data("cloudId", cloudId));
    }

    private void closeSession() {
        handler.removeCallbacks(noInputTimeout);
        handler.removeCallbacks(playTimeUp);
        HmcpManager.getInstance().closeSession(cloudId);
        cloudId = null;
        recording = false;
    }

    /** The no-input clock runs while a session plays in the foreground. */
    private void armNoInputTimeout() {
        handler.removeCallbacks(noInputTimeout);
        if (state == State.PLAYING && foreground && playBundle != null) {
            int limit = playBundle.getInt("noInputLimitTime", 0);
            if (limit > 0) {
                handler.postDelayed(noInputTimeout, limit);
            }
        }
    }

    private void setInForeground(boolean foreground) {
        this.foreground = foreground;
        if (foreground) {
            armNoInputTimeout();
        } else {
            handler.removeCallbacks(noInputTimeout);
        }
    }

    private void reportStatus(int status, JSONObject data) {
        String json;
        try {
            json = new JSONObject()
                    .put(StatusCallbackUtil.STATUS, status)
                    .put(StatusCallbackUtil.DATA, data.toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> {
            HmcpPlayerListener listener = listener();
            if (listener != null && state != State.RELEASED) {
                listener.HmcpPlayerStatusCallback(json);
            }
        });
    }

    private static JSONObject data(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private HmcpPlayerListener listener() {
        Context context = getContext();
        while (context != null) {
            if (context instanceof HmcpPlayerListener) {
                return (HmcpPlayerListener) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
