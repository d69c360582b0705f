/*
 * Stand-in for the Haima SDK's event reporter (com.haima.hmcp.countly, not served): there is no
 * report server, so each event is written to logcat.
 */
package com.haima.hmcp.countly;

import android.util.Log;

public class CountlyUtil {
    public static void recordEvent(String eventId, String content) {
        Log.i("CountlyUtil", eventId + " " + content);
    }
}
