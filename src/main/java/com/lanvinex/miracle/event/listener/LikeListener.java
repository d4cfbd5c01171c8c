package com.lanvinex.miracle.event.listener;

/**
 * Listener of the like, login and notification notifiers. Each user overrides only the calls it
 * cares about; the rest do nothing.
 */
public interface LikeListener {

    /** A moment was liked or removed: its news id and a second value (position or state). */
    default void onLike(int id, int position) {
    }

    /** An item with this id was liked. */
    default void onLiked(int id) {
    }

    default void onLikeDone() {
    }

    default void onMessageCountChanged(int count) {
    }

    default void onRefreshDone() {
    }
}
