package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a coupon code was verified; the add-coupon page submits on it.
 */
public class ScrollEvent {
}
