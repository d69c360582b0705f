/*
 * Reports whether the device's SIM is ready, checking through the application context that a
 * telephony service exists before reading its SIM state.
 */
package net.belvonix.zuhaobang.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import net.belvonix.zuhaobang.LoginActivity;

public abstract class SimUtil {
    /**
     * 判断SIM卡是否就绪
     */
    public static boolean isSimReady(LoginActivity loginActivity) {
        if (loginActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE) == null) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) loginActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Absent, locked or any other not-ready SIM state gives false.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
