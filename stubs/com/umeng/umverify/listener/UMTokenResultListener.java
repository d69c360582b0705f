/*
 * Stand-in for UMVerify one-key login (com.umeng.umverify, not served): results of the env check
 * and of the auth page, each a JSON object {"code", "msg"[, "token"]} (see UMTokenRet).
 */
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
