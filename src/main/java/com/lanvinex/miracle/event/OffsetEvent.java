package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when the like state of an activity changed.
 */
public class OffsetEvent {

    private final int activityId;

    public OffsetEvent(int activityId) {
        this.activityId = activityId;
    }

    public int getActivityId() {
        return activityId;
    }
}
