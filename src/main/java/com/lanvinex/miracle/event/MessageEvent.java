package com.lanvinex.miracle.event;

import com.lanvinex.miracle.model.MsgCommunity;

/**
 * EventBus event. Carries a community message, whether the user agreed to it (getRead), and its
 * list position (getUnreadCount).
 */
public class MessageEvent {

    private final MsgCommunity message;
    private final boolean read;
    private final int unreadCount;

    public MessageEvent(MsgCommunity message, boolean read, int unreadCount) {
        this.message = message;
        this.read = read;
        this.unreadCount = unreadCount;
    }

    public MsgCommunity getMessage() {
        return message;
    }

    public boolean getRead() {
        return read;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
