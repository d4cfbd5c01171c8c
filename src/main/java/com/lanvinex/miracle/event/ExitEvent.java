package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a group membership changed or an activity was edited.
 */
public class ExitEvent {
}
