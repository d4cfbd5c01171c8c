/*
 * Defines no notify method of its own. Callers reach the single shared INSTANCE through
 * getInstance and use the listener list inherited from ListenerRegistry.
 */
package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.ViewPagerObserver;

/**
 * Listeners told which moment page to show.
 */
public class PageChangeNotifier extends ListenerRegistry<ViewPagerObserver> {

    private static final PageChangeNotifier INSTANCE = new PageChangeNotifier();

    public static PageChangeNotifier getInstance() {
        return INSTANCE;
    }
}
