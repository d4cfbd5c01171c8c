package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.DataListener;

/**
 * Listeners told when a moment was liked: notifyObservers passes its news id and a state.
 */
public class LikeStore extends ListenerRegistry<DataListener> {

    private static final LikeStore INSTANCE = new LikeStore();

    public static LikeStore getInstance() {
        return INSTANCE;
    }

    public void notifyObservers(int newsId, int value) {
        for (DataListener listener : listeners) {
            listener.update(newsId, value);
        }
    }
}
