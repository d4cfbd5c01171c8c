package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when the checked users of a list changed.
 */
public class TotalEvent {
}
