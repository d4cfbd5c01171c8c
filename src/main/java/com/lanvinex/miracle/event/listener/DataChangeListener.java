package com.lanvinex.miracle.event.listener;

import java.io.Serializable;

/**
 * Told that the item with the given id changed; the second value and the data depend on the
 * notifier (a state or count, and the changed object if there is one).
 */
public interface DataChangeListener {

    void onDataChange(int id, int value, Serializable data);
}
