package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted with ResizeEvent when personal info was saved.
 */
public class CloseEvent {
}
