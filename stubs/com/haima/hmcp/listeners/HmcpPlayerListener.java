/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): what the play view reports.
 * The activity that holds an HmcpVideoView implements it. Status changes come as JSON
 * {"status": code, "data": ...} (see StatusCallbackUtil).
 */
package com.haima.hmcp.listeners;

import com.haima.hmcp.beans.Message;
import com.haima.hmcp.enums.CloudPlayerKeyboardStatus;
import com.haima.hmcp.enums.ErrorType;
import com.haima.hmcp.enums.NetWorkState;

public interface HmcpPlayerListener {
    void HmcpPlayerStatusCallback(String statusJson);

    void onPermissionNotGranted(String permission);

    void onSceneChanged(String scene);

    void onSuccess();

    void onError(ErrorType errorType, String message);

    void onPlayerError(String errorCode, String errorMessage);

    void onExitQueue();

    void onNetworkChanged(NetWorkState state);

    void onInputMessage(String message);

    void onInputDevice(int device, int operationType);

    void onCloudDeviceStatus(String status);

    void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status);

    void onMessage(Message message);

    void onInterceptIntent(String intentData);

    void onPlayStatus(int status, long value, String data);
}
