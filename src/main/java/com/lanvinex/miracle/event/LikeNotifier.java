package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.LikeListener;

/**
 * Listeners told when an activity is liked elsewhere.
 */
public class LikeNotifier extends ListenerRegistry<LikeListener> {

    private static final LikeNotifier INSTANCE = new LikeNotifier();

    public static LikeNotifier getInstance() {
        return INSTANCE;
    }
}
