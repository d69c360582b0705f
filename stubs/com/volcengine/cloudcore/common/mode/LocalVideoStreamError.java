/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): why the local camera stream is in its state.
 */
package com.volcengine.cloudcore.common.mode;

public enum LocalVideoStreamError {
    OK, DEVICE_NO_PERMISSION, DEVICE_NOT_FOUND
}
