package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a vote, punch card or comment changed a moment; carries its news
 * id.
 */
public class CountEvent {

    private final int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
