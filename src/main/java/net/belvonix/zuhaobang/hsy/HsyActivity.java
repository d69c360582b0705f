/*
 * Runs a remote cloud-phone session for one ticket and lets the user hand over an account login
 * through it. onCreate takes the ticket from the intent or the launcher config. It then starts the
 * player straight from the config's wyParam, or first fetches the session on the IO scope.
 * startPlayer schedules a heartbeat Timer and starts VePhoneEngine into the video container, with
 * this activity as stream and player listener. The countdown, a failed heartbeat, the close button
 * and a successful authorization all end in finish, which stops the engine; onDestroy then closes
 * the cloud phone for the ticket and cancels both timers.
 */
package net.belvonix.zuhaobang.hsy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.RotationState;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudphone.apiservice.CameraManager;
import com.volcengine.cloudphone.apiservice.outinterface.CameraManagerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.apiservice.outinterface.RemoteCameraRequestListener;
import com.volcengine.phone.PhonePlayConfig;
import com.volcengine.phone.VePhoneEngine;

import kotlin.Unit;

import app.api.CloudApi;
import app.api.AppConfig;

import app.util.FontScaleKt;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.belvonix.zuhaobang.MainApplication;
import net.belvonix.zuhaobang.R;
import net.belvonix.zuhaobang.bean.ResponseBean;
import net.belvonix.zuhaobang.bean.SysConfResponseDto;
import net.belvonix.zuhaobang.hmy.TimerTextView;
import net.belvonix.zuhaobang.hmy.CloudGameLauncher;
import net.belvonix.zuhaobang.util.MainScopeUtil;
import net.belvonix.zuhaobang.util.ToastUtils2;
import net.belvonix.zuhaobang.ws.SocketManager;

public class HsyActivity extends AppCompatActivity implements IStreamListener, IPlayerListener {

    /**
     * Tag used only by the AcLog call in onServiceInit.
     */
    public  final String logTag = "hsyLog";

    /**
     * Identifies the session in every CloudApi call (config fetch, heartbeat, authorization,
     * close); onCreate returns early when it stays null.
     */
    private  String ticket;

    /**
     * Heartbeat timer created by startPlayer; cancelled and cleared on time-up and in onDestroy.
     */
    private   Timer timer;
    /**
     * Value of "beat" from the session data, used as both the first delay and the period in
     * Timer.schedule, so it is read as milliseconds.
     */
    private   Integer beatInterval;

    private TextView closeButton;
    private TextView loginButton;
    private TextView accountText;
    private FrameLayout videoContainer;
    private TimerTextView cloudTimer;

    private CameraManager cameraManager;
    private CameraId cameraId;
    /**
     * True while no denial dialog is showing. onDenied sets it false so repeated denials do not
     * stack dialogs; cancelling the dialog or returning from settings sets it true again.
     */
    private boolean cameraPermissionPending = true;

    /**
     * Static, so prepare runs once per process rather than once for each new instance of this
     * screen.
     */
    private static boolean enginePrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!enginePrepared) {
            VePhoneEngine.getInstance().prepare(MainApplication.appContext);
            enginePrepared = true;
        }

        ticket = getIntent().getStringExtra("ticket");

        if (ticket == null) {
            // With no ticket extra, the launcher config's token is used; the ticket stays null
            // only when both are missing.
            ticket = CloudGameLauncher.config != null && CloudGameLauncher.config.token != null ? CloudGameLauncher.config.token : ticket;
        }

        if (ticket == null) {
            ToastUtils2.Companion.show("数据异常，稍后重试");
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        setContentView(R.layout.activity_volcengine);

        closeButton = findViewById(R.id.tv_volcengine_cloud_close);
        loginButton = findViewById(R.id.tv_volcengine_login);
        videoContainer = findViewById(R.id.fl_volcengine);

        // 初始化剩余时长view
        cloudTimer = findViewById(R.id.cloudTimer);
        // The countdown uses the same countDownTimer value that startPlayer passes, divided by
        // 1000, as the auto-recycle time. Without the launcher config (a screen brought back
        // with its ticket alone) there is no countdown.
        if (CloudGameLauncher.config != null) {
            cloudTimer.startTimer(CloudGameLauncher.config.countDownTimer);
        }
        // The callback stops the heartbeat and the engine before asking the user to leave.
        cloudTimer.onCompleteCallback = () -> onHostingTimeUp();

        accountText = findViewById(R.id.tv_account);
        accountText.setText(CloudGameLauncher.loginQq);

        if (CloudGameLauncher.config != null && !TextUtils.isEmpty(CloudGameLauncher.config.name)) {
            ((TextView) findViewById(R.id.tv_title)).setText("(" + CloudGameLauncher.config.name + ")远程登录账号");
        }

        // A config that already carries wyParam is used as the session data directly; otherwise
        // loadStartConfig fetches it with the ticket.
        if (CloudGameLauncher.config != null && CloudGameLauncher.config.wyParam != null) {
            startPlayer(CloudGameLauncher.config.wyParam);
        } else {
            MainScopeUtil.INSTANCE.runOnIo(this::loadStartConfig);
        }

        closeButton.setOnClickListener(v -> {
            // Leaving here only finishes the screen; the session is closed later in onDestroy.
            CloudGameLauncher.showConfirmDialogWithCancel("托管未完成，是否确定退出？", "确定", "取消", () -> {
                finish();
            }, null);
        });

        loginButton.setOnClickListener(v -> startAuthorization(v));
        // Lets the launcher close this screen from outside.
        CloudGameLauncher.onFinish = () -> finish();
    }

    /**
     * Declared to return kotlin Unit so it fits cloudTimer.onCompleteCallback.
     */
    private Unit onHostingTimeUp() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        VePhoneEngine.getInstance().stop();
        CloudGameLauncher.showConfirmDialog("托管时间已到，请退出重试", "知道了", () -> {
            finish();
        });
        return null;
    }

    @Override
    public void finish() {
        // Every exit through finish stops the stream before the screen goes away; onDestroy stops
        // it again.
        VePhoneEngine.getInstance().stop();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped so that an exception during cleanup is printed instead of thrown out of
        // onDestroy.
        try {
            CloudApi.getInstance().closeCloudPhoneAsync(ticket);
            VePhoneEngine.getInstance().stop();

            if (cloudTimer != null) {
                cloudTimer.stopTimer();
                cloudTimer = null;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Tells the launcher that this launch is over, whether or not hosting was authorized.
            CloudGameLauncher.completeLaunch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The engine follows the activity lifecycle: paused here and resumed in onResume.
        VePhoneEngine.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VePhoneEngine.getInstance().resume();

        // Runs on each resume, the first one after onCreate included, so the system config is
        // fetched again and the socket reconnected each time the screen comes back.
        MainScopeUtil.INSTANCE.runOnIo(HsyActivity::loadSysConfAndConnect);
    }

    /**
     * Runs on the IO scope and fetches the session of this ticket. Any failure, an exception too,
     * shows its message and closes the screen.
     */
    private void loadStartConfig() {
        try {
            ResponseBean startResult = CloudApi.getInstance().fetchCloudPhoneConfig(ticket);
            if (startResult == null || !startResult.success) {
                String message = startResult != null && startResult.message != null ? startResult.message : "启动失败";
                CloudGameLauncher.showConfirmDialog(message, "知道了", () -> finish());
                return;
            }
            JSONObject data = (JSONObject) JSON.toJSON(startResult.data);
            // On the main thread, as onDestroy, so a screen destroyed meanwhile starts no heartbeat.
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    startPlayer(data);
                }
            });
        } catch (Exception e) {
            CloudGameLauncher.showConfirmDialog("启动失败", "知道了", () -> finish());
        }
    }

    /**
     * Takes the session data, from either the launcher config or loadStartConfig, and starts both
     * the heartbeat and the stream. For example, beat = 30000 sends the first heartbeat after 30 s
     * and then one every 30 s, while a missing or non-positive beat sends none. A countDownTimer
     * of 600000 gives autoRecycleTime 600, and with no launcher config the value is 0.
     */
    public void startPlayer(JSONObject data) {
        try {
            beatInterval = data.getInteger("beat");
            // Cancels any earlier timer, so calling this again never leaves two heartbeats
            // running.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (beatInterval != null && beatInterval > 0) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ResponseBean heartbeatResult = CloudApi.getInstance().heartbeatCloudPhone(ticket);
                        // A null result is ignored and beating goes on; only a result that reports
                        // failure stops the session.
                        if (heartbeatResult != null && !heartbeatResult.success) {
                            String message = heartbeatResult.message != null ? heartbeatResult.message : "出错了";
                            cancel(); // no more beats, nor dialogs, for a stopped phone
                            // The engine is stopped from the timer thread before the dialog
                            // appears, so the stream ends even if the user never answers.
                            VePhoneEngine.getInstance().stop();
                            CloudGameLauncher.showConfirmDialog(message, "知道了", () -> {
                                finish();
                            });
                        }
                    }
                }, beatInterval, beatInterval);
            }
            // Credentials, pod and product come from the session data under these exact keys; a
            // missing key is passed on as null.
            PhonePlayConfig.Builder builder = new PhonePlayConfig.Builder()
                    .userId(data.getString("userId"))
                    .ak(data.getString("AccessKeyId"))
                    .sk(data.getString("SecretAccessKey"))
                    .token(data.getString("SessionToken"))
                    .container(videoContainer)
                    .videoStreamProfileId(1)
                    .podId(data.getString("podId"))
                    .productId(data.getString("productId"))
                    .autoRecycleTime(CloudGameLauncher.config != null ? CloudGameLauncher.config.countDownTimer / 1000 : 0)
                    .enableGravitySensor(true)
                    .enableGyroscopeSensor(true)
                    .enableMagneticSensor(true)
                    .enableOrientationSensor(true)
                    .enableVibrator(true)
                    .enableLocationService(true)
                    .enableLocalKeyboard(true)
                    .streamListener(this);
            PhonePlayConfig config = builder.build();
            // Passing this as the player listener is what later brings onServiceInit and the
            // camera setup.
            VePhoneEngine.getInstance().start(config, this);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or starting shows the same start-failure dialog as a
            // failed fetch.
            CloudGameLauncher.showConfirmDialog("启动失败", "知道了", () -> finish());
        }
    }

    /**
     * Shows a loading indicator and moves the authorization call to the IO scope.
     */
    private void startAuthorization(View v) {
        CloudGameLauncher.showLoadingWithTimeout("授权中请稍候");
        MainScopeUtil.INSTANCE.runOnIo(this::confirmHosting);
    }

    private void confirmHosting() {
        // Runs on the IO scope. The loading indicator is hidden before either outcome is shown.
        ResponseBean authResult = CloudApi.getInstance().authCloudPhone(ticket);
        CloudGameLauncher.hideLoading();
        if (authResult == null || !authResult.success) {
            // An empty server message counts as missing and falls back to the default text.
            String message = authResult != null && !TextUtils.isEmpty(authResult.message) ? authResult.message : "托管失败";
            CloudGameLauncher.showConfirmDialog(message, "知道了", null);
            return;
        }
        // The flag is set before finish, so it is already true when onDestroy calls
        // completeLaunch.
        CloudGameLauncher.authorized = true;
        finish();
        // The success toast is posted to the main thread because this method runs on the IO scope.
        MainScopeUtil.INSTANCE.runOnMain(HsyActivity::showHostingSuccess);
    }

    /**
     * Stores the "hsytuoguan" config in AppConfig even when it is null. It connects the socket
     * only when a ws address is present, using the saved "auth" value, or "" when none is saved.
     */
    private static void loadSysConfAndConnect() {
        SysConfResponseDto sysConfig = CloudApi.getInstance().getSysConfig("hsytuoguan");
        AppConfig.sysConfig = sysConfig;
        if (sysConfig != null && !TextUtils.isEmpty(sysConfig.wsAddress)) {
            SocketManager.connect(sysConfig.wsAddress, sysConfig.playerId, SPStaticUtils.getString("auth", ""), sysConfig.wsPasswd, true);
        }
    }

    private static void showHostingSuccess() {
        ToastUtils2.Companion.show("托管成功");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 123 is the settings screen opened from the denial dialog. On return the stream is
        // tried again for the remembered cameraId, and the flag is reset so that a later denial
        // can show the dialog again.
        if (requestCode == 123 && cameraManager != null) {
            if (cameraManager.startVideoStream(cameraId) != 0) {
                showToastOnMain("启动失败", Toast.LENGTH_SHORT);
            }
            cameraPermissionPending = true;
        }
    }

    /**
     * Posts to the main scope so it can be called from any thread; the toast is attached to
     * whatever activity is on top.
     */
    public static void showToastOnMain(String message, int duration) {
        MainScopeUtil.INSTANCE.runOnMain(() -> showToast(message, duration));
    }

    private static void showToast(String message, int duration) {
        Toast.makeText(ActivityUtils.getTopActivity(), message, duration).show();
    }

    /**
     * Remembers cameraId so that onActivityResult can retry the same camera after the user returns
     * from settings.
     */
    private void startCameraStream(CameraId cameraId) {
        this.cameraId = cameraId;
        PermissionUtils.permission(Manifest.permission.CAMERA).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                if (cameraManager.startVideoStream(cameraId) != 0) {
                    showToastOnMain("启动失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onDenied() {
                // Shows the settings dialog only once per denial; any further denials are ignored
                // until the flag is reset.
                if (cameraPermissionPending) {
                    cameraPermissionPending = false;
                    CloudGameLauncher.showConfirmDialogWithCancel("您已永久拒绝相机权限，请在设置-应用中手动开启权限", "去设置", "取消", () -> openSettings(), () -> resetFlag());
                }
            }

            private void openSettings() {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 123);
            }

            private void resetFlag() {
                cameraPermissionPending = true;
            }
        }).request();
    }

    /**
     * The variant that takes extras does the camera setup; this one does nothing.
     */
    @Override
    public void onServiceInit() {

    }

    @Override
    public void onServiceInit(Map extras) {
        // The camera manager is only available after the engine service starts. When it is null,
        // an error is logged and remote camera requests go unhandled.
        cameraManager = VePhoneEngine.getInstance().getCameraManager();
        if (cameraManager != null) {
            cameraManager.setCameraManagerListener(new CameraManagerListener() {
                @Override
                public void onLocalVideoStateChanged(LocalVideoStreamState localVideoStreamState, LocalVideoStreamError localVideoStreamError) {

                }

                @Override
                public void onFirstCapture() {

                }
            });
            cameraManager.setRemoteRequestListener(new RemoteCameraRequestListener() {
                @Override
                public void onVideoStreamStartRequested(CameraId cameraId) {
                    startCameraStream(cameraId);
                }

                @Override
                public void onVideoStreamStopRequested() {
                    cameraManager.stopVideoStream();
                }
            });
        } else {
            AcLog.e(logTag, "mCameraManager == null");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so this screen uses the default font scale instead of the system
        // setting.
        super.attachBaseContext(FontScaleKt.withDefaultFontScale(newBase));
    }

    /**
     * This and the remaining stream and player callbacks have empty bodies, so errors, pod exit
     * and network changes reported by the engine change nothing on this screen.
     */
    @Override
    public void onStreamStarted() {

    }

    @Override
    public void onStreamStats(StreamStats streamStats) {

    }

    @Override
    public void onStreamReady(int streamId, StreamType streamType) {

    }

    @Override
    public void onStreamConnectionStateChanged(int state) {

    }

    @Override
    public void onFirstRemoteVideoFrame(String streamId) {

    }

    @Override
    public void onFirstAudioFrame(String streamId) {

    }

    @Override
    public void onRotation(RotationState state) {

    }

    @Override
    public void onDetectDelay(long delayMs) {

    }

    @Override
    public void onStreamPaused() {

    }

    @Override
    public void onStreamResumed() {

    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onWarning(int code, String message) {

    }

    @Override
    public void onNetworkChanged(int type) {

    }

    @Override
    public void onNetworkQuality(int quality) {

    }

    @Override
    public void onPodExit(int code, String msg) {

    }

    @Override
    public void onPlaySuccess(String playUrl, int backCode) {

    }

    @Override
    public void onLocalStreamStats(LocalStreamStats localStreamStats) {

    }

}
