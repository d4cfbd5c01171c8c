package com.lanvinex.miracle.event;

/**
 * EventBus event. Carries the video playback state back to the list that opened the player:
 * count is the code of that list, enabled whether it was playing, time the position, text the
 * video path.
 */
public class DataEvent {

    private int count;
    private boolean enabled;
    private long time;
    private String text;

    public DataEvent() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
