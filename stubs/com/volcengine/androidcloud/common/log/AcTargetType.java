/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the log targets, as bits of AcLog.setTargets.
 */
package com.volcengine.androidcloud.common.log;

public enum AcTargetType {
    LocalStorageTarget(1), LoggingTarget(2);

    private final int value;

    AcTargetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
