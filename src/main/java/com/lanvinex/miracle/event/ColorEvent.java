package com.lanvinex.miracle.event;

/**
 * EventBus event. Changes the send state of a listed job.
 */
public class ColorEvent {

    private final int positionId;
    private final int state;

    public ColorEvent(int positionId, int state) {
        this.positionId = positionId;
        this.state = state;
    }

    public int getPositionId() {
        return positionId;
    }

    public int getState() {
        return state;
    }
}
