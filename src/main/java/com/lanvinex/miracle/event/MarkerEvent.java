package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted after a comment on a discussion topic was sent.
 */
public class MarkerEvent {
}
