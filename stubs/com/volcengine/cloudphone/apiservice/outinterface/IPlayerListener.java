/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the play session's events.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import java.util.Map;

public interface IPlayerListener {
    void onPlaySuccess(String roundId, int videoStreamProfileId);

    void onError(int code, String message);

    void onWarning(int code, String message);

    void onNetworkChanged(int type);

    void onNetworkQuality(int quality);

    void onServiceInit();

    /** The pod's services (camera and the rest) can be had from now on. */
    void onServiceInit(Map extras);

    void onPodExit(int reason, String message);
}
