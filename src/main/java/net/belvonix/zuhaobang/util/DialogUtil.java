/*
 * Keeps at most one popup and one loading dialog in static fields. Every public show or dismiss
 * request goes through ThreadUtils.runOnUiThread or MainScopeUtil.runOnMain before it touches
 * those fields. Showing a popup first dismisses the loading dialog and any earlier popup, so only
 * the latest request stays visible. The loading dialog is reused while the top activity stays the
 * same and rebuilt when that activity changes. Both dialogs attach to ActivityUtils' top activity,
 * and nothing is shown if it is missing, finishing or destroyed.
 */
package net.belvonix.zuhaobang.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ActivityUtils;

import net.belvonix.zuhaobang.hmy.PopDialog;

import dialog.LoadingDialog;

public abstract class DialogUtil {

    /**
     * Latest popup; read and replaced only inside showPopDialog.
     */
    private static PopDialog popDialog;
    private static LoadingDialog loadingDialog;

    public static void dismissLoading(){
        MainScopeUtil.INSTANCE.runOnMain(DialogUtil::dismissLoadingSafely);
    }
    /**
     * 仅允许在主线程调用
     */
    private static void dismissLoadingSafely() {
        try {
            Dialog old = loadingDialog;
            // The field is cleared before dismissing, so even a failing dismiss leaves no stale
            // reference behind.
            loadingDialog = null;
            safeDismiss(old);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
    /**
     * Shorthand for a popup with only content and a confirm button; every other option is null.
     */
    public static void showDialog(String content, String confirm, Runnable callBack) {
        showDialogAsync(null, content, confirm, null, null, null, null, null, callBack, null);
    }

    public static void showDialogWithCancel(String content, String confirm, String cancel,
                                            Runnable callBack, Runnable cancelCallback) {
        showDialogAsync(null, content, confirm, cancel, null, null, null, null, callBack, cancelCallback);
    }

    /**
     * Callable from any thread; all arguments are passed unchanged to showPopDialog on the UI
     * thread.
     */
    public static void showDialogAsync(String title, String content, String confirm, String cancel,
                                       Long autoExitTime, Long countdownTime, String confirmRouter,
                                       String cancelRouter, Runnable callBack, Runnable cancelCallback) {
        ThreadUtils.runOnUiThread(() -> showPopDialog(title, content, confirm, cancel,
                autoExitTime, countdownTime, confirmRouter, cancelRouter, callBack, cancelCallback));
    }

    private static void showPopDialog(String title, String content, String confirm, String cancel,
                                      Long autoExitTime, Long countdownTime, String confirmRouter,
                                      String cancelRouter, Runnable callBack, Runnable cancelCallback) {

        try {
            // 关闭当前提示框，只显示最后提交的一个提示框
            safeDismiss(loadingDialog);
            loadingDialog = null;

            if (popDialog != null) {
                popDialog.dismiss();
                popDialog = null;
            }
            Activity activity = ActivityUtils.getTopActivity();
            // The old dialogs are already gone here, so a missing or closing activity ends with
            // nothing shown.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            popDialog = new PopDialog(activity, title, content, confirm, cancel,
                    autoExitTime, countdownTime, confirmRouter, cancelRouter, callBack, cancelCallback);
            popDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public static void showLoadingAsync(String content) {
        MainScopeUtil.INSTANCE.runOnMain(() -> showLoading(content));
    }

    /**
     * 仅允许在主线程调用
     */
    private static void showLoading(String content) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        } else if (((ContextWrapper) loadingDialog.getContext()).getBaseContext() != activity) {
            safeDismiss(loadingDialog);
            loadingDialog = new LoadingDialog(activity);
        }

        loadingDialog.setMessage(content);
        // Repeated calls only update the message on the dialog that is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }


    /**
     * 仅允许在主线程处理显隐
     */
    private static void safeDismiss(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            Context context = dialog.getContext();
            // A dialog whose activity is finishing or destroyed is left alone, and any exception
            // while dismissing is swallowed.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            new StringBuilder().append("safeDismiss: ").append(e.getLocalizedMessage());
        }
    }

}
