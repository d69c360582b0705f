/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the SDK's shared state and services.
 * The monitor writes its events to the SDK log (there is no report server); the plugin service
 * loads a class of this process by name; the device id is made once and kept in the app's
 * preferences.
 */
package com.volcengine.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.volcengine.androidcloud.common.log.AcLog;

import java.util.Map;
import java.util.UUID;

public class SDKContext {
    private static final String TAG = "SDKContext";
    private static final MonitorService MONITOR = new MonitorService();
    private static final PluginService PLUGINS = new PluginService();
    private static final ExecutorsService EXECUTORS = new ExecutorsService();
    private static volatile Context context;
    private static volatile boolean debug;
    private static volatile int httpPolicy;

    public static class MonitorService {
        public void reportOnlyEvent(String event) {
            AcLog.d(TAG, "event " + event);
        }

        public void reportCategory(String event, Map<String, ?> category) {
            AcLog.d(TAG, "event " + event + " " + category);
        }

        public void reportError(String event, int code, String message, int subCode, String extra, String level) {
            AcLog.e(TAG, level + " " + event + " " + code + "/" + subCode + " " + message + " " + extra);
        }
    }

    public static class PluginService {
        /** A new instance of the named class, or null when it can't be made. */
        public Object loadClass(String className, int pluginType) {
            try {
                return Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                AcLog.e(TAG, "loadClass " + className + ": " + e);
                return null;
            }
        }
    }

    public static class ExecutorsService {
        public void executeMain(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static MonitorService getMonitorService() {
        return MONITOR;
    }

    public static PluginService getPluginService() {
        return PLUGINS;
    }

    public static ExecutorsService getExecutorsService() {
        return EXECUTORS;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setHttpPolicy(int policy) {
        httpPolicy = policy;
    }

    /** Throws unless the SDK was prepared (VePhoneEngine.prepare or init) with a context. */
    public static void checkInitState() {
        if (context == null) {
            throw new IllegalStateException("VePhoneEngine.prepare(context) must be called first");
        }
    }

    /** This device's id for the SDK; "" before the SDK is prepared. */
    public static synchronized String getDid() {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("vephone_sdk", Context.MODE_PRIVATE);
        String did = prefs.getString("did", null);
        if (did == null) {
            did = UUID.randomUUID().toString();
            prefs.edit().putString("did", did).apply();
        }
        return did;
    }

    /** For InitHelper and the cloud core: the application context the SDK was prepared with. */
    public static Context getContext() {
        return context;
    }

    static void setContext(Context appContext) {
        context = appContext;
    }
}
