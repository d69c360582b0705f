/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): prepares the SDK. The real one fetches
 * its cloud core first; the stand-in's core is in the process, so preparing ends on the main
 * thread right away: it succeeds with a context and fails without one (retryInit tries again).
 * A start that waits for the SDK (setPlayListener) is run, or failed, when preparing ends.
 */
package com.volcengine.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.volcengine.cloudphone.apiservice.outinterface.InitListener;

public class InitHelper {
    private static final int PREPARING = 1;
    private static final int FAILED = 2;
    private static final int PREPARED = 3;

    public interface StartCallBack {
        void onPrepareStart();

        void onFail(int errorCode, String errorMsg);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final InitListener listener;
    private volatile int status;
    private StartCallBack playListener;

    public InitHelper(Context context, int sdkType, String sdkVersion, String coreVersion,
                      Boolean supportMultiProcess, InitListener listener) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
        this.listener = listener;
        if (this.context != null) {
            SDKContext.setContext(this.context);
        }
        prepare();
    }

    public int getInitStatus() {
        return status;
    }

    public void retryInit() {
        if (status == FAILED) {
            prepare();
        }
    }

    public void setPlayListener(StartCallBack callBack) {
        playListener = callBack;
        if (status == PREPARED) {
            main.post(this::startWaitingPlay);
        }
    }

    public void clearPlayerListener() {
        playListener = null;
    }

    private void prepare() {
        status = PREPARING;
        main.post(this::finishPreparing);
    }

    private void finishPreparing() {
        if (context == null) {
            status = FAILED;
            listener.initFail(-1, "context is null");
            StartCallBack waiting = playListener;
            playListener = null;
            if (waiting != null) {
                waiting.onFail(-1, "context is null");
            }
            return;
        }
        status = PREPARED;
        listener.initSuccess();
        startWaitingPlay();
    }

    private void startWaitingPlay() {
        StartCallBack waiting = playListener;
        playListener = null;
        if (waiting != null) {
            waiting.onPrepareStart();
        }
    }
}
