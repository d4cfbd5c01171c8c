package com.lanvinex.miracle.mode.listener;

import com.lanvinex.miracle.model.User;

/**
 * Listener of the like and user notifiers of this package. Each user overrides only the calls it
 * needs; the rest do nothing.
 */
public interface DataListener {

    /** The item with this id changed; the second value is a user id or a state. */
    default void update(int id, int value) {
    }

    default void onDataUpdate(User user) {
    }

    /** New data was pushed; the list should be loaded again. */
    default void push() {
    }
}
