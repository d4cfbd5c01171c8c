/*
 * Every caller of getInstance gets the same registry, so all screens share one listener list
 * inherited from ListenerRegistry.
 */
package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.DataUpdateListener;

/**
 * Listeners told when the classify list was edited.
 */
public class ClassifyNotifier extends ListenerRegistry<DataUpdateListener> {

    /**
     * Created eagerly when the class is loaded.
     */
    private static final ClassifyNotifier INSTANCE = new ClassifyNotifier();

    public static ClassifyNotifier getInstance() {
        return INSTANCE;
    }
}
