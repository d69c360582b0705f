/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the kind of a play error.
 */
package com.haima.hmcp.enums;

public enum ErrorType {
    PLAY_ERROR
}
