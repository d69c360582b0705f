/*
 * Stand-in for the device-fingerprint SDK (net.security.device, not served): told when init ends,
 * with 10000 for success.
 */
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
