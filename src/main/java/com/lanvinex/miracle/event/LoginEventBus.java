package com.lanvinex.miracle.event;

import com.lanvinex.miracle.event.listener.LikeListener;

/**
 * Listeners told when the login state changes.
 */
public class LoginEventBus extends ListenerRegistry<LikeListener> {

    private static final LoginEventBus INSTANCE = new LoginEventBus();

    public static LoginEventBus getInstance() {
        return INSTANCE;
    }
}
