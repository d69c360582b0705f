/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the remote stream's statistics. The stand-in streams
 * no video, so it reports none.
 */
package com.volcengine.androidcloud.common.model;

public class StreamStats {
}
