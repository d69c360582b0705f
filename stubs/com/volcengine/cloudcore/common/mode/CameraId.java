/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): which local camera the pod asks for.
 */
package com.volcengine.cloudcore.common.mode;

public enum CameraId {
    FRONT, BACK
}
