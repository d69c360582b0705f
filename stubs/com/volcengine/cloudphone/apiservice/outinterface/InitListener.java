/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the result of preparing the SDK.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

public interface InitListener {
    void initSuccess();

    void initFail(int errorCode, String errorMessage);
}
