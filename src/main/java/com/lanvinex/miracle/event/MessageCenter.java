/*
 * A singleton registry: screens register DataChangeListeners, and notifyChange calls each one with
 * the given type and a fixed 0 and null.
 */
package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.DataChangeListener;

/**
 * Listeners told that the messages of the given type changed.
 */
public class MessageCenter extends ListenerRegistry<DataChangeListener> {

    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void notifyChange(int type) {
        // Loops over a copy-on-write snapshot, so a listener can unregister during the loop
        // without a ConcurrentModificationException.
        for (DataChangeListener listener : listeners) {
            listener.onDataChange(type, 0, null);
        }
    }
}
