/*
 * Tracks live activities through the Application lifecycle callbacks so they can all be closed at
 * once, and also hands out one shared timer. Only the created and destroyed callbacks change the
 * list; the other callbacks are empty. Both the instance and the timer are created lazily under
 * the class lock.
 */
package com.lanvinex.miracle.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 记录已创建的Activity(由Application注册生命周期回调), 用于退出时全部关闭
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static ActivityStack instance;
    /**
     * Built on the first getTimer call and reused by every later caller.
     */
    private static Timer timer;

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 应用共用的定时器
     */
    public static synchronized Timer getTimer() {
        if (timer == null) {
            // The true argument makes the timer thread a daemon, so it does not by itself keep the
            // process running.
            timer = new Timer(true);
        }
        return timer;
    }

    /**
     * 关闭所有Activity
     */
    public void finishAll() {
        // Iterates over a copy, so removals from the list during the loop cannot break the
        // iteration.
        List<Activity> copy = new ArrayList<Activity>(activities);
        for (Activity activity : copy) {
            // Activities that are already finishing are skipped rather than finished again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Later onActivityDestroyed calls for these activities then find nothing to remove.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
