/*
 * Stand-in for the Haima SDK's WebRTC logger (org.hmwebrtc, not served): writes to logcat.
 */
package org.hmwebrtc;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
