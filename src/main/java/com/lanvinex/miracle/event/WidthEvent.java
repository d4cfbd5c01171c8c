package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted on logout; the main screen finishes on it.
 */
public class WidthEvent {

    private final int code;

    public WidthEvent(int code) {
        this.code = code;
    }
}
