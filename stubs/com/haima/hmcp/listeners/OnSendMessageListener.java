/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the result of
 * HmcpVideoView.sendMessage.
 */
package com.haima.hmcp.listeners;

public interface OnSendMessageListener {
    void result(boolean success, String response);
}
