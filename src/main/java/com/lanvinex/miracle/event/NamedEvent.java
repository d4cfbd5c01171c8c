package com.lanvinex.miracle.event;

/**
 * EventBus event. Carries the comma-separated ids of removed community members.
 */
public class NamedEvent {

    private final String name;

    public NamedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
