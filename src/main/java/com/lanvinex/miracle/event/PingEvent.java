package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a message row was shown or read, so that unread badges are counted
 * again.
 */
public class PingEvent {
}
