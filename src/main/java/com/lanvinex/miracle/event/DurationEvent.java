package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a vote project changed; carries its project id.
 */
public class DurationEvent {

    private final int duration;

    public DurationEvent(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
