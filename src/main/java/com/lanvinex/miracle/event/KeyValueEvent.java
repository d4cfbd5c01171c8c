package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when the classify list was edited; value holds the new names.
 */
public class KeyValueEvent {

    private final int key;
    private final Object value;

    public KeyValueEvent(int key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
