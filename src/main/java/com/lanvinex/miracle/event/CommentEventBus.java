package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.DataChangeListener;

/**
 * Listeners told when a moment gets a comment elsewhere.
 */
public class CommentEventBus extends ListenerRegistry<DataChangeListener> {

    private static final CommentEventBus INSTANCE = new CommentEventBus();

    public static CommentEventBus getInstance() {
        return INSTANCE;
    }
}
