/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the network state. The
 * stand-in reports no network change.
 */
package com.haima.hmcp.enums;

public enum NetWorkState {
}
