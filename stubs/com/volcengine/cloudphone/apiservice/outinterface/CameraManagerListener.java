/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the state of the local camera stream sent to the pod.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;

public interface CameraManagerListener {
    void onLocalVideoStateChanged(LocalVideoStreamState state, LocalVideoStreamError error);

    void onFirstCapture();
}
