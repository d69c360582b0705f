/*
 * Stand-in for UMVerify one-key login (com.umeng.umverify, not served): the auth page's views,
 * built into LoginAuthActivity from UMAuthUIConfig: nav bar, masked number, slogan, login button
 * (R.id.authsdk_login_view), switch text, agreement row (R.id.authsdk_protocol_view: check box
 * and text), the app's layers (UMAuthRegisterXmlConfig) on top, and a loading cover.
 */
package com.umeng.umverify.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.umverify.R;

import java.util.List;

/**
 * Builds the whole auth page into the given activity within the constructor and then calls
 * setContentView, so one instance owns one activity's content. The window is styled first. A root
 * frame then holds the page: full screen, or, when a dialog height is set, a band at the bottom or
 * centre over a dimmed mask. On the page go the nav bar, number, slogan, login button, switch text
 * and agreement row, placed by dp offsets with -1 falling back to defaults below the nav bar.
 * After those come the app's inflated layers and, last and so on top, a loading cover that starts
 * hidden. User actions reach the caller only through Events, and the page itself adds just a toast
 * when login is tapped unchecked. The check box holds the checked state that isChecked and
 * setChecked read and write after construction. The linkClicked flag is set by an agreement link's
 * span, which stops that same tap from also toggling the box.
 */
public final class AuthPage {
    private static final int NAV_HEIGHT = 48;

    /** What the user does on the page. */
    public interface Events {
        void onLogin(boolean checked);

        void onCheck(boolean checked);

        void onAgreement(String name, String url);

        void onSwitch();

        void onCancel();
    }

    private final Activity activity;
    private final CheckBox check;
    private final View loading;
    private boolean linkClicked;

    public AuthPage(Activity activity, UMAuthUIConfig ui, List<UMAuthRegisterXmlConfig> layers, String maskedNumber,
                    String vendor, boolean checked, boolean checkScopeExpanded, Events events) {
        this.activity = activity;
        styleWindow(ui);

        FrameLayout root = new FrameLayout(activity);
        FrameLayout page = new FrameLayout(activity);
        page.setClickable(true);
        if (ui.pageBackground != null) {
            page.setBackground(ui.pageBackground);
        } else {
            page.setBackgroundColor(Color.WHITE);
        }
        if (ui.dialogHeightDp > 0) {
            root.setBackgroundColor(0x80000000);
            root.setOnClickListener(v -> {
                if (ui.tapMaskClosePage) {
                    events.onCancel();
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ui.dialogHeightDp));
            lp.gravity = ui.dialogBottom ? Gravity.BOTTOM : Gravity.CENTER;
            root.addView(page, lp);
        } else {
            root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        int top = 0;
        if (!ui.navHidden) {
            top = NAV_HEIGHT;
            FrameLayout nav = new FrameLayout(activity);
            nav.setBackgroundColor(ui.navColor);
            TextView back = text("〈", 18, Color.WHITE);
            back.setPadding(dp(16), 0, dp(16), 0);
            back.setGravity(Gravity.CENTER_VERTICAL);
            back.setOnClickListener(v -> events.onCancel());
            nav.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView title = text(ui.navText, 17, Color.WHITE);
            FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLp.gravity = Gravity.CENTER;
            nav.addView(title, titleLp);
            page.addView(nav, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(NAV_HEIGHT)));
        }

        TextView number = text(maskedNumber, ui.numberSizeDp, Color.BLACK);
        number.setTypeface(Typeface.DEFAULT_BOLD);
        place(page, number, ViewGroup.LayoutParams.WRAP_CONTENT, -1, ui.numFieldOffsetYB, top + 100, 0);

        if (!ui.sloganHidden) {
            place(page, text(ui.sloganText, ui.sloganTextSizeDp, Color.GRAY), ViewGroup.LayoutParams.WRAP_CONTENT,
                    ui.sloganOffsetY < 0 ? -1 : top + ui.sloganOffsetY, ui.sloganOffsetYB, top + 150, 0);
        }

        Button login = new Button(activity);
        login.setId(R.id.authsdk_login_view);
        login.setText(ui.logBtnText);
        login.setTextColor(Color.WHITE);
        login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ui.logBtnTextSizeDp);
        login.setAllCaps(false);
        if (ui.logBtnBackground != null) {
            login.setBackground(ui.logBtnBackground);
        } else {
            login.setBackgroundColor(0xFF3971FE);
        }
        login.setOnClickListener(v -> {
            if (!isChecked() && !ui.logBtnToastHidden) {
                Toast.makeText(activity, "请先阅读并同意服务条款", Toast.LENGTH_SHORT).show();
            }
            events.onLogin(isChecked());
        });
        place(page, login, ViewGroup.LayoutParams.MATCH_PARENT, ui.logBtnOffsetY < 0 ? -1 : top + ui.logBtnOffsetY,
                ui.logBtnOffsetYB, top + 190, ui.logBtnMarginDp).height = dp(ui.logBtnHeightDp);

        if (!ui.switchAccHidden) {
            TextView switchText = text(ui.switchAccText, 14, ui.switchAccTextColor);
            switchText.setOnClickListener(v -> events.onSwitch());
            place(page, switchText, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ui.switchOffsetY < 0 ? -1 : top + ui.switchOffsetY, -1, top + 250, 0);
        }

        LinearLayout agreement = new LinearLayout(activity);
        agreement.setId(R.id.authsdk_protocol_view);
        agreement.setGravity(Gravity.CENTER_VERTICAL);
        check = new CheckBox(activity);
        if (ui.checkedImg != null && ui.uncheckedImg != null) {
            StateListDrawable box = new StateListDrawable();
            box.addState(new int[]{android.R.attr.state_checked}, ui.checkedImg);
            box.addState(new int[0], ui.uncheckedImg);
            check.setButtonDrawable(box);
        }
        check.setChecked(checked);
        check.setOnClickListener(v -> events.onCheck(check.isChecked()));
        agreement.addView(check);
        TextView terms = new TextView(activity);
        terms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        terms.setTextColor(ui.privacyBaseColor);
        terms.setHighlightColor(Color.TRANSPARENT);
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setText(agreementText(ui, vendor, events), TextView.BufferType.SPANNABLE);
        terms.setOnClickListener(v -> {
            if (!linkClicked && checkScopeExpanded) {
                check.setChecked(!check.isChecked());
                events.onCheck(check.isChecked());
            }
            linkClicked = false;
        });
        agreement.addView(terms, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        place(page, agreement, ViewGroup.LayoutParams.MATCH_PARENT, ui.privacyOffsetY < 0 ? -1 : top + ui.privacyOffsetY,
                ui.privacyOffsetYB < 0 && ui.privacyOffsetY < 0 ? 30 : ui.privacyOffsetYB, top, 24);

        for (UMAuthRegisterXmlConfig layer : layers) {
            View view = LayoutInflater.from(activity).inflate(layer.layoutId, page, false);
            page.addView(view);
            if (layer.delegate != null) {
                layer.delegate.attach(view);
            }
        }

        FrameLayout cover = new FrameLayout(activity);
        cover.setBackgroundColor(0x40000000);
        cover.setClickable(true);
        FrameLayout.LayoutParams spinLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinLp.gravity = Gravity.CENTER;
        cover.addView(new ProgressBar(activity), spinLp);
        cover.setVisibility(View.GONE);
        page.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loading = cover;

        activity.setContentView(root);
    }

    public boolean isChecked() {
        return check.isChecked();
    }

    public void setChecked(boolean checked) {
        check.setChecked(checked);
    }

    public void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void styleWindow(UMAuthUIConfig ui) {
        if (ui.statusBarHidden) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().setStatusBarColor(ui.statusBarColor);
        }
        if (ui.statusBarUIFlag != 0) {
            activity.getWindow().getDecorView().setSystemUiVisibility(ui.statusBarUIFlag);
        }
        if (ui.dialogHeightDp > 0) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (ui.screenOrientation != -1) {
            activity.setRequestedOrientation(ui.screenOrientation);
        }
    }

    /** "登录即同意《carrier terms》、one、two并授权获取本机号码", the app's agreements as links. */
    private CharSequence agreementText(UMAuthUIConfig ui, String vendor, Events events) {
        SpannableStringBuilder text = new SpannableStringBuilder("登录即同意");
        append(text, ui.vendorPrivacyPrefix + vendor + ui.vendorPrivacySuffix, ui.privacyLinkColor, null, null);
        if (!TextUtils.isEmpty(ui.privacyOneName)) {
            text.append("、");
            append(text, ui.privacyOneName, ui.privacyLinkColor, ui.privacyOneUrl, events);
        }
        if (!TextUtils.isEmpty(ui.privacyTwoName)) {
            text.append("、");
            append(text, ui.privacyTwoName, ui.privacyLinkColor, ui.privacyTwoUrl, events);
        }
        text.append("并授权获取本机号码");
        return text;
    }

    private void append(SpannableStringBuilder text, String name, int color, String url, Events events) {
        int start = text.length();
        text.append(name);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (events != null) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    linkClicked = true;
                    events.onAgreement(name, url);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(color);
                    paint.setUnderlineText(false);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Adds view across the page at topDp from the top, or bottomDp from the bottom. */
    private FrameLayout.LayoutParams place(FrameLayout page, View view, int width, int topDp, int bottomDp,
                                           int defaultTopDp, int sideMarginDp) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = dp(sideMarginDp);
        if (topDp < 0 && bottomDp >= 0) {
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = dp(bottomDp);
        } else {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = dp(topDp >= 0 ? topDp : defaultTopDp);
        }
        page.addView(view, lp);
        return lp;
    }

    private TextView text(String value, int sizeDp, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(color);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
