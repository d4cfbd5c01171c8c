package com.lanvinex.miracle.event;

/**
 * EventBus event. Carries the recorded video path (title) and its cover image path (subtitle).
 */
public class TitleEvent {

    private final String title;
    private final String subtitle;

    public TitleEvent(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
