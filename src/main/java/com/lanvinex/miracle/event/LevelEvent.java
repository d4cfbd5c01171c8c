package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a push or chat message arrived; carries the message id (0 for
 * chat).
 */
public class LevelEvent {

    private final int msgId;

    public LevelEvent(int msgId) {
        this.msgId = msgId;
    }
}
