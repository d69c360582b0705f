/*
 * Stand-in for the XPopup library (com.lxj.xpopup, not served): a popup laid over the activity's
 * window. The members keep the names the app calls them by: C() is the popup's onCreate, I()
 * shows it, o() dismisses it, q(task) dismisses it and then runs task, a0() toggles it,
 * a_11 holds its options.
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
    public PopupInfo a_11;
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
    protected void C() {
    }

    /** Shows the popup over the activity that it was made for. */
    public BasePopupView I() {
        if (a_11 == null) {
            a_11 = new PopupInfo();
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
            C();
        }
        setBackgroundColor(a_11.hasShadowBg ? 0x7F000000 : Color.TRANSPARENT);
        setOnClickListener(v -> {
            if (a_11.dismissOnTouchOutside) {
                o();
            }
        });
        setFocusableInTouchMode(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (a_11.isRequestFocus) {
            requestFocus();
        }
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (implView != null && a_11 != null) {
            implView.setTranslationX(a_11.x);
            implView.setTranslationY(a_11.y);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && a_11 != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && a_11.dismissOnBackPressed) {
                o();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Dismisses the popup; a dismissed popup can be shown again. */
    public void o() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (a_11 != null && a_11.isDestroyOnDismiss && implView != null) {
            removeView(implView);
            implView = null;
        }
    }

    /** Dismisses the popup, then runs task. */
    public void q(Runnable task) {
        o();
        if (task != null) {
            task.run();
        }
    }

    /** Shows the popup, or dismisses it when it is showing. */
    public void a0() {
        if (getParent() != null) {
            o();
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
