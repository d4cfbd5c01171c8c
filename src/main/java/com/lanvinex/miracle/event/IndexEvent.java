package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a second-hand item was liked; carries its nSecID.
 */
public class IndexEvent {

    private final int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
