package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted with LogoutEvent after activity members were added.
 */
public class ExpandEvent {
}
