package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.DataListener;

/**
 * Listeners told when a moment was liked: notifyLiked passes its news id and a user id.
 */
public class LikeNotifier extends ListenerRegistry<DataListener> {

    private static final LikeNotifier INSTANCE = new LikeNotifier();

    public static LikeNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyLiked(int newsId, int userId) {
        for (DataListener listener : listeners) {
            listener.update(newsId, userId);
        }
    }
}
