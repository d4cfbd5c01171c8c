package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when the checked users of a share list changed.
 */
public class BadgeEvent {
}
