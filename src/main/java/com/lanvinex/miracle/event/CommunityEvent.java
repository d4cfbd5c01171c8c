package com.lanvinex.miracle.event;

import com.lanvinex.miracle.model.Community;

/**
 * EventBus event. Posted when a community changed; carries the changed copy.
 */
public class CommunityEvent {

    private final Community community;

    public CommunityEvent(Community community) {
        this.community = community;
    }

    public Community getCommunity() {
        return community;
    }
}
