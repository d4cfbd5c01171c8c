package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted by the QR scanner with the classify id that was scanned.
 */
public class ModeEvent {

    private int classifyId;

    public ModeEvent() {
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }
}
