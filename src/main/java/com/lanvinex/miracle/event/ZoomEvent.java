package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted with ExitEvent when a group membership changed.
 */
public class ZoomEvent {
}
