package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when personal info was saved or a coupon was verified.
 */
public class ResizeEvent {
}
