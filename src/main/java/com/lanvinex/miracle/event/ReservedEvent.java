package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when the interest recommendation page is left after saving.
 */
public class ReservedEvent {
}
