package com.lanvinex.miracle.event;

import java.io.Serializable;

/**
 * EventBus event. Posted when a second-hand item got a comment: tag is its nSecID, data the
 * ShopComment.
 */
public class TaggedEvent {

    private final int tag;
    private final Serializable data;

    public TaggedEvent(int tag, Serializable data) {
        this.tag = tag;
        this.data = data;
    }

    public int getTag() {
        return tag;
    }

    public Serializable getData() {
        return data;
    }
}
