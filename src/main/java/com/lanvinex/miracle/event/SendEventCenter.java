package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.SendStateListener;

/**
 * Listeners told when a job application was sent.
 */
public class SendEventCenter extends ListenerRegistry<SendStateListener> {

    private static final SendEventCenter INSTANCE = new SendEventCenter();

    public static SendEventCenter getInstance() {
        return INSTANCE;
    }
}
