/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): told when the cloud core is loaded and ready.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

public interface ICloudCoreManagerStatusListener {
    void onInitialed();

    void onPrepared();
}
