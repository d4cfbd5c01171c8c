package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted with ExitEvent after an activity was edited.
 */
public class WakeEvent {
}
