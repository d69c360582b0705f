/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): sends a local camera to the pod. The
 * stand-in captures no frames: a stream starts when the app holds the CAMERA permission and the
 * device has a camera facing the asked way, and its listener is told the state. The pod's side
 * (an app on the cloud phone opening or closing the camera) is requestFromPod / releaseFromPod.
 */
package com.volcengine.cloudphone.apiservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudphone.apiservice.outinterface.CameraManagerListener;
import com.volcengine.cloudphone.apiservice.outinterface.RemoteCameraRequestListener;

public class CameraManager {
    public static final int ERROR_NO_PERMISSION = -2;
    public static final int ERROR_NO_CAMERA = -3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private CameraManagerListener listener;
    private RemoteCameraRequestListener remoteListener;
    private CameraId streaming;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setCameraManagerListener(CameraManagerListener listener) {
        this.listener = listener;
    }

    public void setRemoteRequestListener(RemoteCameraRequestListener listener) {
        this.remoteListener = listener;
    }

    /** 0 when the stream starts, else ERROR_NO_PERMISSION or ERROR_NO_CAMERA. */
    public int startVideoStream(CameraId cameraId) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            report(LocalVideoStreamState.FAILED, LocalVideoStreamError.DEVICE_NO_PERMISSION);
            return ERROR_NO_PERMISSION;
        }
        if (!hasCamera(cameraId)) {
            report(LocalVideoStreamState.FAILED, LocalVideoStreamError.DEVICE_NOT_FOUND);
            return ERROR_NO_CAMERA;
        }
        streaming = cameraId;
        report(LocalVideoStreamState.CAPTURING, LocalVideoStreamError.OK);
        main.post(() -> {
            if (listener != null && streaming == cameraId) {
                listener.onFirstCapture();
            }
        });
        return 0;
    }

    public void stopVideoStream() {
        if (streaming != null) {
            streaming = null;
            report(LocalVideoStreamState.STOPPED, LocalVideoStreamError.OK);
        }
    }

    /** The pod's side: an app on the cloud phone opens its camera. */
    public void requestFromPod(CameraId cameraId) {
        main.post(() -> {
            if (remoteListener != null) {
                remoteListener.onVideoStreamStartRequested(cameraId);
            }
        });
    }

    /** The pod's side: the app on the cloud phone closes its camera. */
    public void releaseFromPod() {
        main.post(() -> {
            if (remoteListener != null) {
                remoteListener.onVideoStreamStopRequested();
            }
        });
    }

    private void report(LocalVideoStreamState state, LocalVideoStreamError error) {
        main.post(() -> {
            if (listener != null) {
                listener.onLocalVideoStateChanged(state, error);
            }
        });
    }

    private boolean hasCamera(CameraId cameraId) {
        android.hardware.camera2.CameraManager cameras = context.getSystemService(android.hardware.camera2.CameraManager.class);
        if (cameras == null) {
            return false;
        }
        int facing = cameraId == CameraId.FRONT ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : cameras.getCameraIdList()) {
                Integer lens = cameras.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lens == null || lens == facing) {
                    return true;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            return false;
        }
        return false;
    }
}
