/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the cloud keyboard's state.
 * The stand-in has no cloud keyboard, so it reports none.
 */
package com.haima.hmcp.enums;

public enum CloudPlayerKeyboardStatus {
}
