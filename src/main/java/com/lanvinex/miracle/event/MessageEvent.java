package com.lanvinex.miracle.event;

import com.lanvinex.miracle.model.MsgCommunity;

/**
 * EventBus event. Carries a community message, whether the user agreed to it, and its list
 * position.
 */
public class MessageEvent {

    private final MsgCommunity message;
    private final boolean agreed;
    private final int position;

    public MessageEvent(MsgCommunity message, boolean agreed, int position) {
        this.message = message;
        this.agreed = agreed;
        this.position = position;
    }

    public MsgCommunity getMessage() {
        return message;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public int getPosition() {
        return position;
    }
}
