package com.lanvinex.miracle.event;

/**
 * EventBus event. Carries the id of an activity whose like state changed.
 */
public class OffsetEvent {

    private final int offset;

    public OffsetEvent(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
