package com.lanvinex.miracle.event;

import java.io.Serializable;

/**
 * EventBus event. Posted when a user was followed or unfollowed. code is the source screen,
 * payload the changed User, flags the list position.
 */
public class PayloadEvent {

    private final int code;
    private final Serializable payload;
    private final int flags;

    public PayloadEvent(Serializable payload) {
        this.code = 0;
        this.payload = payload;
        this.flags = 0;
    }

    public PayloadEvent(int code, Serializable payload, int flags) {
        this.code = code;
        this.payload = payload;
        this.flags = flags;
    }

    public int getCode() {
        return code;
    }

    public Serializable getPayload() {
        return payload;
    }

    public int getFlags() {
        return flags;
    }
}
