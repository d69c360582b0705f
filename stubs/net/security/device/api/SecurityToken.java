/*
 * Stand-in for the device-fingerprint SDK (net.security.device, not served): a device token and
 * its result code (10000 for success).
 */
package net.security.device.api;

public class SecurityToken {
    public final int code;
    public final String token;

    SecurityToken(int code, String token) {
        this.code = code;
        this.token = token;
    }
}
