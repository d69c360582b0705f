package com.volcengine.androidcloud.common.model;

/**
 * 缩减后的TouchEvent
 */

public class BriefTouchEvent {
    public float x;
    public float y;

    public int actionPointerId;
    public int pointerId;
    public int action;

    @Override
    public String toString() {
        return "BriefTouchEvent{" +
                "x=" + x +
                ", y=" + y +
                ", actionPointerId=" + actionPointerId +
                ", pointerId=" + pointerId +
                ", action=" + action +
                '}';
    }

    /**
     * Leaves every field zero until set() is called.
     */
    public BriefTouchEvent() {
    }

    /**
     * Overwrites every field in place, so one instance can be reused from event to event without
     * allocating. Anyone still holding it sees the new values.
     */
    public void set(float x, float y, int actionPointerId, int pointerId, int action) {
        this.x = x;
        this.y = y;
        this.actionPointerId = actionPointerId;
        this.pointerId = pointerId;
        this.action = action;
    }

    public BriefTouchEvent(float x, float y, int actionPointerId, int pointerId, int action) {
        this.x = x;
        this.y = y;
        this.actionPointerId = actionPointerId;
        this.pointerId = pointerId;
        this.action = action;
    }
}
