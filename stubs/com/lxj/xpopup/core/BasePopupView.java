/*
 * Stand-in for the XPopup library (com.lxj.xpopup, not served): a popup laid over the activity's
 * window: onCreate() is called when its content is inflated, I() shows it (XPopup's show(), under
 * the shrunk name the app calls), dismiss() dismisses it, dismissWith(task) dismisses it and then
 * runs task, toggle() toggles it, popupInfo holds its options.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    private View implView;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    int contentGravity() {
        return Gravity.CENTER;
    }

    /** Called once, when the content is inflated. */
    protected void onCreate() {
    }

    /** Shows the popup over the activity that it was made for. */
    public BasePopupView I() {
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        Activity activity = activityOf(getContext());
        if (getParent() != null || activity == null || activity.isFinishing()) {
            return this;
        }
        if (implView == null) {
            implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams params = new LayoutParams(implView.getLayoutParams());
            params.gravity = contentGravity();
            addView(implView, params);
            implView.setClickable(true);
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : Color.TRANSPARENT);
        setOnClickListener(v -> {
            if (popupInfo.isDismissOnTouchOutside) {
                dismiss();
            }
        });
        setFocusableInTouchMode(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (popupInfo.isRequestFocus) {
            requestFocus();
        }
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (implView != null && popupInfo != null) {
            implView.setTranslationX(popupInfo.offsetX);
            implView.setTranslationY(popupInfo.offsetY);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popupInfo != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.isDismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Dismisses the popup; a dismissed popup can be shown again. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (popupInfo != null && popupInfo.isDestroyOnDismiss && implView != null) {
            removeView(implView);
            implView = null;
        }
    }

    /** Dismisses the popup, then runs task. */
    public void dismissWith(Runnable task) {
        dismiss();
        if (task != null) {
            task.run();
        }
    }

    /** Shows the popup, or dismisses it when it is showing. */
    public void toggle() {
        if (getParent() != null) {
            dismiss();
        } else {
            I();
        }
    }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
