/*
 * Its listeners must implement DataListener rather than DataUpdateListener. It adds no notify
 * method, only the shared INSTANCE returned by getInstance.
 */
package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.DataListener;

/**
 * Listeners told when a user's data changed.
 */
public class UserDataNotifier extends ListenerRegistry<DataListener> {

    private static final UserDataNotifier INSTANCE = new UserDataNotifier();

    public static UserDataNotifier getInstance() {
        return INSTANCE;
    }
}
