/*
 * Screen and unit helpers: screen height in pixels, the app's version name, and rounding
 * conversions between dp and px using the display density.
 */
package net.belvonix.zuhaobang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import net.belvonix.zuhaobang.MainApplication;

public abstract class DisplayUtil {
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager the fresh DisplayMetrics is returned unfilled, so the height is
        // 0.
        if(windowManager!=null) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }
    public static String getVersionName() {
        // Returned when the package lookup fails.
        String versionName = "1.0.0";
        try {
            PackageInfo packageInfo = MainApplication.getInstance().getPackageManager().getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            versionName=packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public static int dpToPx(Context context,float dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest value: 10dp at density 2.75 gives
            // 27.5 + 0.5 = 28px.
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            // Any failure falls back to treating the dp value as px.
            return (int) dpValue;
        }
    }
    public static int pxToDp(Context context,float pxValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Same rounding in reverse: 30px at density 2.75 gives 10.91 + 0.5 = 11.41, truncated
            // to 11dp.
            return (int) (pxValue / scale + 0.5f);
        } catch (Exception e) {
            return (int) pxValue;
        }
    }
}
