/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): where a log setting comes from.
 */
package com.volcengine.androidcloud.common.log;

public enum AcLogConfigSource {
    CompileConfig
}
