package com.lanvinex.miracle.event;

import java.io.Serializable;

/**
 * EventBus event. Posted when a comment was added to a moment: status is the news id, result the
 * Comment.
 */
public class ResultEvent {

    private final int status;
    private final Serializable result;

    public ResultEvent(int status, Serializable result) {
        this.status = status;
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public Serializable getResult() {
        return result;
    }
}
