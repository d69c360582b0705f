/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the kind of a message sent to the cloud game.
 */
package com.haima.hmcp.enums;

public enum MessageType {
    PAY_TYPE
}
