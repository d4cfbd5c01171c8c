package com.lanvinex.miracle.event;

/**
 * EventBus event. Carries the video playback state back to the list that opened the player, which
 * it names by its video code.
 */
public class DataEvent {

    private int videoCode;
    private boolean playing;
    private long position;
    private String videoPath;

    public DataEvent() {
    }

    public int getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
