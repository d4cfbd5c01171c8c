package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a school was chosen: code is its agency id, message its name.
 */
public class NoticeEvent {

    private final int code;
    private final String message;

    public NoticeEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
