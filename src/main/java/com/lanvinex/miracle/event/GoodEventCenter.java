package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.DataChangeListener;

/**
 * Listeners told when a job is liked elsewhere.
 */
public class GoodEventCenter extends ListenerRegistry<DataChangeListener> {

    private static final GoodEventCenter INSTANCE = new GoodEventCenter();

    public static GoodEventCenter getInstance() {
        return INSTANCE;
    }
}
