package com.volcengine.androidcloud.common.model;

import androidx.annotation.NonNull;

import com.volcengine.androidcloud.common.pod.Rotation;

/**
 * 旋转
 */

public class RotationState {

    public final int rotation;
    @NonNull
    public final Rotation mode;

    /**
     * The fields are final, but the constructor does not enforce that mode is non-null.
     */
    public RotationState(int rotation, @NonNull Rotation mode) {
        this.rotation = rotation;
        this.mode = mode;
    }
}
