package com.lanvinex.miracle.mode.listener;

import java.io.Serializable;

/**
 * Listener of NewsStore and PageChangeNotifier. Each user overrides only the calls it needs; the
 * rest do nothing.
 */
public interface ViewPagerObserver {

    /** A page index, or the news id of a deleted moment. */
    default void update(int id) {
    }

    default void update() {
    }

    default void onSubscriptionGoodClicked(int newsId) {
    }

    default void onSubscriptionDeleted(int newsId) {
    }

    default void onSubscriptionCommented(int newsId, Serializable comment) {
    }
}
