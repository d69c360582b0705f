/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the remote stream's events.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.androidcloud.common.model.RotationState;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.StreamType;

public interface IStreamListener {
    void onStreamStarted();

    void onStreamReady(int streamId, StreamType type);

    void onStreamConnectionStateChanged(int state);

    void onFirstRemoteVideoFrame(String streamId);

    void onFirstAudioFrame(String streamId);

    void onStreamStats(StreamStats stats);

    void onLocalStreamStats(LocalStreamStats stats);

    void onDetectDelay(long delayMs);

    void onStreamPaused();

    void onStreamResumed();

    void onRotation(RotationState state);
}
