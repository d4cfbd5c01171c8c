package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a moment (by news id) or an activity was liked.
 */
public class PositionEvent {

    private final int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
