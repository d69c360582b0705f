/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): names inside the SDK.
 */
package com.volcengine.common.contant;

public class CommonConstants {
    /** The class that the plugin service loads as the cloud core (CloudManager). */
    public static final String CloudManagerImpl = "com.volcengine.common.innerapi.CloudManager";
}
