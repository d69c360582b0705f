/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): the orientation a game is played in.
 */
package com.haima.hmcp.enums;

public enum ScreenOrientation {
    LANDSCAPE, PORTRAIT
}
