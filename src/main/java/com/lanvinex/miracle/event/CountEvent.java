package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a vote, punch card or comment changed a moment.
 */
public class CountEvent {

    private final int newsId;

    public CountEvent(int newsId) {
        this.newsId = newsId;
    }

    public int getNewsId() {
        return newsId;
    }
}
