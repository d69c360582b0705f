/*
 * Splits application startup into two abstract steps. initEssentials always runs in onCreate.
 * initOptional runs only when the user has agreed to the privacy terms, and each step is told
 * whether this is the main process. The class also sets WorkManager's minimum log level to INFO,
 * wraps the base context with a default font scale, and frees Glide memory on low-memory and trim
 * signals.
 */
package net.belvonix.zuhaobang;

import android.content.ComponentCallbacks2;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.blankj.utilcode.util.ProcessUtils;
import com.bumptech.glide.Glide;

import app.util.FontScaleKt;

import net.belvonix.zuhaobang.util.DeviceUtil;

public abstract class BaseApplication extends androidx.multidex.MultiDexApplication implements androidx.work.Configuration.Provider {

    // WorkManager 配置
    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initEssentials(ProcessUtils.isMainProcess());
        if (DeviceUtil.isAgreePrivacy()) {
            initOptional(ProcessUtils.isMainProcess());
        }
    }

    abstract void initOptional(boolean isMainProcess);

    abstract void initEssentials(boolean isMainProcess);

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden the whole Glide memory cache is dropped, and then Glide trims
        // further according to the same level.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(FontScaleKt.withDefaultFontScale(base));
    }
}
