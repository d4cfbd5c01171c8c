package com.lanvinex.miracle.event;

import java.io.Serializable;

/**
 * EventBus event. Posted when a second-hand item got a comment (a ShopComment).
 */
public class TaggedEvent {

    private final int secID;
    private final Serializable comment;

    public TaggedEvent(int secID, Serializable comment) {
        this.secID = secID;
        this.comment = comment;
    }

    public int getSecID() {
        return secID;
    }

    public Serializable getComment() {
        return comment;
    }
}
