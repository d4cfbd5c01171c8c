package com.lanvinex.miracle.mode.listener;

import java.io.Serializable;

/**
 * Listener of the cache and data notifiers of this package. Each user overrides only the calls it
 * needs; the rest do nothing.
 */
public interface DataUpdateListener {

    /** The item with this id changed to the given data. */
    default void update(int id, Serializable data) {
    }

    default void onDataUpdate(Object data) {
    }
}
