package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.LikeListener;

/**
 * Listeners told when a moment is liked elsewhere.
 */
public class GoodEventBus extends ListenerRegistry<LikeListener> {

    private static final GoodEventBus INSTANCE = new GoodEventBus();

    public static GoodEventBus getInstance() {
        return INSTANCE;
    }
}
