package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.SendStateListener;

/**
 * Listeners told when a user or a moment changed: notifyChange passes the id and a value.
 */
public class UserEventBus extends ListenerRegistry<SendStateListener> {

    private static final UserEventBus INSTANCE = new UserEventBus();

    public static UserEventBus getInstance() {
        return INSTANCE;
    }

    public void notifyChange(int id, int value) {
        for (SendStateListener listener : listeners) {
            listener.onDataChange(id, value, null);
        }
    }
}
