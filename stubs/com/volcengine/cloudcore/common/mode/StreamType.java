/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the kinds of stream a pod sends.
 */
package com.volcengine.cloudcore.common.mode;

public enum StreamType {
    AUDIO, VIDEO
}
