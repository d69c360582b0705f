/*
 * Concrete application that implements both startup steps. initEssentials publishes the static
 * instance and context, configures logging and early push setup, installs an error handler in the
 * main process and tracks whether any activity is started. initOptional runs after privacy
 * consent, or later through runInitOptional. It reads the default WebView user agent, collects
 * device info and starts push and local OCR setup. Other code reads the shared state from the
 * static fields.
 */
package net.belvonix.zuhaobang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import kotlin.Unit;

import errors.ErrorConsumer;

import net.belvonix.zuhaobang.util.DeviceUtil;
import net.belvonix.zuhaobang.util.LocalOcrManager;
import net.belvonix.zuhaobang.util.MainScopeUtil;

import app.push.PushHelper;

import callback.ClickCallback;
import callback.SelectCallback;

public class MainApplication extends BaseApplication {
    public static MainApplication instance;
    /**
     * Stays "android" until initOptional replaces it with the WebView default user agent.
     */
    public static String userAgent = "android";
    /**
     * Maintained by lifecycleCallbacks; it is true while at least one activity is started.
     */
    public static boolean isInForeground;
    public static Context appContext;
    public static boolean optionalReady;

    public static synchronized MainApplication getInstance() {
        return instance;
    }

    /**
     * Runs the optional step on demand, for example after consent is given later; it does nothing
     * until initEssentials has set instance.
     */
    public static void runInitOptional(){
        if(instance != null){
            instance.initOptional(ProcessUtils.isMainProcess());
        }
    }

    @Override
    void initEssentials(boolean isMainProcess) {
        instance = this;
        appContext = getApplicationContext();
        UMConfigure.setLogEnabled(true);
        LogUtils.getConfig()
                .setGlobalTag("===>>>")
                .setLogHeadSwitch(false)
                .setBorderSwitch(false)
                .setLog2FileSwitch(false);

        PushHelper.preInitPush(this);
        if(isMainProcess){
            // Only the main process routes errors to logError, which prints the stack trace.
            ErrorConsumer.setErrorHandler(throwable -> logError((Throwable) throwable));
        }
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    void initOptional(boolean isMainProcess) {
        userAgent = WebSettings.getDefaultUserAgent(this);
        DeviceUtil.initDeviceInfo();
        if(isMainProcess){
            // In the main process, push starts on a new thread and OCR initializes on the IO
            // scope. Other processes initialize push directly on the calling thread.
            new Thread(this::initServices).start();
            MainScopeUtil.INSTANCE.runOnIo(new Runnable() {
                @Override
                public void run() {
                    // Both callbacks return null without acting, so OCR completion and errors have
                    // no effect here.
                    LocalOcrManager.INSTANCE.initialize(MainApplication.this.getApplicationContext(), new ClickCallback() {
                        @Override
                        public Unit invoke() {
                            return null;
                        }
                    }, new SelectCallback() {
                        public Unit handleError(Throwable throwable) {
                            return null;
                        }

                        @Override
                        public Object invoke(Object o) {
                            return handleError((Throwable) o);
                        }
                    }
                    );
                }
            });
        }else{
            PushHelper.initPush(this.getApplicationContext());
        }
        PushAgent.getInstance(this).onAppStart();
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void initServices() {
        PushHelper.initPush(this.getApplicationContext());
    }

    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        // Counts activities that are started and not yet stopped. For example, A starts (1) and B
        // starts (2); A stops (1) and the app stays in the foreground; B stops (0) and
        // isInForeground becomes false.
        private int startedCount = 0;

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            if (++startedCount > 0) {
                isInForeground = true;
            } else {
                isInForeground = false;
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {

        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            if (--startedCount > 0) {
                isInForeground = true;
            } else {
                isInForeground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }
    };

}
