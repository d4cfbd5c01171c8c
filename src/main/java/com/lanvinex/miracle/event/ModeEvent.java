package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted by the QR scanner with the classify id that was scanned.
 */
public class ModeEvent {

    private int mode;

    public ModeEvent() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
