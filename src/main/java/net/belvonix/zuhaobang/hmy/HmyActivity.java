/*
 * Runs one Haima cloud-play session driven by the static CloudGameLauncher.config. onCreate picks
 * a portrait hosting layout or a fullscreen landscape game layout from the launch type, wires the
 * buttons, and registers the video view and a finish callback with CloudGameLauncher. It then
 * calls initHmcp, whose success callback calls startPlay to build the play Bundle. When the player
 * reports onSuccess, the config is pushed to the cloud side and a launch event is uploaded.
 * Lifecycle calls are forwarded to the video view, and onDestroy calls
 * CloudGameLauncher.completeLaunch.
 */
package net.belvonix.zuhaobang.hmy;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.Message;
import com.haima.hmcp.beans.UserInfo;
import com.haima.hmcp.enums.CloudPlayerKeyboardStatus;
import com.haima.hmcp.enums.ErrorType;
import com.haima.hmcp.enums.NetWorkState;
import com.haima.hmcp.enums.ScreenOrientation;
import com.haima.hmcp.listeners.HmcpPlayerListener;
import com.haima.hmcp.listeners.OnInitCallBackListener;
import com.haima.hmcp.widgets.HmcpVideoView;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import app.api.AppConfig;
import app.api.CloudApi;
import app.permission.PermissionCallback;
import app.util.FontScaleKt;

import java.lang.ref.WeakReference;
import java.util.List;

import net.belvonix.zuhaobang.R;
import net.belvonix.zuhaobang.bean.SysConfResponseDto;
import net.belvonix.zuhaobang.enums.EnumApp;
import net.belvonix.zuhaobang.enums.LaunchTypeEnum;
import net.belvonix.zuhaobang.util.MainScopeUtil;
import net.belvonix.zuhaobang.util.ToastUtils2;
import net.belvonix.zuhaobang.ws.SocketManager;

import text.StringUtil;

/**
 * Hosts the Haima cloud player view and picks its layout from the launch type. Player callbacks
 * are routed to HmyMessageHandler and HandlerCloudStatus.
 */
public class HmyActivity extends AppCompatActivity implements HmcpPlayerListener {
    public final String tag = "HmyActivity";
    private HmcpVideoView videoView;
    private View cloudTipsLayout;
    /**
     * Created in onCreate; onMessage forwards every player message to it.
     */
    private HmyMessageHandler messageHandler;
    /**
     * Built with this activity and the video view; HmcpPlayerStatusCallback hands it the raw
     * status JSON.
     */
    private HandlerCloudStatus cloudStatusHandler;
    /**
     * Present in both layouts, but its countdown starts only for launch types other than 云游戏租号.
     */
    private TimerTextView timerText;
    /**
     * Found and filled only in the portrait hosting layout, from config.qq.
     */
    private TextView accountText;
    /**
     * Found only in the landscape layout, where it is given the tips layout as its targetView.
     */
    ViewDragHelperView dragHelperView;

    /**
     * Initializes the Haima SDK and starts play once the SDK reports success. With a null config
     * it logs, shows a toast and finishes instead.
     */
    private void initHmcp() {

        if (CloudGameLauncher.config == null) {
            // The cached "getLicense" value is read only to go into the error log line.
            String str = SPUtils.getInstance("getLicense").getString("getLicense", "");
            CloudApi.getInstance().postLogOnMain(" HmyError   |   data:" + str);
            ToastUtils2.Companion.show("数据异常，请重试");
            finish();
            return;
        }

        // One Bundle is reused: setServiceUrl receives it holding only the auth URL, then the
        // access key and channel are added before the same Bundle goes to init.
        Bundle hmcpInitBundle = new Bundle();
        String url = "https://saas-rel.haimawan.com/s/rest/api";
        hmcpInitBundle.putString(HmcpManager.BUNDLE_HMCP_SAAS_AUTH_URL, url);
        HmcpManager.getInstance().setServiceUrl(hmcpInitBundle);
        hmcpInitBundle.putString(HmcpManager.ACCESS_KEY_ID, CloudGameLauncher.config.accessKeyId);
        hmcpInitBundle.putString(HmcpManager.CHANNEL_ID, CloudGameLauncher.config.channelId);
        HmcpManager.getInstance().init(hmcpInitBundle, this, new OnInitCallBackListener() {
            @Override
            public void fail(String error) {
                // The error string is parsed as JSON, and only its errorMessage field is shown.
                // postToast is used so the toast is posted through the main-thread runner whatever
                // thread calls this.
                postToast("云游戏初始化失败，请稍后重试(" + JSON.parseObject(error).getString("errorMessage") + ")", Toast.LENGTH_SHORT);
            }

            @Override
            public void success() {
                // startPlay runs only after init succeeds, so the play Bundle is never sent before
                // the SDK is ready.
                HmyActivity.this.startPlay();
            }
        }, true);
    }

    /**
     * Static and run on an IO thread from onResume. It fetches the "hmytuoguan" system config and
     * stores it in AppConfig.sysConfig even when it is null. It connects the socket only when
     * wsAddress is non-empty, passing the saved "auth" preference or an empty string.
     */
    private static void connectWebSocket() {
        SysConfResponseDto sysConfig = CloudApi.getInstance().getSysConfig("hmytuoguan");
        AppConfig.sysConfig = sysConfig;
        if (sysConfig != null && !TextUtils.isEmpty(sysConfig.wsAddress)) {
            SocketManager.connect(sysConfig.wsAddress, sysConfig.playerId, SPStaticUtils.getString("auth", ""), sysConfig.wsPasswd, false);
        }
    }


    /**
     * Uses the application context, so the toast does not depend on this activity staying alive.
     */
    private static void showToast(String msg, int duration) {
        Toast.makeText(Utils.getApp(), msg, duration).show();
    }


    /**
     * Shows a different message for 托管 launches (QQ托管 or 云游戏托管) than for ordinary play. In both
     * cases the dialog's supplied action finishes the activity.
     */
    private void confirmExit() {

        if (CloudGameLauncher.config != null && (CloudGameLauncher.config.launchType == LaunchTypeEnum.QQ托管.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.云游戏托管.type)) {
            CloudGameLauncher.showDialog(null, "当前正在托管中，确认退出吗？", "确认", "取消",
                    null, null, null, null,
                    new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, null);
            return;
        }
        CloudGameLauncher.showDialog(null, "当前正在游戏中，确认退出游戏吗？", "确认", "取消",
                null, null, null, null,
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, null);
    }

    /**
     * Builds the play request from config and starts it. It is reached from the SDK init callback,
     * so it first checks whether the activity is already finishing or destroyed.
     */
    private void startPlay() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Config is checked again here because this runs later than onCreate, from the init
        // callback.
        if (CloudGameLauncher.config == null) {
            ToastUtils2.Companion.show("游戏配置异常，请重新进入");
            finish();
            return;
        }
        // userType is fixed at 0. Id and token come straight from config.
        UserInfo userInfo = new UserInfo();
        userInfo.userId = CloudGameLauncher.config.hmyUserId;
        userInfo.userToken = CloudGameLauncher.config.userToken;
        userInfo.userType = 0;
        videoView.setUserInfo(userInfo);

        videoView.setConfigInfo(CloudGameLauncher.config.configInfo);
        //配置bundle属性
        Bundle bundle = new Bundle();
        // Only 0 selects landscape; any other value, for example 1 or 2, selects portrait.
        if (CloudGameLauncher.config.orientaion == 0) {
            //横屏
            bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        } else {
            //竖屏
            bundle.putSerializable("orientation", ScreenOrientation.PORTRAIT);
        }
        bundle.putInt("playTime", CloudGameLauncher.config.playTime);
        bundle.putInt("priority", 0);
        //设置包名
        bundle.putString("appName", CloudGameLauncher.config.packageName);
        bundle.putString("appChannel", CloudGameLauncher.config.appChannel);
        bundle.putString("cToken", CloudGameLauncher.config.ctoken);
        bundle.putString("extraId", CloudGameLauncher.config.extraId);
        bundle.putString("payStr", "");
        bundle.putString("protoData", CloudGameLauncher.config.protoData);
        bundle.putBoolean("isShowTime", true);
        // cid is added only when non-empty, so an empty cid leaves the key absent.
        if (!StringUtil.isEmpty(CloudGameLauncher.config.cid))
            bundle.putString("cid", CloudGameLauncher.config.cid);
        //设置无操作限制时间
        bundle.putInt("noInputLimitTime", CloudGameLauncher.config.noInputTime);
        //开启cid缓存
        if (CloudGameLauncher.config.cidCacheInterval >= 0)
            bundle.putLong("cidCacheInterval", CloudGameLauncher.config.cidCacheInterval);
        //是否兼容ipv6
        bundle.putBoolean("allowCompatibleIpv6", false);
        //设置视频流类型
        bundle.putInt("streamType", CloudGameLauncher.config.streamType);
        //请求权限前，检查权限
        bundle.putBoolean("openCameraPermissionCheck", true);

        bundle.putBoolean("archived", CloudGameLauncher.config.archived);

        //加载房间
        videoView.play(bundle);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed, so one press opens one exit dialog. The
        // matching ACTION_UP goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set in each branch before setContentView so that the chosen layout inflates
        // with it.
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // These six launch types (QQ and WeChat hosting, their update-auth types, and both
        // auto-auth types) get the portrait hosting layout. Any other type, including a null
        // config, gets the landscape game layout.
        if (CloudGameLauncher.config != null && (CloudGameLauncher.config.launchType == LaunchTypeEnum.QQ托管.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.QQ托管更新授权.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.自动授权.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.微信托管.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.微信托管更新授权.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.微信托管自动授权.type)) {
            setTheme(R.style.AppTheme);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_hmy_qq);
            videoView = findViewById(R.id.gameView);
            cloudTipsLayout = findViewById(R.id.cloudTipsLayout);
            timerText = findViewById(R.id.cloudTimer);
            accountText = findViewById(R.id.tv_account);

            accountText.setText(CloudGameLauncher.config.qq);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
            // Adds FLAG_FULLSCREEN, then clears translucent status and asks for a transparent,
            // system-drawn status bar with layout-fullscreen flags, so the game view extends under
            // the status bar.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_hmy_game);
            Window window = getWindow();
            int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.clearFlags(flag);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            videoView = findViewById(R.id.gameView);
            cloudTipsLayout = findViewById(R.id.cloudTipsLayout);
            timerText = findViewById(R.id.cloudTimer);
            dragHelperView = findViewById(R.id.dragHelperView);
            dragHelperView.targetView = cloudTipsLayout;
        }
        // Tips and countdown are hidden for plain rental (云游戏租号) or a null config. Every other
        // type shows them and starts the timer from config.countDownTimer.
        if (CloudGameLauncher.config == null || CloudGameLauncher.config.launchType == LaunchTypeEnum.云游戏租号.type) {
            cloudTipsLayout.setVisibility(View.GONE);
        } else {
            cloudTipsLayout.setVisibility(View.VISIBLE);
            timerText.startTimer(CloudGameLauncher.config.countDownTimer);
            if (!TextUtils.isEmpty(CloudGameLauncher.config.name))
                ((TextView) findViewById(R.id.tv_title)).setText("(" + CloudGameLauncher.config.name + ")远程登录账号");
        }
        // Each button is wired only when the inflated layout contains it, hence the findViewById
        // null checks.
        if (findViewById(R.id.cloudCompleteBtn) != null) {
            findViewById(R.id.cloudCompleteBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CloudGameLauncher.config == null) {
                        finish();
                        return;
                    }
                    // Only these four hosting types take the link-based auth path. The two
                    // auto-auth types, despite using the portrait layout, fall to the else branch.
                    // With no links the activity simply finishes.
                    if (CloudGameLauncher.config.launchType == LaunchTypeEnum.QQ托管.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.QQ托管更新授权.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.微信托管.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.微信托管更新授权.type) {
                        if (CloudGameLauncher.config.links == null || CloudGameLauncher.config.links.size() == 0) {
                            finish();
                            return;
                        }
                        CloudGameLauncher.startAuthFlow();
                    } else {
                        // Sends 我已登录 (wire string "CONFIRE_LOGIN"), then reads the shared
                        // authorized flag as it stands at click time. If it is false, a dialog
                        // offers to exit or keep logging in, and runOnFinish is not reached.
                        CloudGameLauncher.sendHmcpMessage(MessageTypeEnum.我已登录, "");
                        if (!CloudGameLauncher.authorized) {
                            CloudGameLauncher.showDialog("检测到您还未完成", "系统检测到您未完成登录，请继续登录，或退出游戏重新授权。",
                                    "退出游戏", "继续登录",
                                    null, null, null,
                                    null, new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, null);
                            return;
                        }
                        //是否是和平精英
                        if (EnumApp.和平精英.gameId.equals(CloudGameLauncher.accountId)) {
                            CloudGameLauncher.showDialog("是否已经点击开局", "为了确保不会触发人脸验证，请点击开局确认可以正常开局后退出游戏。",
                                    "现在确认", "已确认",
                                    null, null, null,
                                    null, null, new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                            return;
                        }
                        CloudGameLauncher.runOnFinish();
                    }

                }
            });
        }
        if (findViewById(R.id.cloudCloseBtn) != null) {
            findViewById(R.id.cloudCloseBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user confirms giving up, the shared authorized flag is cleared
                    // before finishing, so code run from onDestroy or later sees it as false.
                    CloudGameLauncher.showDialog("确认放弃托管", "请确认是否放弃托管？",
                            "继续托管", "确认放弃", null, null,
                            null, null,
                            null, new Runnable() {
                                @Override
                                public void run() {
                                    CloudGameLauncher.authorized = false;
                                    finish();
                                }
                            });
                }
            });
        }
        if (findViewById(R.id.closeTips) != null) {
            findViewById(R.id.closeTips).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides linearTips, which may be a different view from the closeTips button
                    // itself.
                    findViewById(R.id.linearTips).setVisibility(View.GONE);
                }
            });
        }
        // A weak reference lets the static launcher reach the video view without keeping it
        // reachable after this activity is gone.
        CloudGameLauncher.videoViewRef = new WeakReference(videoView);
        messageHandler = new HmyMessageHandler();
        cloudStatusHandler = new HandlerCloudStatus(this, videoView);
        // Lets CloudGameLauncher close this activity from its own code.
        CloudGameLauncher.onFinish = () -> closeActivity();
        // Runs last, after the video view and handlers exist, because its success path calls
        // startPlay, which uses videoView.
        initHmcp();
    }

    @Override
    protected void onDestroy() {
        // The player is torn down before super.onDestroy. completeLaunch then runs after the
        // activity's own teardown.
        if (videoView != null) {
            videoView.onDestroy();
        }
        super.onDestroy();
        CloudGameLauncher.completeLaunch();
    }

    @Override
    protected void onPause() {
        // Each lifecycle override forwards to the video view first and then calls super.
        videoView.onPause();
        super.onPause();
    }

    @Override
    public void HmcpPlayerStatusCallback(String statusJson) {
        // The status JSON is passed along unparsed.
        cloudStatusHandler.onStatusChanged(statusJson);
    }

    @Override
    public void onPermissionNotGranted(String permission) {
        new StringBuilder().append("onPermissionNotGranted 申请权限:").append(permission);
        // Requests the single permission the player asked for. On grant, microphone or camera
        // first starts recording, then the result is reported as granted. On denial, it is
        // reported as not granted.
        XXPermissions.with(this)
                .permission(permission)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List permissions, boolean all) {
                        if (permission.equals(Permission.RECORD_AUDIO) ||
                                permission.equals(Permission.CAMERA)) {
                            videoView.startRecord();
                        }
                        videoView.handlePermissionResult(permission, true);
                    }

                    @Override
                    public void onDenied(List permissions, boolean all) {
                        videoView.handlePermissionResult(permission, false);
                    }
                });
    }

    @Override
    protected void onRestart() {
        // Passes 0 as the player's restart argument.
        videoView.onRestart(0);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        videoView.onResume();
        super.onResume();
        // Runs on every resume, so the system config is fetched and the socket connect attempted
        // again each time the activity returns to the foreground.
        MainScopeUtil.INSTANCE.runOnIo(() -> {
            HmyActivity.connectWebSocket();
        });
    }

    @Override
    protected void onStart() {
        videoView.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        videoView.onStop();
        super.onStop();
    }

    @Override
    public void onSceneChanged(String scene) {

    }

    @Override
    public void onSuccess() {
        // The four hosting types push config through sendConfigToHmcp. All other types send it as
        // a 推送配置 ("CONFIG_INFO") message carrying the whole config object. Either way, a launch
        // event with the launch type and current cloud id is then uploaded off the main thread.
        if (CloudGameLauncher.config.launchType == LaunchTypeEnum.QQ托管.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.QQ托管更新授权.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.微信托管.type || CloudGameLauncher.config.launchType == LaunchTypeEnum.微信托管更新授权.type) {
            CloudGameLauncher.sendConfigToHmcp();
        } else {
            CloudGameLauncher.sendHmcpMessage(MessageTypeEnum.推送配置, CloudGameLauncher.config);
        }
        CloudApi.getInstance().uploadLaunchEventAsync(CloudGameLauncher.config.launchType, HmcpManager.getInstance().getCloudId());
    }

    @Override
    public void onError(ErrorType errorType, String message) {
        new StringBuilder().append("onError: +").append(errorType).append("s:").append(message);
    }

    @Override
    public void onPlayerError(String errorCode, String errorMessage) {

    }

    @Override
    public void onExitQueue() {
        // Leaving the play queue ends the session by closing the activity.
        finish();
    }

    @Override
    public void onNetworkChanged(NetWorkState netWorkState) {

    }

    @Override
    public void onInputMessage(String message) {
        new StringBuilder().append("onInputMessage:").append(message);
    }

    @Override
    public void onInputDevice(int device, int operationType) {

    }

    @Override
    public void onCloudDeviceStatus(String status) {

    }

    @Override
    public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
        new StringBuilder().append("onCloudPlayerKeyboardStatusChanged:").append(status);
    }


    @Override
    public void onMessage(Message msg) {
        messageHandler.onMessage(msg);
    }

    @Override
    public void onInterceptIntent(String intentData) {

    }

    @Override
    public void onPlayStatus(int status, long value, String data) {

    }

    /**
     * Installed as CloudGameLauncher.onFinish in onCreate.
     */
    private void closeActivity() {
        finish();
    }

    /**
     * Static, so the SDK callback can call it. It hops to the main thread before showing the
     * toast.
     */
    public static void postToast(String text, int length) {
        MainScopeUtil.INSTANCE.runOnMain(() -> showToast(text, length));
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by FontScaleKt.withDefaultFontScale before any resource of
        // this activity is loaded.
        super.attachBaseContext(FontScaleKt.withDefaultFontScale(newBase));
    }
}
