package com.lanvinex.miracle.event;

import com.lanvinex.miracle.model.MsgCommunity;

/**
 * EventBus event. Posted when a community message changed: page is its list index, message the
 * new copy.
 */
public class PageEvent {

    private final int page;
    private final MsgCommunity message;

    public PageEvent(int page, MsgCommunity message) {
        this.page = page;
        this.message = message;
    }

    public int getPage() {
        return page;
    }

    public MsgCommunity getMessage() {
        return message;
    }
}
