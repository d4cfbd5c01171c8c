package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a second-hand item was published, changed or deleted (100 = done).
 */
public class ProgressEvent {

    private final int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
