package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a second-hand item was liked.
 */
public class IndexEvent {

    private final int secID;

    public IndexEvent(int secID) {
        this.secID = secID;
    }

    public int getSecID() {
        return secID;
    }
}
