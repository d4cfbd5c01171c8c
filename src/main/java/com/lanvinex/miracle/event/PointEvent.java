package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a discussion topic got comments: x is the topic id, z the comment
 * count.
 */
public class PointEvent {

    private final int x;
    private final int y;
    private final int z;

    public PointEvent(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
