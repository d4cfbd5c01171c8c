package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a moment was deleted; carries its news id (or the second-hand item
 * id).
 */
public class HeightEvent {

    private final int height;

    public HeightEvent(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
