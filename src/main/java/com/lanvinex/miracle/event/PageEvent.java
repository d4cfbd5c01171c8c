package com.lanvinex.miracle.event;

import com.lanvinex.miracle.model.MsgCommunity;

/**
 * EventBus event. Posted when a community message changed; carries its list position and the new copy.
 */
public class PageEvent {

    private final int position;
    private final MsgCommunity message;

    public PageEvent(int position, MsgCommunity message) {
        this.position = position;
        this.message = message;
    }

    public int getPosition() {
        return position;
    }

    public MsgCommunity getMessage() {
        return message;
    }
}
