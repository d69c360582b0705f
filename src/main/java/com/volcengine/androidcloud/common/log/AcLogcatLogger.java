package com.volcengine.androidcloud.common.log;

import java.util.Locale;

/**
 * Every ILogger callback here has an empty body, so nothing sent through this logger is written
 * anywhere.
 */
public class AcLogcatLogger implements AcLog.ILogger {

    @Override
    public void onDebug(String tag, String msg) {

    }

    @Override
    public void onError(String tag, String msg) {

    }

    @Override
    public void onError(String tag, String msg, Throwable tr) {
        String.format(Locale.getDefault(), "%s %s", msg, tr.getMessage());
    }

    @Override
    public void onInfo(String tag, String msg) {

    }

    @Override
    public void onVerbose(String tag, String msg) {

    }

    @Override
    public void onWarn(String tag, String msg) {

    }
}
