/*
 * Receives screen on, screen off and user-present broadcasts and passes each one to a single
 * ScreenListener. register installs the receiver on the stored context at most once, and later
 * calls only replace the listener. unregister removes the receiver and clears the listener, so
 * register and unregister must run on the same instance as a pair.
 */
package com.lanvinex.miracle.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕点亮、熄灭与解锁
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * Kept so that unregister uses the same context the receiver was registered on.
     */
    private Context context;
    private ScreenListener screenListener;
    /**
     * Guards against double registration and against unregistering a receiver that is not
     * registered, which would throw.
     */
    private boolean registered = false;

    public ScreenStateReceiver(Context context) {
        this.context = context;
    }

    /**
     * 设置监听器并开始接收广播
     */
    public void setScreenListener(ScreenListener listener) {
        register(listener);
    }

    public void register(ScreenListener listener) {
        screenListener = listener;
        // A null context leaves the receiver unregistered, but the listener is still stored.
        if (!registered && context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered && context != null) {
            context.unregisterReceiver(this);
            registered = false;
        }
        // Cleared even when nothing was registered, so later broadcasts are dropped by onReceive.
        screenListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving after unregister or before a listener is set are ignored.
        if (screenListener == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenListener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenListener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            screenListener.onUserPresent();
        }
    }
}
