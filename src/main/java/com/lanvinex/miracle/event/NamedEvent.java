package com.lanvinex.miracle.event;

/**
 * EventBus event. Carries the comma-separated ids of removed community members.
 */
public class NamedEvent {

    private final String ids;

    public NamedEvent(String ids) {
        this.ids = ids;
    }

    public String getIds() {
        return ids;
    }
}
