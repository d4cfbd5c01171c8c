package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when the app exits.
 */
public class ScrollPositionEvent {

    private final int position;

    public ScrollPositionEvent(int position) {
        this.position = position;
    }
}
