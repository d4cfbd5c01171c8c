package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.LikeListener;

/**
 * Listeners told when a moment is deleted elsewhere.
 */
public class EventDispatcher extends ListenerRegistry<LikeListener> {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }
}
