package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.LikeListener;

/**
 * Listeners told when the unread message counts change.
 */
public class NotificationCenter extends ListenerRegistry<LikeListener> {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }
}
