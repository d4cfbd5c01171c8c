package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when the checked users of a picker changed.
 */
public class DismissEvent {
}
