package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.DataChangeListener;

/**
 * Listeners told that data of the given type changed (2 after a post card was sent).
 */
public class EventCenter extends ListenerRegistry<DataChangeListener> {

    private static final EventCenter INSTANCE = new EventCenter();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void notifyChange(int type) {
        for (DataChangeListener listener : listeners) {
            listener.onDataChange(type, 0, null);
        }
    }
}
