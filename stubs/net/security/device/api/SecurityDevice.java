/*
 * Stand-in for the device-fingerprint SDK (net.security.device, not served). There is no
 * fingerprint server: init reads the device's attributes on a worker thread and the device token
 * is a SHA-256 digest of them and the app id, the same for one device and app. Codes: 10000 ok,
 * 10001 no context or app id, 10002 not initialized.
 */
package net.security.device.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SecurityDevice {
    public static final int CODE_OK = 10000;
    public static final int CODE_BAD_PARAMS = 10001;
    public static final int CODE_NOT_INITIALIZED = 10002;

    private static final SecurityDevice INSTANCE = new SecurityDevice();

    private volatile String fingerprint;

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public void initWithOptions(Context context, String appId, Map options, SecurityInitListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) {
            if (listener != null) {
                listener.onInitFinish(CODE_BAD_PARAMS);
            }
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            fingerprint = readDevice(app, appId, options);
            if (listener != null) {
                listener.onInitFinish(CODE_OK);
            }
        }, "SecurityDevice-init").start();
    }

    public SecurityToken getDeviceToken() {
        String device = fingerprint;
        if (device == null) {
            return new SecurityToken(CODE_NOT_INITIALIZED, null);
        }
        return new SecurityToken(CODE_OK, sha256(device));
    }

    private static String readDevice(Context context, String appId, Map options) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder sb = new StringBuilder()
                .append(appId).append('|').append(context.getPackageName())
                .append('|').append(androidId)
                .append('|').append(Build.MANUFACTURER).append('|').append(Build.BRAND)
                .append('|').append(Build.MODEL).append('|').append(Build.FINGERPRINT)
                .append('|').append(Build.VERSION.SDK_INT)
                .append('|').append(metrics.widthPixels).append('x').append(metrics.heightPixels)
                .append('|').append(metrics.densityDpi);
        if (options != null) {
            List<String> entries = new ArrayList<>();
            for (Object entry : options.entrySet()) {
                entries.add(String.valueOf(entry));
            }
            Collections.sort(entries);
            for (String entry : entries) {
                sb.append('|').append(entry);
            }
        }
        return sb.toString();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
