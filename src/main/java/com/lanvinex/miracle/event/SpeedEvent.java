package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted by the post card preview: 0, 1 or 2 tells which step ended.
 */
public class SpeedEvent {

    private final int speed;

    public SpeedEvent(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }
}
