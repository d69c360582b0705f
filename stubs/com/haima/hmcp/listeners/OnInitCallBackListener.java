/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the result of
 * HmcpManager.init. fail gets a JSON object with errorCode and errorMessage.
 */
package com.haima.hmcp.listeners;

public interface OnInitCallBackListener {
    void success();

    void fail(String error);
}
