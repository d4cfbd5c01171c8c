package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted with BadgeEvent when the checked users of a share list changed.
 */
public class ShareEvent {
}
