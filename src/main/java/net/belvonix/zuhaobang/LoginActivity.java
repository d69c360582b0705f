/*
 * Runs the phone login screen, which pairs a phone number with either an SMS code or a password.
 * It requires privacy agreement, calls CloudApi through MainScopeUtil.runOnIo and hands the
 * resulting token to the main screen. The mode comes from the launching intent, and switching
 * modes starts a fresh instance instead of toggling in place. One shared TextWatcher keeps the
 * login and get-code buttons in step with the fields. The get-code cooldown is kept in a private
 * SharedPreferences file as a phone number plus an end time, so restoreCountdown can resume it
 * after a restart; onCreate runs it after setupInputs. When the layout has an app bar, window
 * insets and the bar's scroll offset position the back container.
 */
package net.belvonix.zuhaobang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.android.material.appbar.AppBarLayout;

import app.api.CloudApi;
import app.api.JsBridge;

import app.util.FontScaleKt;

import net.belvonix.zuhaobang.bean.ResponseBean;
import net.belvonix.zuhaobang.hmy.PopPrivacyDialog;
import net.belvonix.zuhaobang.util.DeviceUtil;
import net.belvonix.zuhaobang.util.DisplayUtil;
import net.belvonix.zuhaobang.util.MainScopeUtil;
import net.belvonix.zuhaobang.util.SimUtil;

import text.StringUtil;

public class LoginActivity extends AppCompatActivity {

    /**
     * Static and observed by each instance. LiveData replays its latest value to a newly active
     * observer, so once true has been set, every later LoginActivity that starts also finishes.
     */
    public static MutableLiveData loginFinishEvent = new MutableLiveData<>();

    /**
     * codeLogin refuses to log in while this is false. It is toggled by the radio or by the
     * lead-in span of the agreement text, and agreeAndLogin forces it to true.
     */
    public boolean agreed = false;
    private ImageView agreeRadioView;
    /**
     * The single live cooldown timer: startCountdown cancels and replaces it, while onFinish and
     * onDestroy set it back to null.
     */
    private CountDownTimer countDownTimer;

    public void onAgreeClick(View v) {
        agreed = !agreed;
        updateAgreeRadio();
    }

    /**
     * Needs agreeRadioView, which is looked up in onCreate; every path that changes agreed calls
     * this so the icon matches the flag.
     */
    private void updateAgreeRadio() {
        agreeRadioView.setImageResource(agreed ? R.drawable.radio_check : R.drawable.radio_uncheck);
    }

    /**
     * Kept so onDestroy can remove the exact listener that bindAppBarOffset added.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener;
    private enum LoginMode {
        CODE,
        PASSWORD,
    }

    /**
     * Defaults to CODE; onCreate overrides it only for intent type 1 or 2, and it never changes
     * afterwards within one instance.
     */
    private LoginMode mode = LoginMode.CODE;

    /**
     * KEY_END_TIME holds an absolute wall-clock end in milliseconds, and KEY_PHONE holds the
     * number the code was sent to.
     */
    private static final String PREF_NAME = "login_code_countdown";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_END_TIME = "end_time";
    /**
     * Sixty seconds; used for the stored end time and for the first timer run.
     */
    static final long COUNTDOWN_MILLIS = 60_000L;
    /**
     * Pixel sizes written by the window insets listener and read by updateTranslation.
     */
    private int statusBarHeight = 0;
    private int contentTopMargin = 0;

    /**
     * Translation applied when the app bar is fully collapsed; a negative value moves the back
     * container up.
     */
    private float maxTranslationY = 0f;

    private int toolbarHeight = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource is resolved, so every lookup in this activity
        // goes through FontScaleKt.withDefaultFontScale.
        super.attachBaseContext(FontScaleKt.withDefaultFontScale(newBase));
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0, and any value other than 1 or 2 keeps the default CODE mode.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            mode = LoginMode.CODE;
        } else if (type == 2) {
            mode = LoginMode.PASSWORD;
        }
        // The layout must be set before hasAppBar, which picks the status bar setup by looking up
        // the app bar view.
        setContentView(R.layout.activity_login);
        if (hasAppBar()) {
            setupEdgeToEdge();
            setupWindowInsets();
        } else {
            setupLegacyStatusBar();
        }
        agreeRadioView = findViewById(R.id.agreeRadio);
        // Posted, so the hit rect is read after layout; 25dp is added on each side of the radio.
        postExpandTouchArea(agreeRadioView, 25);
        updateAgreeRadio();
        setupPrivacyText();
        initPlaceholder();
        setupInputs();
        setupLoginMode();
        observeLoginFinish();
        // Runs last, after setupInputs has attached the watcher. Setting the saved phone therefore
        // updates the clear icon and the login button, but with a countdown running it leaves the
        // get-code label to the timer.
        restoreCountdown();

        ImageView keyBack = findViewById(R.id.iv_login_return_key);
        // Only finishes; unlike the home menu item, it leaves the JsBridge login flags as they
        // are.
        keyBack.setOnClickListener(v -> {
            closeActivity(v);
        });
    }

    private void initPlaceholder() {
    }

    private void setupLoginMode() {
        updateLoginModeViews();
    }

    /**
     * Shows the input group for the current mode, hides the other and clears the hidden field,
     * then recomputes the login button and the phone clear icon.
     */
    private void updateLoginModeViews() {
        LinearLayout codeInputLayout = findViewById(R.id.layout_code_input);
        LinearLayout passwordInputLayout = findViewById(R.id.layout_password_input);
        TextView forgotPasswordView = findViewById(R.id.tv_forgot_password);
        TextView notRegisteredView = findViewById(R.id.tv_not_registered);
        TextView loginBtn = findViewById(R.id.codeLogin);
        EditText phoneEdit = findViewById(R.id.phone);
        EditText codeEdit = findViewById(R.id.code);
        EditText passwordEdit = findViewById(R.id.password);
        TextView switchText = findViewById(R.id.tv_login_switch_text);
        ImageView passwordSwitchIcon = findViewById(R.id.iv_login_switch_icon);
        ImageView codeSwitchIcon = findViewById(R.id.iv_login_switch_icon_code);

        if (mode == LoginMode.CODE) {
            codeInputLayout.setVisibility(View.VISIBLE);
            passwordInputLayout.setVisibility(View.GONE);
            forgotPasswordView.setVisibility(View.GONE);
            notRegisteredView.setVisibility(View.VISIBLE);
            loginBtn.setText("登录");
            if (switchText != null) {
                switchText.setText("密码登录");
            }
            // The icon for the mode you can switch to gets 12dp padding on every side; the current
            // mode's icon gets none.
            if (passwordSwitchIcon != null) {
                passwordSwitchIcon.setImageResource(R.drawable.icon_password_login);
                passwordSwitchIcon.setPadding(DisplayUtil.dpToPx(this, 12f), DisplayUtil.dpToPx(this, 12f),
                        DisplayUtil.dpToPx(this, 12f), DisplayUtil.dpToPx(this, 12f));
                codeSwitchIcon.setImageResource(R.drawable.icon_codeed);
                codeSwitchIcon.setPadding(0, 0, 0, 0);
            }
            if (passwordEdit != null) {
                passwordEdit.getText().clear();
            }
        } else {
            codeInputLayout.setVisibility(View.GONE);
            passwordInputLayout.setVisibility(View.VISIBLE);
            forgotPasswordView.setVisibility(View.VISIBLE);
            notRegisteredView.setVisibility(View.INVISIBLE);
            loginBtn.setText("登录");
            if (passwordSwitchIcon != null) {
                passwordSwitchIcon.setPadding(0, 0, 0, 0);
                passwordSwitchIcon.setImageResource(R.drawable.icon_passworded);
                codeSwitchIcon.setImageResource(R.drawable.icon_code);
                codeSwitchIcon.setPadding(DisplayUtil.dpToPx(this, 12f), DisplayUtil.dpToPx(this, 12f),
                        DisplayUtil.dpToPx(this, 12f), DisplayUtil.dpToPx(this, 12f));
            }
            // Password mode always starts hidden, with the visibility icon set to match, so the
            // next tap in togglePasswordVisibility reveals the text.
            if (passwordEdit != null) {
                // 切换到密码登录时默认隐藏密码
                passwordEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT |
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ImageView visibilityIcon = findViewById(R.id.iv_password_visibility);
                if (visibilityIcon != null) {
                    visibilityIcon.setImageResource(R.drawable.icon_hide);
                }
            }
            if (codeEdit != null) {
                codeEdit.getText().clear();
            }
        }
        // Recomputed last, because clearing a field above fires the watcher while the views are
        // still being set up.
        updateLoginButtonState(phoneEdit, codeEdit, passwordEdit, loginBtn);
        updatePhoneClearVisibility(phoneEdit);
    }

    /**
     * Attaches one watcher to all three fields and sets the initial button states; onCreate calls
     * it before setupLoginMode and restoreCountdown.
     */
    private void setupInputs() {
        EditText phoneEdit = findViewById(R.id.phone);
        EditText codeEdit = findViewById(R.id.code);
        EditText passwordEdit = findViewById(R.id.password);
        TextView loginBtn = findViewById(R.id.codeLogin);

        setupPhoneClear(phoneEdit);
        setupPasswordToggle(passwordEdit);

        android.text.TextWatcher textWatcher = new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // An edit in any of the three fields recomputes the login button and both clear icons.
            // The get-code button is refreshed only in code mode with no cooldown left, so a
            // running countdown's label and disabled state are not overwritten.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState(phoneEdit, codeEdit, passwordEdit, loginBtn);
                updatePasswordClearVisibility(passwordEdit);
                updatePhoneClearVisibility(phoneEdit);

//                如果是验证码登录下处于没有记录倒计时的状态下
                if (mode == LoginMode.CODE && getRemainingCountdown() <= 0) {
                    Button getCodeBtn = findViewById(R.id.getcodeBtn);
                    String phoneStr = phoneEdit.getText().toString().trim();
                    updateGetCodeButton(getCodeBtn, phoneStr);
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {}
        };

        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);

        // Initial pass, since the watcher only reacts to later edits.
        updateLoginButtonState(phoneEdit, codeEdit, passwordEdit, loginBtn);
//        验证码登录模式下且无倒计时时，刷新获取验证码按钮状态
        if (mode == LoginMode.CODE) {
            Button getCodeBtn = findViewById(R.id.getcodeBtn);
            if (getRemainingCountdown() <= 0) {
                String phoneStr = phoneEdit.getText().toString().trim();
                updateGetCodeButton(getCodeBtn, phoneStr);
            }
        }
    }

    /**
     * After trimming, the phone must be exactly 11 characters. Code mode also needs at least 4
     * code characters, and password mode needs any non-blank password. For example, 11 phone
     * digits with code 123 stays disabled, while 1234 enables the button.
     */
    private void updateLoginButtonState(EditText phoneEdit, EditText codeEdit, EditText passwordEdit, TextView loginBtn) {
        String phone = phoneEdit.getText().toString().trim();
        boolean enabled;

        if (mode == LoginMode.CODE) {
            String code = codeEdit != null ? codeEdit.getText().toString().trim() : "";
            enabled = !TextUtils.isEmpty(phone) && phone.length() == 11 && !TextUtils.isEmpty(code) && code.length() >= 4;
        } else {
            String password = passwordEdit != null ? passwordEdit.getText().toString().trim() : "";
            enabled = !TextUtils.isEmpty(phone) && phone.length() == 11 && !TextUtils.isEmpty(password);
        }

        // Background, clickable and enabled are switched together, so the look always matches
        // whether taps reach codeLogin.
        if (enabled) {
            loginBtn.setBackgroundResource(R.drawable.bg_btn_gradient_orange);
            loginBtn.setClickable(true);
            loginBtn.setEnabled(true);

        } else {
            loginBtn.setBackgroundResource(R.drawable.login_btn_disabled_bg);
            loginBtn.setClickable(false);
            loginBtn.setEnabled(false);
        }
    }

    /**
     * Uses the untrimmed length, so a field holding only spaces still shows its clear icon.
     */
    private void updatePasswordClearVisibility(EditText passwordEdit) {
        ImageView clearIcon = findViewById(R.id.iv_password_clear);
        if (clearIcon == null || passwordEdit == null) return;
        if (passwordEdit.getText().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the password clear icon, applied to the phone field.
     */
    private void updatePhoneClearVisibility(EditText phoneEdit) {
        ImageView clearIcon = findViewById(R.id.iv_phone_clear);
        if (clearIcon == null || phoneEdit == null) return;
        if (phoneEdit.getText().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns if either view is absent, leaving the phone field with no clear action.
     */
    private void setupPhoneClear(EditText phoneEdit) {
        ImageView clearIcon = findViewById(R.id.iv_phone_clear);
        if (clearIcon == null || phoneEdit == null) return;
        clearIcon.setOnClickListener(v -> {
            clearTextAndShowKeyboard(phoneEdit, v);
        });
    }

    /**
     * Unlike clearText, this also asks for the soft keyboard; clearing fires the shared watcher,
     * which disables the login button.
     */
    private void clearTextAndShowKeyboard(EditText editText, View v) {
        editText.getText().clear();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The visibility toggle needs both views; the clear icon is wired only when it is present.
     */
    private void setupPasswordToggle(EditText passwordEdit) {
        ImageView visibilityIcon = findViewById(R.id.iv_password_visibility);
        ImageView clearIcon = findViewById(R.id.iv_password_clear);
        if (visibilityIcon == null || passwordEdit == null) return;

        // 切换密码显示/隐藏
        visibilityIcon.setOnClickListener(v -> {
            togglePasswordVisibility(passwordEdit, visibilityIcon, v);
        });

        // 清除密码
        if (clearIcon != null) {
            clearIcon.setOnClickListener(v -> {
                clearText(passwordEdit, v);
            });
        }
    }

    /**
     * Only the exact hidden-password type switches to visible, and any other type goes back to
     * hidden. Changing the type can move the cursor, so it is put back at the end of the text.
     */
    private void togglePasswordVisibility(EditText passwordEdit, ImageView visibilityIcon, View v) {
        if (passwordEdit.getInputType() == (android.text.InputType.TYPE_CLASS_TEXT |
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            passwordEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT |
                    android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            visibilityIcon.setImageResource(R.drawable.icon_visible);
        } else {
            passwordEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT |
                    android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            visibilityIcon.setImageResource(R.drawable.icon_hide);
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    /**
     * Empties and focuses the field without opening the keyboard; the watcher then hides the clear
     * icon.
     */
    private void clearText(EditText editText, View v) {
        editText.getText().clear();
        editText.requestFocus();
    }

    /**
     * Whether the app bar exists selects between the inset-driven layout and the legacy
     * full-screen status bar flags.
     */
    private boolean hasAppBar() {
        return findViewById(R.id.appBar) != null;
    }

    /**
     * Makes the status bar transparent with dark icons and lays content out behind it, using the
     * older system UI visibility flags.
     */
    private void setupLegacyStatusBar() {
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Draws behind the system bars and asks for dark status bar icons: through
     * WindowInsetsController on API 30 and later, and through the system UI flag before that.
     */
    private void setupEdgeToEdge() {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR ;
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Returns without changes if any of the four views is absent, leaving the default layout.
     */
    private void setupWindowInsets() {
        AppBarLayout appBarLayout = findViewById(R.id.appBar);
        View rootCoordinator = findViewById(R.id.rootCoordinator);
        View backContainer = findViewById(R.id.fl_back_container);
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (appBarLayout == null || rootCoordinator == null || backContainer == null || toolbar == null) {
            return;
        }

        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.pad_dp_56);
        final int fallbackStatusBarHeight = getResources().getDimensionPixelSize(R.dimen.pad_dp_32);

        // Runs on each inset dispatch. It pads the toolbar by the status bar height, grows the
        // toolbar by the same amount, then pushes the back container down by the status bar height
        // plus the pad_dp_32 dimension. For example, a 60px status bar and pad_dp_32 at 84px give
        // a top margin of 144px.
        ViewCompat.setOnApplyWindowInsetsListener(rootCoordinator, (v, insets) -> {
            statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    statusBarHeight,
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom()
            );

            ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
            if (toolbarParams != null) {
                toolbarParams.height = statusBarHeight + toolbarHeight;
                toolbar.setLayoutParams(toolbarParams);
            }
            contentTopMargin = statusBarHeight + fallbackStatusBarHeight;

            ViewGroup.LayoutParams params = backContainer.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.topMargin = contentTopMargin;
                backContainer.setLayoutParams(marginParams);
            }
            // A margin change alters maxTranslationY, so it is recomputed on every dispatch; the
            // translation already applied changes only on the next offset event.
            updateTranslation(backContainer);

            // Returned unconsumed so child views still receive the insets.
            return insets;
        });
        // Forces a first dispatch, so the sizes are set without waiting for a system change.
        ViewCompat.requestApplyInsets(rootCoordinator);
        // Posted so the container has been measured; before layout its height is 0 and
        // maxTranslationY would come out wrong.
        backContainer.post(() -> bindAppBarOffset(backContainer, appBarLayout));
    }

    private void bindAppBarOffset(View backContainer, AppBarLayout appBarLayout) {
        updateTranslation(backContainer);
        // The lambda captures the container, so offset events reach onAppBarOffsetChanged without
        // another lookup.
        appBarOffsetListener = (layout, verticalOffset) -> onAppBarOffsetChanged(backContainer, layout, verticalOffset);
        appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);
    }

    /**
     * Maps the bar's collapse fraction linearly onto maxTranslationY.
     */
    private void onAppBarOffsetChanged(View backContainer, AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // A bar with no scroll range would divide by zero, so the container keeps its current
        // translation.
        if (totalScrollRange == 0) {
            return;
        }
        // For example, an offset of -50 with a range of 200 gives 0.25, so the container moves a
        // quarter of maxTranslationY; the clamps keep the fraction between 0 and 1.
        float progress = Math.abs(verticalOffset) * 1f / totalScrollRange;
        if (progress < 0f) progress = 0f;
        if (progress > 1f) progress = 1f;
        backContainer.setTranslationY(maxTranslationY * progress);
    }

    private void updateTranslation(View backContainer) {
        if (backContainer == null) {
            return;
        }
        // Integer arithmetic until the store. For example, status 60, toolbar 147, container 105
        // and margin 144 give 60 + 21 - 144 = -63. That lifts the container's top from 144 to 81,
        // which centres its 105px in the 147px band under the status bar.
        maxTranslationY = statusBarHeight + (toolbarHeight - backContainer.getHeight()) / 2 - contentTopMargin;
    }

    /**
     * Grows the view's hit rect, in its parent's coordinates, by the padding on all four sides and
     * installs it as the parent's TouchDelegate. A view holds one delegate, so this replaces any
     * earlier one on that parent.
     */
    private static void expandTouchArea(View view, int paddingDp) {
        View parent = (View) view.getParent();
        Rect hit = new Rect();

        view.getHitRect(hit);

        int padding = dpToPx(view, paddingDp);
        hit.left -= padding;
        hit.top -= padding;
        hit.right += padding;
        hit.bottom += padding;

        TouchDelegate delegate = new TouchDelegate(hit, view);
        // Set on the parent, because the parent is what forwards touches in the larger rect to the
        // child.
        parent.setTouchDelegate(delegate);
    }

    public void postExpandTouchArea(View view, int paddingDp) {
        view.post(() -> expandTouchArea(view, paddingDp));
    }

    /**
     * Rounds to the nearest pixel: 25dp at density 2.75 is 68.75, which gives 69.
     */
    private static int dpToPx(View view, int dp) {
        float density = view.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


    public void onPrivacyClick(View view) {
        PrivacyWebviewActivity.start(this,"https://www.app.example/privacy/app/privacy.html");
    }


    public void onUserClick(View view) {
        PrivacyWebviewActivity.start(this,"https://www.app.example/privacy/app/register.html");
    }

    private static void onDisagreeClick() {
    }



    /**
     * With no SIM ready, a toast appears and the screen stays. Otherwise one-key login starts
     * through JsBridge and this screen closes.
     */
    public void onOneKeyClick(View view) {
        if (!SimUtil.isSimReady(this)) {
            Toast.makeText(this, "请检查手机是否插入sim卡", Toast.LENGTH_SHORT).show();
            return;
        } else {
            JsBridge.getInstance().startOneKeyLogin(3);
            finish();
        }
    }

    /**
     * Starts a new instance with type 2 and finishes this one, so onCreate rebuilds everything for
     * the new mode; a tap while already in password mode does nothing.
     */
    public void onPasswordLoginClick(View v) {
        if (mode == LoginMode.PASSWORD) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("type", 2);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same as onPasswordLoginClick but with type 1, plus a slide transition set right after
     * startActivity, where it takes effect.
     */
    public void onCodeClick(View v) {
        if (mode == LoginMode.CODE) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        finish();

    }

    /**
     * Span offsets are character indices into the appended text. 0 to 7 is the lead-in, 7 to 13
     * and 14 to 20 are the two bracketed titles, and index 13, the joining character, stays plain.
     * Changing the text means recomputing the offsets.
     */
    private void setupPrivacyText() {
        TextView privacyTextView = findViewById(R.id.privacyTextView);
        if (privacyTextView == null) {
            return;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("我已阅读并同意《隐私政策》和《用户协议》");
        // 点击前半段文字切换同意状态
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Tapping the lead-in toggles agreement exactly like the radio.
                agreed=!agreed;
                updateAgreeRadio();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getColor(R.color.privacyTextColor));
                ds.setUnderlineText(false);
            }
        }, 0, 7, 0);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getColor(R.color.privacyHighTextColor));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                onPrivacyClick(view);
            }
        }, 7, 13, 0);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getColor(R.color.privacyHighTextColor));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                onUserClick(view);
            }
        }, 14, 20, 0);

        // LinkMovementMethod lets the spans receive taps, and the transparent highlight hides the
        // tap flash.
        privacyTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setHighlightColor(getColor(R.color.transparent));
    }




    /**
     * Called from the login button and from agreeAndLogin, which passes null; v is never read.
     */
    public void codeLogin(View v) {
        if (!agreed) {
            // Without agreement, builds PopPrivacyDialog from privacyTextView2 using the same span
            // layout on the longer text. 0 to 21 is the lead-in, and 21 to 27 and 28 to 34 are the
            // titles. The dialog's agree button goes through agreeAndLogin.
            try {
                TextView privacyTextView = findViewById(R.id.privacyTextView2);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append("为了更好的保障您的合法权益，请您阅读并同意《隐私政策》和《用户协议》");
                // 创建可点击的文本
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        agreed=!agreed;
                        updateAgreeRadio();
                    }
                    // 设置文字颜色并去除下划线
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getColor(R.color.privacyTextColor));
                        ds.setUnderlineText(false);
                    }
                }, 0, 21, 0);

                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getColor(R.color.privacyHighTextColor));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View view) {
                        onPrivacyClick(view);
                    }
                }, 21, 27, 0);

                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getColor(R.color.privacyHighTextColor));
                        ds.setUnderlineText(false);
                    }
                    // 设置点击事件
                    @Override
                    public void onClick(@NonNull View view) {
                        onUserClick(view);
                    }
                }, 28, 34, 0);

                privacyTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                privacyTextView.setHighlightColor(getColor(R.color.transparent));

                // Read back from the view, the text is a SpannableString because it was set with
                // the SPANNABLE buffer type.
                SpannableString spannableString = (SpannableString) privacyTextView.getText();

                // Shown on whichever activity ActivityUtils reports as topmost.
                new PopPrivacyDialog(com.blankj.utilcode.util.ActivityUtils.getTopActivity(), "隐私政策和用户协议",spannableString, "同意", "不同意",()->{
                    agreeAndLogin();
                },()-> {
                    onDisagreeClick();
                }).show();
            } catch (Exception e) {
                // Any failure while building or showing the dialog, such as privacyTextView2 being
                // absent from the layout, falls back to a toast and a shake of the radio.
                e.printStackTrace();
                showToast("请同意隐私协议和用户协议后继续");
                ImageView agreeRadioView = findViewById(R.id.agreeRadio);

                // Moves the radio vertically from +10 to -10 pixels over 100 ms. A repeat count of
                // 3 plays it four times, and it snaps back when done.
                Animation animation = new TranslateAnimation(
                        agreeRadioView.getTranslationX(),
                        agreeRadioView.getTranslationX() ,
                        agreeRadioView.getTranslationY()+10f,
                        agreeRadioView.getTranslationY()-10f);
                animation.setDuration(100);
                animation.setFillAfter(false);
                animation.setRepeatMode(Animation.RESTART);
                animation.setRepeatCount(3);
                agreeRadioView.startAnimation(animation);
                animation.start();
            }
            // Both branches return here; the login itself only happens after agreement, through a
            // second call.
            return;
        }

        // Only blank checks are done here, and the values are sent untrimmed.
        EditText phoneEdit = findViewById(R.id.phone);
        if (mode == LoginMode.CODE) {
            EditText codeEdit = findViewById(R.id.code);
            if (StringUtil.isEmpty(phoneEdit.getText().toString())) {
                showToast("请输入手机号");
                phoneEdit.requestFocus();
                return;
            }
            if (StringUtil.isEmpty(codeEdit.getText().toString())) {
                showToast("请输入验证码");
                codeEdit.requestFocus();
                return;
            }
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            // The network call is handed to MainScopeUtil.runOnIo; results come back through
            // showToast, which posts to the UI thread.
            MainScopeUtil.INSTANCE.runOnIo(() -> loginWithCode(phone, code));
        } else {
            EditText passwordEdit = findViewById(R.id.password);
            if (StringUtil.isEmpty(phoneEdit.getText().toString())) {
                showToast("请输入手机号");
                phoneEdit.requestFocus();
                return;
            }
            if (StringUtil.isEmpty(passwordEdit.getText().toString())) {
                showToast("请输入密码");
                passwordEdit.requestFocus();
                return;
            }
            String phone = phoneEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            MainScopeUtil.INSTANCE.runOnIo(() -> loginWithPassword(phone, password));
        }
    }

    /**
     * Sets the flag, whatever the dialog's own lead-in span left it at, then logs in.
     */
    private void agreeAndLogin() {
        agreed = true;
        updateAgreeRadio();
        // Re-enters codeLogin now that the flag is set, so the same field checks apply.
        codeLogin(null);
    }

    /**
     * On success, hands the token on, registers the device, clears the stored cooldown and closes
     * the screen. Otherwise it shows the server message, or a generic failure text when there is
     * none.
     */
    private void loginWithCode(String phone, String code) {
        ResponseBean<String> responseBean = CloudApi.getInstance().loginByCode(phone, code);
        if (responseBean != null && responseBean.isSucceed()) {
            String token = responseBean.data;
            onLoginSuccess(token);
            DeviceUtil.registerDevice();
            clearCountdown();
            finish();
        } else {
            String msg = "登录失败，请稍后重试";
            if (responseBean != null && !TextUtils.isEmpty(responseBean.message)) {
                msg = responseBean.message;
            }
            showToast(msg);
        }
    }

    /**
     * Same flow as loginWithCode, except the code cooldown record is left in place.
     */
    private void loginWithPassword(String phone, String password) {
        ResponseBean<String> responseBean = CloudApi.getInstance().loginByPassword(phone, password);
        if (responseBean != null && responseBean.isSucceed()) {
            String token = responseBean.data;
            onLoginSuccess(token);
            DeviceUtil.registerDevice();
            finish();
        } else {
            String msg = "登录失败，请稍后重试";
            if (responseBean != null && !TextUtils.isEmpty(responseBean.message)) {
                msg = responseBean.message;
            }
            showToast(msg);
        }
    }

    /**
     * The main screen's bridge takes the token. Opened while the main screen is not running (a
     * push or a link), the token is saved here and the main screen opens; its bridge reads it.
     */
    private void onLoginSuccess(String token) {
        MainActivity main = MainActivity.instance;
        if (main != null && !main.isFinishing()) {
            JsBridge.getInstance().onLoginSuccess(token);
            return;
        }
        SPStaticUtils.put("auth", token);
        showToast("登录成功");
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Switches to the UI thread before routing.
     */
    public void unableGetCodeBtn(View view) {
        ThreadUtils.runOnUiThread(this::openFaceVerification);
    }

    // 点击不可获取，跳转到人脸核身
    private void openFaceVerification() {
        final String FACE_VERIFY_H5_LINK = "https://app.example/h5/humanFaceVerify?access=foundAccount&tagSrc=recoverAcc";
        MainActivity main = MainActivity.instance;
        // Without a running main screen nothing happens, and this screen stays open.
        if (main != null && !main.isFinishing()) {
            main.routeToFaceVerify(FACE_VERIFY_H5_LINK);
            finish();
        }
    }




    /**
     * Sees every touch before the views do. On a press, if the focused view is an EditText and the
     * press falls outside it, the keyboard is hidden; the event always continues to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取当前焦点View
            View v = getCurrentFocus();
            // 判断是否应该隐藏键盘
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击事件是否在EditText外部
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        // A null or non-EditText focus counts as inside, so hideKeyboard is never reached with a
        // null view.
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location); // 获取EditText在窗口中的位置
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            // The comparisons are strict, so a press exactly on the border counts as outside; both
            // sides are in window coordinates.
            int right = left + view.getWidth();

            // 判断触摸点是否在EditText矩形区域内
            return !(event.getX() > left && event.getX() < right &&
                    event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // With no token, for example a detached view, the keyboard is left as is.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Rejects a blank phone, then anything that is not 1, a digit from 3 to 9 and nine more
     * digits. 12345678901 has 11 characters, so the button is enabled, yet it fails here. During a
     * cooldown, a different number gets a toast and the same number is ignored silently.
     */
    public void getCode(View v){
        EditText phoneEdit = findViewById(R.id.phone);
        if (StringUtil.isEmpty(phoneEdit.getText().toString())) {
            showToast("请输入手机号");
            phoneEdit.requestFocus();
            return;
        }
        if (!phoneEdit.getText().toString().matches("^1[3-9]\\d{9}$")) {
            showToast("请输入正确的手机号");
            phoneEdit.requestFocus();
            return;
        }
        String phone = phoneEdit.getText().toString();
        long remainingMillis = getRemainingCountdown();
        // Blocks a second request while a stored cooldown runs, including one started by an
        // earlier instance.
        if (remainingMillis > 0) {
            String savedPhone = getSavedPhone();
            if (!phone.equals(savedPhone)) {
                showToast("请等待倒计时结束后再发送验证码");
            }
            return;
        }
        Button button = findViewById(R.id.getcodeBtn);
        // The request goes through runOnIo; CodeSentRunnable brings the success back to the UI
        // thread.
        MainScopeUtil.INSTANCE.runOnIo(() -> sendVerificationCode(phone, this, button));

    }

    /**
     * Only the success path needs runOnUiThread, since showToast posts itself.
     */
    private void sendVerificationCode(String phone, Activity activity, Button button) {
        ResponseBean responseBean = CloudApi.getInstance().requestLoginCode(phone);
        if (responseBean != null && responseBean.isSucceed()) {

            activity.runOnUiThread(new CodeSentRunnable(this, activity, phone, button));
        } else {
            String msg = "发送失败，请稍后重试";
            if (responseBean != null && !TextUtils.isEmpty(responseBean.message)) {
                msg = responseBean.message;
            }
            showToast(msg);
        }
    }

    /**
     * A private file used only for the countdown, so clearCountdown can wipe it whole.
     */
    private SharedPreferences getCountdownPrefs() {
        return getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    }

    /**
     * Called by CodeSentRunnable. The end time is absolute, so it survives the activity being
     * recreated; apply writes in the background, but reads through the same preferences see the
     * values at once.
     */
    final void saveCountdownPhone(String phone) {
        long endTime = System.currentTimeMillis() + COUNTDOWN_MILLIS;
        getCountdownPrefs().edit()
                .putString(KEY_PHONE, phone)
                .putLong(KEY_END_TIME, endTime)
                .apply();
    }

    /**
     * For example, an end saved as now + 60000 returns 45000 fifteen seconds later. A missing key
     * reads as 0 and returns 0, and so does any end in the past.
     */
    private long getRemainingCountdown() {
        long endTime = getCountdownPrefs().getLong(KEY_END_TIME, 0L);
        if (endTime <= 0L) {
            return 0L;
        }
        return Math.max(endTime - System.currentTimeMillis(), 0L);
    }

    /**
     * Empty string when nothing is stored.
     */
    private String getSavedPhone() {
        return getCountdownPrefs().getString(KEY_PHONE, "");
    }

    private void clearCountdown() {
        getCountdownPrefs().edit().clear().apply();
    }

    /**
     * Code mode only. An expired or incomplete record is wiped; otherwise the saved phone is put
     * back and the timer resumes with the time that is left, not a fresh 60 seconds.
     */
    private void restoreCountdown() {
        if (mode != LoginMode.CODE) {
            return;
        }
        long remainingMillis = getRemainingCountdown();
        String savedPhone = getSavedPhone();
        // Either condition alone wipes the record, so a half-written or expired entry cannot block
        // getCode.
        if (remainingMillis <= 0 || TextUtils.isEmpty(savedPhone)) {
            clearCountdown();
            return;
        }
        EditText phoneEdit = findViewById(R.id.phone);
        EditText codeEdit = findViewById(R.id.code);
        Button button = findViewById(R.id.getcodeBtn);
        if (phoneEdit == null || button == null) {
            return;
        }
        // Setting the text fires the watcher, which skips the get-code button while time remains.
        phoneEdit.setText(savedPhone);
        if (codeEdit != null) {
            codeEdit.getText().clear();
        }
        updatePhoneClearVisibility(phoneEdit);
        startCountdown(button, remainingMillis);
    }

    /**
     * Ticks every second on the thread that started it, which is the main thread here. For
     * example, with 45000 ms left, the first tick fires at start and shows 45.
     */
    final void startCountdown(Button button, long durationMillis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The disabled look is set again on every tick.
                button.setEnabled(false);
                button.setClickable(false);
                button.setTextColor(Color.parseColor("#CCCCCC"));
                // Integer division floors, so 44999 ms shows 44.
                button.setText("已发送(" + millisUntilFinished / 1000 + ") ");
            }

            @Override
            public void onFinish() {
                // 倒计时结束时，根据当前手机号刷新按钮状态
                clearCountdown();
                // The stored record is cleared first, so getRemainingCountdown reads 0 and the
                // watcher goes back to refreshing this button.
                countDownTimer = null;
                EditText phoneEdit = findViewById(R.id.phone);
                String phoneStr = phoneEdit != null ? phoneEdit.getText().toString().trim() : "";

                updateGetCodeButton(button, phoneStr);
            }
        }.start();
    }

    /**
     * 更新获取验证码按钮状态：与登录按钮类似，根据手机号是否有效决定是否可点击
     * @param button 获取验证码按钮
     */
    private void updateGetCodeButton(Button button, String phoneNo) {
        // Uses the same 11-character rule as the login button, without the format check getCode
        // applies; the label is the same in both states, and only colour and enabled state change.
        if (button == null) {
            return;
        }
        boolean valid = !TextUtils.isEmpty(phoneNo) && phoneNo.length() == 11;
        if (valid) {
            button.setEnabled(true);
            button.setClickable(true);
            button.setTextColor(Color.parseColor("#FF6B00"));
            button.setText(getApplicationContext().getString(R.string.get_code));
        } else {
            button.setEnabled(false);
            button.setClickable(false);
            // 手机号无效时，使用灰色/禁用态
            button.setTextColor(Color.parseColor("#999999"));
            button.setText(getApplicationContext().getString(R.string.get_code));
        }
    }

    /**
     * Tied to this activity's lifecycle, so the observer is dropped on destroy; a false value
     * keeps the screen open.
     */
    private void observeLoginFinish() {
        loginFinishEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loggedIn) {
                if(loggedIn) finish();
            }
        });
    }

    /**
     * Shows a toast only; there is no reset flow here.
     */
    public void forgetPassword(View view) {
        showToast("请使用验证码登录后重置密码");
    }

    /**
     * Can be called from background work, because the toast is always built on the UI thread; it
     * is centred on screen.
     */
    final void showToast(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops ticks on a destroyed screen. The stored end time stays, so a new instance resumes
        // the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 移除AppBar偏移监听器
        AppBarLayout appBarLayout = findViewById(R.id.appBar);
        // Removed because the listener from bindAppBarOffset holds views of this activity.
        if (appBarLayout != null && appBarOffsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(appBarOffsetListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item also resets isStartingOneKeyLogin and isOpeningLoginPage on JsBridge
        // before closing.
        if (item.getItemId() == android.R.id.home) {
            JsBridge.getInstance().isStartingOneKeyLogin = false;
            JsBridge.getInstance().isOpeningLoginPage = false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity(View v) {
        finish();
    }
}
