/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the cloud core that VePhoneEngine
 * loads by name. There is no pod and no video: play checks the config and, on the main thread,
 * puts a black screen into the container and reports the session as the listeners expect
 * (onPlaySuccess, onServiceInit, stream started, connected, first video and audio frame). The
 * pod is taken back (onPodExit) after the config's autoRecycleTime seconds. Controls change the
 * session's state and answer 0, or -1 when no session plays.
 */
package com.volcengine.common.innerapi;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.common.SDKContext;
import com.volcengine.phone.PhonePlayConfig;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudManager {
    private static final int STATUS_IDLE = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_PAUSED = 3;
    private static final int ERROR_BAD_CONFIG = 10001;
    private static final int EXIT_RECYCLED = 1;
    private static final int STREAM_CONNECTED = 2;
    private static final int MAX_VOLUME = 15;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable recycle = this::recyclePod;
    private final Set<String> sensors = new HashSet<>();
    private final Set<StreamType> pausedStreams = EnumSet.noneOf(StreamType.class);
    private final Set<String> runningApps = new HashSet<>();
    private int status = STATUS_IDLE;
    private PhonePlayConfig config;
    private IPlayerListener playerListener;
    private IStreamListener streamListener;
    private View screen;
    private CameraManager cameraManager;
    private String roundId;
    private String token;
    private boolean mic;
    private boolean vibrator;
    private boolean location;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean interceptTouch = true;
    private int rotation;
    private int volume = MAX_VOLUME / 2;

    public void play(PhonePlayConfig cloudConfig, IPlayerListener listener, Map<String, String> extras) {
        String missing = missingField(cloudConfig);
        if (missing != null) {
            main.post(() -> listener.onError(ERROR_BAD_CONFIG, missing + " is empty"));
            return;
        }
        stop(false);
        config = cloudConfig;
        playerListener = listener;
        streamListener = cloudConfig.streamListener;
        token = cloudConfig.token;
        roundId = UUID.randomUUID().toString();
        status = STATUS_PLAYING;
        enableSensor("gravity", cloudConfig.gravitySensor);
        enableSensor("gyroscope", cloudConfig.gyroscopeSensor);
        enableSensor("magnetic", cloudConfig.magneticSensor);
        enableSensor("orientation", cloudConfig.orientationSensor);
        vibrator = cloudConfig.vibrator;
        location = cloudConfig.locationService;
        cameraManager = new CameraManager(SDKContext.getContext());
        String session = roundId;
        main.post(() -> {
            if (!session.equals(roundId)) {
                return;
            }
            screen = new View(cloudConfig.container.getContext());
            screen.setBackgroundColor(Color.BLACK);
            cloudConfig.container.addView(screen, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onPlaySuccess(session, cloudConfig.videoStreamProfileId);
            Map<String, Object> services = new HashMap<>();
            services.put("podId", cloudConfig.podId);
            services.put("productId", cloudConfig.productId);
            listener.onServiceInit(services);
            if (streamListener != null) {
                streamListener.onStreamStarted();
                streamListener.onStreamConnectionStateChanged(STREAM_CONNECTED);
                streamListener.onFirstRemoteVideoFrame(cloudConfig.podId);
                streamListener.onFirstAudioFrame(cloudConfig.podId);
            }
        });
        if (cloudConfig.autoRecycleTime > 0) {
            main.postDelayed(recycle, cloudConfig.autoRecycleTime * 1000L);
        }
    }

    public void stop(boolean exit) {
        main.removeCallbacks(recycle);
        if (cameraManager != null) {
            cameraManager.stopVideoStream();
        }
        View shown = screen;
        if (shown != null) {
            // stop may come from any thread; the screen is a view, taken down on the main thread
            Runnable takeDown = () -> {
                if (shown.getParent() instanceof ViewGroup) {
                    ((ViewGroup) shown.getParent()).removeView(shown);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                takeDown.run();
            } else {
                main.post(takeDown);
            }
        }
        screen = null;
        roundId = null;
        runningApps.clear();
        pausedStreams.clear();
        status = STATUS_IDLE;
    }

    public int pause() {
        if (status != STATUS_PLAYING) {
            return -1;
        }
        status = STATUS_PAUSED;
        main.post(() -> {
            if (streamListener != null) {
                streamListener.onStreamPaused();
            }
        });
        return 0;
    }

    public int resumePlay() {
        if (status != STATUS_PAUSED) {
            return -1;
        }
        status = STATUS_PLAYING;
        main.post(() -> {
            if (streamListener != null) {
                streamListener.onStreamResumed();
            }
        });
        return 0;
    }

    public int pauseStream(StreamType type) {
        return status == STATUS_IDLE || !pausedStreams.add(type) ? -1 : 0;
    }

    public int resumeStream(StreamType type) {
        return status == STATUS_IDLE || !pausedStreams.remove(type) ? -1 : 0;
    }

    public void resetToken(String appId, String indexCode, String newToken) {
        if (status != STATUS_IDLE && !TextUtils.isEmpty(newToken)) {
            token = newToken;
        }
    }

    public void rotate(int degree) {
        rotation = ((degree % 360) + 360) % 360;
    }

    /**
     * No key goes anywhere: the answer is 0 only while a session plays (not while paused) and the
     * key code is positive, whereas the Volcengine SDK passes the key on to the cloud phone.
     */
    public int sendKeyEvent(int keyCode) {
        return status == STATUS_PLAYING && keyCode > 0 ? 0 : -1;
    }

    public int sendKeyEvent(int keyCode, int action) {
        return action >= 0 ? sendKeyEvent(keyCode) : -1;
    }

    /**
     * Only records the id so that a later closeApp can answer 0 for it, and stop empties that set;
     * no app is started on a pod, as the Volcengine SDK would do.
     */
    public int launchApp(String appId) {
        if (status == STATUS_IDLE || TextUtils.isEmpty(appId)) {
            return -1;
        }
        runningApps.add(appId);
        return 0;
    }

    public int closeApp(String appId) {
        return status != STATUS_IDLE && runningApps.remove(appId) ? 0 : -1;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouch = intercept;
    }

    public boolean isInterceptTouch() {
        return interceptTouch;
    }

    public void enableAccelSensor(boolean enable) {
        enableSensor("accel", enable);
    }

    public void enableGravitySensor(boolean enable) {
        enableSensor("gravity", enable);
    }

    public void enableGyroscopeSensor(boolean enable) {
        enableSensor("gyroscope", enable);
    }

    public void enableMagneticSensor(boolean enable) {
        enableSensor("magnetic", enable);
    }

    public void enableOrientationSensor(boolean enable) {
        enableSensor("orientation", enable);
    }

    public void enableLocationService(boolean enable) {
        location = enable;
    }

    public void enableVibrator(boolean enable) {
        vibrator = enable;
    }

    public void enableMic(boolean enable) {
        mic = enable;
    }

    public void turnOnMic() {
        mic = true;
    }

    public void turnOffMic() {
        mic = false;
    }

    public boolean isOpenMic() {
        return mic;
    }

    public void muteAudio(boolean mute) {
        audioMuted = mute;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void muteVideo(boolean mute) {
        videoMuted = mute;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    /**
     * The volume lives only in this field, clamped to 0..15 and starting at 7 (15 / 2), so nothing
     * on a pod gets louder or quieter, unlike with the Volcengine SDK.
     */
    public void volumeUp() {
        volume = Math.min(MAX_VOLUME, volume + 1);
    }

    public void volumeDown() {
        volume = Math.max(0, volume - 1);
    }

    public boolean isPlaying() {
        return status == STATUS_PLAYING;
    }

    public int getStatus() {
        return status;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public String getDebugData() {
        return "status=" + status + " pod=" + (config == null ? "" : config.podId) + " round=" + roundId
                + " token=" + (token != null) + " sensors=" + sensors + " mic=" + mic
                + " vibrator=" + vibrator + " location=" + location + " volume=" + volume
                + " rotation=" + rotation + " paused=" + pausedStreams + " apps=" + runningApps;
    }

    // The stand-in's pod offers none of these services.

    public AppGroundSwitchManager getAppGroundSwitchManager() {
        return null;
    }

    public AudioService getAudioService() {
        return null;
    }

    public StreamProfileManager getClarityService() {
        return null;
    }

    public IClipBoardServiceManager getClipBoardServiceManager() {
        return null;
    }

    public ICommonDataChannel getCommonDataChannel() {
        return null;
    }

    public FileExchange getFileExchange() {
        return null;
    }

    public GamePadService getGamePadService() {
        return null;
    }

    public LocalInputManager getInputMethodManager() {
        return null;
    }

    public LocationService getLocationServiceImpl() {
        return null;
    }

    public MediaStreamService getMediaStreamService() {
        return null;
    }

    public IMessageChannel getMessageChannel() {
        return null;
    }

    public MultiMediaStreamService getMultiMediaStreamService() {
        return null;
    }

    public PodAppService getPodAppService() {
        return null;
    }

    public PodControlService getPodControlService() {
        return null;
    }

    public SensorService getSensorService() {
        return null;
    }

    public TouchEventService getTouchEventService() {
        return null;
    }

    public UserService getUserService() {
        return null;
    }

    public VideoRenderModeManager getVideoRenderModeManager() {
        return null;
    }

    private void enableSensor(String sensor, boolean enable) {
        if (enable) {
            sensors.add(sensor);
        } else {
            sensors.remove(sensor);
        }
    }

    private void recyclePod() {
        IPlayerListener listener = playerListener;
        stop(true);
        if (listener != null) {
            listener.onPodExit(EXIT_RECYCLED, "the pod was recycled after its autoRecycleTime");
        }
    }

    private static String missingField(PhonePlayConfig c) {
        if (c.container == null) {
            return "container";
        }
        String[][] fields = {{"userId", c.userId}, {"ak", c.ak}, {"sk", c.sk}, {"token", c.token},
                {"podId", c.podId}, {"productId", c.productId}};
        for (String[] field : fields) {
            if (TextUtils.isEmpty(field[1])) {
                return field[0];
            }
        }
        return null;
    }
}
