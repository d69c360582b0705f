/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): a message from the cloud
 * game to the app.
 */
package com.haima.hmcp.beans;

public class Message {
    public String payload;
}
