/*
 * Static forwarders to StatisticsHelper: clicks go to trackClick and page navigation goes to
 * trackPageJump, with the same context, classes, view and string.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.view.View;

/**
 * 点击与页面跳转统计, 同StatisticsHelper
 */
public class EventTracker {

    public static void trackClick(Context context, Class<?> clazz, View view, String str) {
        StatisticsHelper.trackClick(context, clazz, view, str);
    }

    public static void trackNavigation(Context context, Class<?> fromClazz, Class<?> toClazz, String str) {
        StatisticsHelper.trackPageJump(context, fromClazz, toClazz, str);
    }
}
