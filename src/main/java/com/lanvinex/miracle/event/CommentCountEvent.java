package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a second-hand item got a comment; id is its nSecID, type the kind
 * of change.
 */
public class CommentCountEvent {

    private final int id;
    private final int type;

    public CommentCountEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    /** The same id as getId. */
    public int getSecID() {
        return id;
    }
}
