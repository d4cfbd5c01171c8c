package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when an outstanding alumnus was upvoted: from is the list row, to the
 * new count, step the new upvote state, enabled whether the ranking list sent it.
 */
public class RangeEvent {

    private final int from;
    private final int to;
    private final int step;
    private final boolean enabled;

    public RangeEvent(int from, int to, int step, boolean enabled) {
        this.from = from;
        this.to = to;
        this.step = step;
        this.enabled = enabled;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public int getStep() {
        return step;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
