/*
 * Immutable carrier of a topic id, a y value and a comment count, all fixed at construction;
 * subscribers read the topic id and the count.
 */
package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a discussion topic got comments.
 */
public class PointEvent {

    private final int topicId;
    private final int y;
    private final int commentCount;

    /**
     * Values are stored as given, with no range or sign checks.
     */
    public PointEvent(int topicId, int y, int commentCount) {
        this.topicId = topicId;
        this.y = y;
        this.commentCount = commentCount;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
