/*
 * Immutable carrier of one upvote result: the alumnus's list position, the new upvote count and
 * status, and whether the upvote was posted from the ranking list.
 */
package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when an outstanding alumnus was upvoted.
 */
public class RangeEvent {

    private final int position;
    private final int upperCount;
    private final int upperStatus;
    private final boolean fromRanking;

    /**
     * No validation happens here, so a position of -1 or a negative count is stored and handed on
     * exactly as passed.
     */
    public RangeEvent(int position, int upperCount, int upperStatus, boolean fromRanking) {
        this.position = position;
        this.upperCount = upperCount;
        this.upperStatus = upperStatus;
        this.fromRanking = fromRanking;
    }

    public int getPosition() {
        return position;
    }

    public int getUpperCount() {
        return upperCount;
    }

    public int getUpperStatus() {
        return upperStatus;
    }

    public boolean isFromRanking() {
        return fromRanking;
    }
}
