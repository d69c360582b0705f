/*
 * Gives one process-wide entry point to the cloud phone SDK. It loads the real implementation
 * lazily and forwards almost every call to it. init (or prepare) builds an InitHelper once. When
 * that helper reports success, onInitSucceed loads a CloudManager through the plugin service,
 * stores it in mImpl and flushes the queued status listeners. Until mImpl is set, forwarding
 * methods do nothing or return a neutral value (-1, null, an empty string, IDLE or false), except
 * start, which hands a callback to the InitHelper so playback begins once the core is ready; stop
 * clears that callback.
 */
package com.volcengine.phone;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.AcLogConfigSource;
import com.volcengine.androidcloud.common.log.AcTargetType;
import com.volcengine.cloudcore.common.mode.HttpPolicy;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudphone.apiservice.AppGroundSwitchManager;
import com.volcengine.cloudphone.apiservice.AudioService;
import com.volcengine.cloudphone.apiservice.CameraManager;
import com.volcengine.cloudphone.apiservice.FileExchange;
import com.volcengine.cloudphone.apiservice.IClipBoardServiceManager;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.LocalInputManager;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.cloudphone.apiservice.MediaStreamService;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.apiservice.PodAppService;
import com.volcengine.cloudphone.apiservice.PodControlService;
import com.volcengine.cloudphone.apiservice.SensorService;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.TouchEventService;
import com.volcengine.cloudphone.apiservice.UserService;
import com.volcengine.cloudphone.apiservice.VideoRenderModeManager;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.InitListener;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.common.InitHelper;
import com.volcengine.common.SDKContext;
import com.volcengine.common.contant.CommonConstants;
import com.volcengine.common.innerapi.CloudManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VePhoneEngine {
    static final String TAG = "VePhoneEngine";

    /**
     * Status that getStatus reports while no CloudManager has been loaded, so callers see this
     * value until initialization succeeds.
     */
    public static final int IDLE = 1;
    /**
     * Written only inside the synchronized onInitSucceed but read without a lock by every
     * forwarding method, so volatile makes the loaded instance visible to those threads. A null
     * value is the not-ready state that each method checks before it delegates.
     */
    private volatile CloudManager mImpl;
    /**
     * Created once by init. Its presence makes repeated init or prepare calls return early, and
     * start uses it to defer playback while mImpl is still null.
     */
    private InitHelper mInitHelper;
    /**
     * Holds listeners waiting for the core to load. Because the list is copy-on-write,
     * removeCloudCoreManagerListener can run without the lock while onInitSucceed iterates, with
     * no ConcurrentModificationException. The list is emptied after the one-time notification.
     */
    private final List<ICloudCoreManagerStatusListener> mCloudCoreManagerStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Passed unchanged to the InitHelper constructor in init.
     */
    private Boolean mSupportMultiProcess = false;

    /**
     * The JVM initializes the holder class on the first call. That creates the shared instance
     * lazily and only once, even when several threads call at the same time.
     */
    public static VePhoneEngine getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static VePhoneEngine instance = new VePhoneEngine();
    }

    /**
     * Only called from onInitSucceed, which holds the instance lock. It publishes the loaded core
     * and then reports the success event.
     */
    private void initCoreManager(CloudManager cloudManager) {
        mImpl = cloudManager;
        AcLog.d(TAG, "init success");
        SDKContext.getMonitorService().reportOnlyEvent("event_initSuccess");
    }

    /**
     * Runs when the InitHelper reports success. The early return makes a second success callback a
     * no-op, so the class is not loaded twice and listeners are not notified again.
     * addCloudCoreManagerListener shares this lock, so a listener is either in the list when it is
     * flushed here or sees mImpl already set and is notified directly.
     */
    private synchronized void onInitSucceed() {
        if (mImpl != null) {
            return;
        }
        // The result of loadClass is cast straight to CloudManager before being stored.
        Object cloudCoreManager = SDKContext.getPluginService().loadClass(CommonConstants.CloudManagerImpl, 2);
        initCoreManager((CloudManager) cloudCoreManager);
        // Each waiting listener gets onInitialed followed by onPrepared.
        // addCloudCoreManagerListener uses the same order for late registrations.
        for (ICloudCoreManagerStatusListener listener : mCloudCoreManagerStatusListeners) {
            listener.onInitialed();
            listener.onPrepared();
        }
        // Clearing drops the references so flushed listeners are never called again. Listeners
        // added later are notified at once instead of being queued.
        mCloudCoreManagerStatusListeners.clear();
    }

    /**
     * 设置日志开关
     */
    public static void setDebug(boolean debug) {
        // Applies the flag both to SDKContext and to AcLog's compile-time config source before the
        // log targets are chosen.
        SDKContext.setDebug(debug);
        AcLog.setDebug(AcLogConfigSource.CompileConfig, debug);
        // Log targets form a bit mask. With debug on, the local storage and logging target values
        // are ORed so output goes to both; with debug off only local storage remains.
        AcLog.setTargets(debug ? AcTargetType.LocalStorageTarget.getValue() | AcTargetType.LoggingTarget.getValue() : AcTargetType.LocalStorageTarget.getValue());
    }

    /**
     * 添加CloudManager状态监听器
     * @param listener 云机管理器状态监听器
     */
    public synchronized void addCloudCoreManagerListener(@NonNull ICloudCoreManagerStatusListener listener) {
        // If the core is already loaded, both callbacks fire synchronously on the caller's thread;
        // otherwise the listener waits for onInitSucceed. Holding the instance lock closes the gap
        // where mImpl could be set between the check and the add.
        if (mImpl != null) {
            listener.onInitialed();
            listener.onPrepared();
        } else {
            mCloudCoreManagerStatusListeners.add(listener);
        }
    }

    /**
     * 使能加速度传感器
     *
     * @param enable true 为使能
     */
    @Deprecated
    public void enableAccelSensor(boolean enable) {
        // The enable methods all follow this pattern: before initialization the request is dropped
        // rather than stored, so a setting made before the core loads has no effect.
        if (mImpl != null) {
            mImpl.enableAccelSensor(enable);
        }
    }

    /**
     * 使能重力传感器
     *
     * @param enable true 为使能
     */
    @Deprecated
    public void enableGravitySensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableGravitySensor(enable);
        }
    }

    /**
     * 使能陀螺仪传感器
     *
     * @param enable true 为使能
     */
    @Deprecated
    public void enableGyroscopeSensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableGyroscopeSensor(enable);
        }
    }

    /**
     * 使能本地位置服务
     *
     * @param enable true 为使能
     */
    @Deprecated
    public void enableLocationService(boolean enable) {
        if (mImpl != null) {
            mImpl.enableLocationService(enable);
        }
    }

    /**
     * 使能地磁场传感器
     *
     * @param enable true 为使能
     */
    @Deprecated
    public void enableMagneticSensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableMagneticSensor(enable);
        }
    }

    /**
     * 设置是否开启麦克风
     *
     * @param enable boolean型，true为开启麦克风，false为关闭麦克风
     */
    public void enableMic(boolean enable) {
        if (mImpl != null) {
            mImpl.enableMic(enable);
        }
    }

    /**
     * 使能方向传感器
     *
     * @param enable true 为使能
     */
    @Deprecated
    public void enableOrientationSensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableOrientationSensor(enable);
        }
    }

    /**
     * 使能震动
     *
     * @param enable true 为使能
     */
    public void enableVibrator(boolean enable) {
        if (mImpl != null) {
            mImpl.enableVibrator(enable);
        }
    }

    /**
     * 初始化 SDK,云机功能之前要先初始化。
     *
     * @param context Context
     */
    @Deprecated
    public void init(Context context) {
        // Only the first call builds a helper. Later calls, including those through prepare,
        // return here even if that first initialization failed; start is where a retry can be
        // requested.
        if (mInitHelper != null) {
            return;
        }
        // The helper receives this listener. Its success path leads to onInitSucceed, while
        // initFail only logs and leaves mImpl null.
        mInitHelper = new InitHelper(context, 2, "1.61.0", "1.61.0", mSupportMultiProcess, new InitListener() {

            @Override
            public void initFail(int errorCode, @NonNull String errorMessage) {
                AcLog.d(TAG, "first download fail");
            }

            @Override
            public void initSuccess() {
                AcLog.d(TAG, "download success");
                onInitSucceed();
            }
        });
    }

    /**
     * 设置静音
     *
     * @param mute true 为开启静音, false 为关闭静音
     */
    public void muteAudio(boolean mute) {
        if (mImpl != null) {
            mImpl.muteAudio(mute);
        }
    }

    /**
     * 暂停接收视频
     *
     * @param mute true 为暂停接收视频, false 为继续接收视频
     */
    public void muteVideo(boolean mute) {
        if (mImpl != null) {
            mImpl.muteVideo(mute);
        }
    }

    /**
     * 暂停播放视频和音频
     * @return 0 成功, 其他失败
     */
    public int pause() {
        // -1 marks that no core is loaded; any other value comes from the core's pause.
        return mImpl == null ? -1 : mImpl.pause();
    }

    /**
     * 重新设置临时token
     *
     * @param appId     App Id
     * @param indexCode indexCode
     * @param token     临时token
     */
    public void resetToken(@NonNull String appId, @NonNull String indexCode, @NonNull String token) {
        // Without a loaded core the new token is discarded, not kept for later.
        if (mImpl != null) {
            mImpl.resetToken(appId, indexCode, token);
        }
    }

    /**
     * 恢复播放视频和音频
     * @return 0 成功, 其他失败
     */
    public int resume() {
        return mImpl == null ? -1 : mImpl.resumePlay();
    }

    /**
     * 旋转云端屏幕
     *
     * @param degree 云端屏幕旋转角度
     */
    public void rotate(int degree) {
        if (mImpl != null) {
            mImpl.rotate(degree);
        }
    }

    /**
     * 发送键盘事件
     *
     * @param keyCode 键值
     * @return 0 成功, 其他失败
     */
    public int sendKeyEvent(int keyCode) {
        return mImpl == null ? -1 : mImpl.sendKeyEvent(keyCode);
    }

    /**
     * 设置是否拦截本地手势事件
     *
     * @param interceptTouchEvent true 表示本地手势事件开启转发 , false 为不转发
     */
    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        if (mImpl != null) {
            mImpl.setInterceptTouchEvent(interceptTouchEvent);
        }
    }

    /**
     * 开始播放
     *
     * @param phonePlayConfig 云手机参数{@link PhonePlayConfig}
     * @param playerListener  播放监听器
     */
    public void start(@NonNull PhonePlayConfig phonePlayConfig, @NonNull IPlayerListener playerListener) {
        // The init state check runs first. The start is then reported with the app id read from
        // the config's cloud config.
        SDKContext.checkInitState();
        SDKContext.getMonitorService().reportCategory("event_startByUser", Collections.singletonMap("appId", phonePlayConfig.getCloudConfig().getAppId()));
        // Fast path: the core is ready, so play starts immediately, with null as the third
        // argument.
        if (mImpl != null) {
            AcLog.d(TAG, "phone play");
            mImpl.play(phonePlayConfig.getCloudConfig(), playerListener, null);
        } else {
            // Not initialized yet: play once initialization finishes
            mInitHelper.setPlayListener(new InitHelper.StartCallBack() {
                // Captured when the callback object is created, which happens during start, so the
                // reported delay measures how long playback waited. For example, created at 1000
                // ms and prepared at 1350 ms gives an initDelayTime of 350.
                final long startTime = System.currentTimeMillis();

                @Override
                public void onPrepareStart() {
                    AcLog.d(TAG, "phone play");
                    long initDelayTime = System.currentTimeMillis() - startTime;
                    SDKContext.getMonitorService().reportCategory("event_startDelay", Collections.singletonMap("initDelayTime", initDelayTime));
                    // mImpl is checked again here. If it is still null, only an error is logged
                    // and playerListener receives no callback.
                    if (mImpl != null) {
                        mImpl.play(phonePlayConfig.getCloudConfig(), playerListener, null);
                    } else {
                        AcLog.e(TAG, "mImpl is empty");
                    }
                }

                @Override
                public void onFail(int errorCode, @NonNull String errorMsg) {
                    // The failure is posted to the main thread, where it is reported and then
                    // passed to playerListener.onError. The app's error handler therefore runs on
                    // the main thread.
                    SDKContext.getExecutorsService().executeMain(() -> {
                        SDKContext.getMonitorService().reportError("event_initFail", errorCode, errorMsg, -1, "", "error");
                        playerListener.onError(errorCode, errorMsg);
                    });
                }
            });
            // When the helper's status equals 2, retryInit is called so the pending start triggers
            // another attempt; for any other status no retry is requested here.
            if (mInitHelper.getInitStatus() == 2) {
                mInitHelper.retryInit();
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // The pending start callback is cleared first, so a start deferred during initialization
        // does not begin playing after stop.
        if (mInitHelper != null) {
            mInitHelper.clearPlayerListener();
        }
        if (mImpl != null) {
            mImpl.stop(true);
        }
    }

    /**
     * 关闭麦克风
     */
    @Deprecated
    public void turnOffMic() {
        if (mImpl != null) {
            mImpl.turnOffMic();
        }
    }

    /**
     * 开启麦克风
     */
    @Deprecated
    public void turnOnMic() {
        if (mImpl != null) {
            mImpl.turnOnMic();
        }
    }

    /**
     * 减少音量
     */
    public void volumeDown() {
        if (mImpl != null) {
            mImpl.volumeDown();
        }
    }

    /**
     * 增加音量
     */
    public void volumeUp() {
        if (mImpl != null) {
            mImpl.volumeUp();
        }
    }

    /**
     * 移除CloudCoreManager状态监听器
     *
     * @param listener CloudCoreManager状态监听器
     */
    public void removeCloudCoreManagerListener(@NonNull ICloudCoreManagerStatusListener listener) {
        // Not synchronized. Removal only matters for listeners still queued, because the list is
        // emptied after notification. A listener removed while the flush is iterating may still be
        // called once, since iteration walks a snapshot.
        mCloudCoreManagerStatusListeners.remove(listener);
    }

    /**
     * 预加载SDK
     *
     * @param context 上下文
     */
    public void prepare(Context context) {
        // Same effect as init, including its one-time guard.
        init(context);
    }

    /**
     * 暂停视频或音频流
     * @param type 流类型
     * @return 0 成功, 其他失败
     */
    public int pause(StreamType type) {
        // Follows the same -1 convention as pause(), but delegates to pauseStream for only the
        // given stream type.
        return mImpl == null ? -1 : mImpl.pauseStream(type);
    }

    /**
     * 恢复视频或音频流
     * @param type 流类型
     * @return 0 成功, 其他失败
     */
    public int resume(StreamType type) {
        return mImpl == null ? -1 : mImpl.resumeStream(type);
    }

    /**
     * 发送键盘事件
     *
     * @param keyCode 键值
     * @param action  key 的行为，参考 KeyEvent ACTION_DOWN/ACTION_UP 等
     * @return 0 成功, 其他失败
     */
    public int sendKeyEvent(int keyCode, int action) {
        return mImpl == null ? -1 : mImpl.sendKeyEvent(keyCode, action);
    }

    /**
     * 获取SDK构建时间戳
     *
     * @return SDK构建时间戳
     */
    public static String getBuildTime() {
        // Returns a fixed string that is the same on every call and does not depend on
        // initialization.
        return "1753342797121";
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public static String getSDKVersion() {
        return "1.61.0";
    }

    /**
     * 设置请求云端的http访问方式
     *
     * @param httpPolicy HttpPolicy
     */
    public static void setHttpPolicy(@HttpPolicy int httpPolicy) {
        // Static and independent of mImpl. The policy is stored in SDKContext, so it can be set
        // before init.
        SDKContext.setHttpPolicy(httpPolicy);
    }

    /**
     * 关闭指定的APP应用
     *
     * @param appId 应用 AppId
     * @return 0 表示关闭指定应用,其他表示错误码
     */
    public int closeApp(@NonNull String appId) {
        return mImpl == null ? -1 : mImpl.closeApp(appId);
    }

    /**
     * 获取应用前后台切换管理器
     *
     * @return {@link AppGroundSwitchManager}
     */
    @Nullable
    public AppGroundSwitchManager getAppGroundSwitchManager() {
        // The service getters return null until the core is loaded, which is why they are
        // Nullable. A null obtained early does not update itself later, so the getter has to be
        // called again after initialization.
        return mImpl == null ? null : mImpl.getAppGroundSwitchManager();
    }

    /**
     * 获取播放音频管理器
     *
     * @return @Nullable {@link AudioService}
     */
    @Nullable
    public AudioService getAudioService() {
        return mImpl == null ? null : mImpl.getAudioService();
    }

    /**
     * 获取相机控制管理器
     *
     * @return {@link CameraManager}
     */
    @Nullable
    public CameraManager getCameraManager() {
        return mImpl == null ? null : mImpl.getCameraManager();
    }

    /**
     * 获取清晰度管理器
     *
     * @return {@link StreamProfileManager}
     */
    @Nullable
    public StreamProfileManager getClarityService() {
        return mImpl == null ? null : mImpl.getClarityService();
    }

    /**
     * 获取剪切板管理器
     *
     * @return {@link IClipBoardServiceManager}
     */
    @Nullable
    public IClipBoardServiceManager getClipBoardServiceManager() {
        return mImpl == null ? null : mImpl.getClipBoardServiceManager();
    }

    /**
     * 获取通用数据通道
     *
     * @return {@link ICommonDataChannel}
     */
    @Deprecated
    @Nullable
    public ICommonDataChannel getCommonDataChannel() {
        return mImpl == null ? null : mImpl.getCommonDataChannel();
    }

    /**
     * 获取SDK调试信息
     *
     * @return SDK调试信息
     */
    public String getDebugData() {
        // Returns an empty string rather than null when no core is loaded.
        return mImpl == null ? "" : mImpl.getDebugData();
    }

    /**
     * 获取设备号
     *
     * @return 设备号
     */
    public String getDeviceId() {
        // Read from SDKContext rather than the core, so it works whether or not mImpl is set.
        return SDKContext.getDid();
    }

    /**
     * 获取文件交换管理器
     *
     * @return {@link FileExchange}
     */
    @Nullable
    public FileExchange getFileExchange() {
        return mImpl == null ? null : mImpl.getFileExchange();
    }

    /**
     * 获取本地游戏手柄管理器
     *
     * @return {@link GamePadService}
     */
    @Nullable
    public GamePadService getGamePadService() {
        return mImpl == null ? null : mImpl.getGamePadService();
    }

    /**
     * 获取输入法管理器
     *
     * @return {@link LocalInputManager}
     */
    @Nullable
    public LocalInputManager getLocalInputManager() {
        return mImpl == null ? null : mImpl.getInputMethodManager();
    }

    /**
     * 获取地理信息服务
     *
     * @return {@link LocationService}
     */
    @Nullable
    public LocationService getLocationService() {
        return mImpl == null ? null : mImpl.getLocationServiceImpl();
    }

    /**
     * 获取媒体对象管理器
     *
     * @return {@link MediaStreamService}
     */
    @Nullable
    public MediaStreamService getMediaStreamService() {
        return mImpl == null ? null : mImpl.getMediaStreamService();
    }

    /**
     * 获取消息通道
     *
     * @return {@link IMessageChannel}
     */
    @Nullable
    public IMessageChannel getMessageChannel() {
        return mImpl == null ? null : mImpl.getMessageChannel();
    }

    /**
     * 获取多媒体流服务
     *
     * @return {@link MultiMediaStreamService}
     */
    @Nullable
    public MultiMediaStreamService getMultiMediaStreamService() {
        return mImpl == null ? null : mImpl.getMultiMediaStreamService();
    }

    /**
     * 获取应用管理器
     *
     * @return {@link PodAppService}
     */
    @Nullable
    public PodAppService getPodAppService() {
        return mImpl == null ? null : mImpl.getPodAppService();
    }

    /**
     * 获取云手机管理器
     *
     * @return {@link PodControlService}
     */
    @Nullable
    public PodControlService getPodControlService() {
        return mImpl == null ? null : mImpl.getPodControlService();
    }

    /**
     * 获取传感器管理器
     *
     * @return {@link SensorService}
     */
    @Nullable
    public SensorService getSensorService() {
        return mImpl == null ? null : mImpl.getSensorService();
    }

    /**
     * 获取当前云机状态
     *
     * @return 当前云机状态
     */
    public int getStatus() {
        // Reports IDLE before the core loads instead of asking the core.
        return mImpl == null ? IDLE : mImpl.getStatus();
    }

    /**
     * 获取清晰度管理器
     *
     * @return {@link StreamProfileManager}
     */
    @Nullable
    public StreamProfileManager getStreamProfileManager() {
        // Same delegate as getClarityService; both names return the core's clarity service.
        return mImpl == null ? null : mImpl.getClarityService();
    }

    /**
     * 获取本地触摸事件管理器
     *
     * @return {@link TouchEventService}
     */
    @Nullable
    public TouchEventService getTouchEventService() {
        return mImpl == null ? null : mImpl.getTouchEventService();
    }

    /**
     * 获取用户服务
     *
     * @return {@link UserService}
     */
    @Nullable
    public UserService getUserService() {
        return mImpl == null ? null : mImpl.getUserService();
    }

    /**
     * 获取视频渲染模式管理器
     * @return {@link VideoRenderModeManager} 视频模式管理器
     */
    @Nullable
    public VideoRenderModeManager getVideoRenderModeManager() {
        return mImpl == null ? null : mImpl.getVideoRenderModeManager();
    }

    /**
     * 获取是否开启静音
     *
     * @return true 为开启静音, false 为关闭静音
     */
    public boolean isAudioMuted() {
        // The boolean queries short-circuit to false while mImpl is null. A not-loaded engine
        // therefore reads as unmuted, mic closed, not intercepting touch and not playing.
        return mImpl != null && mImpl.isAudioMuted();
    }

    /**
     * 是否开启麦克风
     *
     * @return true 为开启麦克风，否则为关闭
     */
    public boolean isEnableMic() {
        // Identical to isOpenMic; both read the core's isOpenMic.
        return mImpl != null && mImpl.isOpenMic();
    }

    /**
     * 获取当前是否拦截本地手势事件
     *
     * @return true 表示本地手势事件转发开启 , false 为不转发
     */
    public boolean isInterceptTouch() {
        return mImpl != null && mImpl.isInterceptTouch();
    }

    /**
     * 是否开启麦克风
     *
     * @return true 为开启麦克风，否则为关闭
     */
    public boolean isOpenMic() {
        return mImpl != null && mImpl.isOpenMic();
    }

    /**
     * 是否正在播放中
     *
     * @return true 为正在播放中，其他值否
     */
    public boolean isPlaying() {
        return mImpl != null && mImpl.isPlaying();
    }

    /**
     * 获取是否关闭视频接收
     *
     * @return true 为关闭视频接收, false 为开启视频接收
     */
    public boolean isVideoMuted() {
        return mImpl != null && mImpl.isVideoMuted();
    }

    /**
     * 启动APP应用
     *
     * @param appId 应用 AppId
     * @return 0 表示启动指定应用,其他表示错误码
     */
    public int launchApp(@NonNull String appId) {
        // Returns -1 when no core is loaded, the same convention as closeApp.
        return mImpl == null ? -1 : mImpl.launchApp(appId);
    }

}
