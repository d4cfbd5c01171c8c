package com.lanvinex.miracle.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listener list behind the notifier singletons of the event and mode packages. A listener is
 * held once, in the order it was registered, until it is unregistered; callers name the two calls
 * register/unregister, addListener/removeListener or addObserver/removeObserver.
 */
public class ListenerRegistry<L> {

    protected final List<L> listeners = new CopyOnWriteArrayList<L>();

    public void register(L listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(L listener) {
        listeners.remove(listener);
    }

    public void addListener(L listener) {
        register(listener);
    }

    public void removeListener(L listener) {
        unregister(listener);
    }

    public void addObserver(L listener) {
        register(listener);
    }

    public void removeObserver(L listener) {
        unregister(listener);
    }
}
