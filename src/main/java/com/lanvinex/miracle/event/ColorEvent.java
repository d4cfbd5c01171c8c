package com.lanvinex.miracle.event;

/**
 * EventBus event. Changes the send state of a listed job: red is the position id, green the new
 * state.
 */
public class ColorEvent {

    private final int red;
    private final int green;

    public ColorEvent(int red, int green) {
        this.red = red;
        this.green = green;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }
}
