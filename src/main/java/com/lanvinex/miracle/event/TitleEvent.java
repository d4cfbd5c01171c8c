package com.lanvinex.miracle.event;

/**
 * EventBus event. Carries the recorded video path and its cover image path.
 */
public class TitleEvent {

    private final String videoPath;
    private final String coverPath;

    public TitleEvent(String videoPath, String coverPath) {
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
