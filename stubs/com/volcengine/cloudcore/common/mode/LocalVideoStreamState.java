/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the state of the local camera stream sent to the pod.
 */
package com.volcengine.cloudcore.common.mode;

public enum LocalVideoStreamState {
    STOPPED, CAPTURING, FAILED
}
