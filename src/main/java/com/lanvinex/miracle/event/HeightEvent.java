package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a moment was deleted. ShopDetailHeadFragment compares the id with
 * its second-hand item id.
 */
public class HeightEvent {

    private final int newsId;

    public HeightEvent(int newsId) {
        this.newsId = newsId;
    }

    public int getNewsId() {
        return newsId;
    }
}
