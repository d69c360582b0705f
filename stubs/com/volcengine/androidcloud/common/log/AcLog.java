/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the SDK's log. Lines go to logcat while the
 * LoggingTarget bit is set (debug lines only in debug); the stand-in keeps no log files, so the
 * LocalStorageTarget bit writes nothing.
 */
package com.volcengine.androidcloud.common.log;

import android.util.Log;

public class AcLog {
    private static boolean debug;
    private static int targets = AcTargetType.LoggingTarget.getValue();

    /** Receives the SDK's log lines. */
    public interface ILogger {
        void onDebug(String tag, String msg);

        void onError(String tag, String msg);

        void onError(String tag, String msg, Throwable tr);

        void onInfo(String tag, String msg);

        void onVerbose(String tag, String msg);

        void onWarn(String tag, String msg);
    }

    public static void setDebug(AcLogConfigSource source, boolean enable) {
        debug = enable;
    }

    public static void setTargets(int targetBits) {
        targets = targetBits;
    }

    public static void d(String tag, String msg) {
        if (debug && (targets & AcTargetType.LoggingTarget.getValue()) != 0) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if ((targets & AcTargetType.LoggingTarget.getValue()) != 0) {
            Log.e(tag, msg);
        }
    }
}
