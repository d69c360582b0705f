/*
 * Stand-in for the Haima cloud-game SDK (com.haima.hmcp, not served): who plays.
 */
package com.haima.hmcp.beans;

public class UserInfo {
    public String userId;
    public String userToken;
    public int userType;
}
