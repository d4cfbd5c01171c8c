package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.DataChangeListener;

/**
 * Listeners told when the moment list must be loaded again.
 */
public class FeedRefreshBus extends ListenerRegistry<DataChangeListener> {

    private static final FeedRefreshBus INSTANCE = new FeedRefreshBus();

    public static FeedRefreshBus getInstance() {
        return INSTANCE;
    }
}
