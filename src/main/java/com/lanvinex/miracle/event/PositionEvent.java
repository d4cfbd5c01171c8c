package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a moment (by news id) or an activity was liked.
 */
public class PositionEvent {

    private final int id;

    public PositionEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
