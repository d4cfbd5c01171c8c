package com.lanvinex.miracle.event;

import java.io.Serializable;

/**
 * EventBus event. Posted when a comment was added to a moment.
 */
public class ResultEvent {

    private final int newsId;
    private final Serializable comment;

    public ResultEvent(int newsId, Serializable comment) {
        this.newsId = newsId;
        this.comment = comment;
    }

    public int getNewsId() {
        return newsId;
    }

    public Serializable getComment() {
        return comment;
    }
}
