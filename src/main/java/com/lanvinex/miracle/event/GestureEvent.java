package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted after a user was removed from the black list.
 */
public class GestureEvent {
}
