package com.lanvinex.miracle.event.listener;

import java.io.Serializable;

/**
 * Listener of SendEventCenter and UserEventBus: a message of some type, or a change of the item
 * with the given id.
 */
public interface SendStateListener {

    void onMessageChange(int type, Serializable data);

    void onDataChange(int id, int value, Serializable data);
}
