package com.lanvinex.miracle.event;

/**
 * EventBus event. Tells member editing screens to close.
 */
public class ViewEvent {
}
