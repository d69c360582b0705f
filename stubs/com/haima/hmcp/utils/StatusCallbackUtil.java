/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the keys of the JSON that
 * HmcpPlayerListener.HmcpPlayerStatusCallback receives.
 */
package com.haima.hmcp.utils;

public class StatusCallbackUtil {
    public static final String STATUS = "status";
    public static final String DATA = "data";
}
