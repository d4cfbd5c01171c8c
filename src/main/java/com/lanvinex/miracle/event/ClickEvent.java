package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a post card screen closes.
 */
public class ClickEvent {
}
