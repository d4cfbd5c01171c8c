package com.lanvinex.miracle.event;

/**
 * EventBus event. Carries the comma-separated ids of removed community members.
 */
public class LabelEvent {

    private final String ids;

    public LabelEvent(String ids) {
        this.ids = ids;
    }
}
