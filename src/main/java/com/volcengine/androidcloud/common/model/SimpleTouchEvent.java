package com.volcengine.androidcloud.common.model;

/**
 * 简单的分装touch事件,去除 pointerCount actionIndex 字段
 */

public class SimpleTouchEvent {
    public float x;
    public float y;
    public int pointerId;
    public int action;

    @Override
    public String toString() {
        return "SimpleTouchEvent{" +
                "x=" + x +
                ", y=" + y +
                ", pointerId=" + pointerId +
                ", action=" + action +
                '}';
    }

    public SimpleTouchEvent() {
    }

    /**
     * Overwrites all four fields in place, so one instance can be reused across events. Unlike
     * BriefTouchEvent, it has no actionPointerId.
     */
    public void set(float x, float y, int pointerId, int action) {
        this.x = x;
        this.y = y;
        this.pointerId = pointerId;
        this.action = action;
    }

    public SimpleTouchEvent(float x, float y, int pointerId, int action) {
        this.x = x;
        this.y = y;
        this.pointerId = pointerId;
        this.action = action;
    }
}
