package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.DataUpdateListener;

/**
 * Listeners told when a user or other data changed.
 */
public class DataUpdateNotifier extends ListenerRegistry<DataUpdateListener> {

    private static final DataUpdateNotifier INSTANCE = new DataUpdateNotifier();

    public static DataUpdateNotifier getInstance() {
        return INSTANCE;
    }
}
