/*
 * removeNews only forwards to notifyDeleted, so both entry points have the same effect. A listener
 * that overrides both calls hears the same id twice, update first.
 */
package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.ViewPagerObserver;

/**
 * Listeners told when a moment was deleted; each gets update(newsId) and
 * onSubscriptionDeleted(newsId).
 */
public class NewsStore extends ListenerRegistry<ViewPagerObserver> {

    private static final NewsStore INSTANCE = new NewsStore();

    public static NewsStore getInstance() {
        return INSTANCE;
    }

    public void removeNews(int newsId) {
        notifyDeleted(newsId);
    }

    public void notifyDeleted(int newsId) {
        // Loops over the listeners field inherited from ListenerRegistry. With none registered,
        // the call does nothing.
        for (ViewPagerObserver listener : listeners) {
            listener.update(newsId);
            listener.onSubscriptionDeleted(newsId);
        }
    }
}
