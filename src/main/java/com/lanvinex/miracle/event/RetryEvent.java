package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted on every edit of the search text.
 */
public class RetryEvent {
}
