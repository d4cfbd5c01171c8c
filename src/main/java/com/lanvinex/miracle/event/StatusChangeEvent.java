package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when the state of a second-hand item changed; id is its nSecID, status
 * the new state.
 */
public class StatusChangeEvent {

    private final int id;
    private final int status;

    public StatusChangeEvent(int id, int status) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    /** The same id as getId. */
    public int getSecID() {
        return id;
    }
}
