package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted with ExpandEvent when an activity member list was changed.
 */
public class LogoutEvent {
}
