/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the orientation mode of the pod's screen.
 */
package com.volcengine.androidcloud.common.pod;

public enum Rotation {
    PORTRAIT, LANDSCAPE
}
