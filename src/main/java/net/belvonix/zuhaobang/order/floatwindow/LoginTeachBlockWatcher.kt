/*
 * Launches LoginTeachActivity and arms a single watch built from two parts: a lifecycle callback
 * that cancels the watch when the activity resumes, and a delayed runnable that, if the watch is
 * still armed, closes the page and calls onBlocked. Both parts live in the object's shared fields,
 * and clearPending tears both down together. Each new startWatch first clears any previous watch,
 * so only the latest caller's onBlocked can ever run. All timing goes through the main-looper
 * handler, and the timeout re-checks the activity state itself rather than relying only on the
 * callback.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.ActivityUtils
import net.belvonix.zuhaobang.MainApplication

/**
 * 启动 [LoginTeachActivity]；若 900ms 内未进入 RESUMED，则关闭该页面并回调 onBlocked。
 */
object LoginTeachBlockWatcher {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the armed timeout; it is non-null only between posting it and the next clearPending.
     */
    private var pendingTimeout: Runnable? = null
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    fun startWatch(context: Context, onBlocked: () -> Unit) {
        // Cancels any earlier watch so its timeout and callback cannot fire against this launch.
        clearPending()
        // Already showing and resumed: nothing is launched, nothing is watched, and onBlocked is
        // not called.
        if (findLoginTeachActivity()?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
            return
        }

        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Any resumed LoginTeachActivity instance counts, not only the one started below.
                if (activity is LoginTeachActivity) {
                    clearPending()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        lifecycleCallbacks = callbacks
        // Registered before the launch so that a resume arriving during the wait can disarm the
        // timeout.
        MainApplication.getInstance().registerActivityLifecycleCallbacks(callbacks)

        try {
            LoginTeachActivity.start(context)
        } catch (e: Exception) {
            e.printStackTrace()
            clearPending()
            onBlocked()
            return
        }

        val timeout = Runnable {
            val current = findLoginTeachActivity()
            // Re-check in case the resume happened without the callback disarming the watch.
            if (current?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                clearPending()
                return@Runnable
            }
            if (current != null) {
                // closePage is tried first, and finish is only the fallback if it throws.
                try {
                    current.closePage()
                } catch (e: Exception) {
                    try {
                        current.finish()
                    } catch (_: Exception) {
                        // ignore
                    }
                }
            }
            // Clears before onBlocked so the callback runs with no watch left armed.
            clearPending()
            onBlocked()
        }
        pendingTimeout = timeout
        mainHandler.postDelayed(timeout, 900)
    }

    private fun findLoginTeachActivity(): LoginTeachActivity? {
        for (activity in ActivityUtils.getActivityList()) {
            // Returns the first live instance in list order and skips ones already finishing or
            // destroyed.
            if (activity is LoginTeachActivity && !activity.isFinishing && !activity.isDestroyed) {
                return activity
            }
        }
        return null
    }

    /**
     * Can be called any number of times; each part is removed only if present and is then nulled.
     */
    private fun clearPending() {
        pendingTimeout?.let { mainHandler.removeCallbacks(it) }
        pendingTimeout = null
        lifecycleCallbacks?.let {
            try {
                MainApplication.getInstance().unregisterActivityLifecycleCallbacks(it)
            } catch (_: Exception) {
                // ignore
            }
        }
        lifecycleCallbacks = null
    }
}
