package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.DataUpdateListener;

/**
 * Listeners told when a moment got a comment.
 */
public class CommentStore extends ListenerRegistry<DataUpdateListener> {

    private static final CommentStore INSTANCE = new CommentStore();

    public static CommentStore getInstance() {
        return INSTANCE;
    }
}
