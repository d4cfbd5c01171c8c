package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a friend group was created or changed.
 */
public class SelectionEvent {

    private final int groupId;

    public SelectionEvent(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }
}
