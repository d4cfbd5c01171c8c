/*
 * A lazily created singleton that holds the Activity last passed to trackActivity through a weak
 * reference, so holding it does not keep that Activity from being garbage collected.
 */
package com.lanvinex.miracle.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录最近一次进入前台的Activity(弱引用)
 */
public class AppStateTracker {

    private static AppStateTracker instance;

    private WeakReference<Activity> currentActivity;

    private AppStateTracker() {
    }

    public static AppStateTracker getInstance() {
        if (instance == null) {
            synchronized (AppStateTracker.class) {
                if (instance == null) {
                    instance = new AppStateTracker();
                }
            }
        }
        return instance;
    }

    public void trackActivity(Activity activity) {
        // Each call replaces the previous reference.
        currentActivity = new WeakReference<Activity>(activity);
    }
}
