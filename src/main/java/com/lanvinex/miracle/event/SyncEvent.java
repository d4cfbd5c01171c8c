package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted after a follow, black-list, publish or scan action, so that the lists
 * showing them reload.
 */
public class SyncEvent {
}
