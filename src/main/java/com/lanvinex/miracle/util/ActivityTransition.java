/*
 * Starts an activity with a scale-up animation from the bounds of the tapped view. With no view,
 * it starts the activity with no animation.
 */
package com.lanvinex.miracle.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

/**
 * 以点击的控件为起点放大打开新页面
 */
public class ActivityTransition {

    /**
     * @param colorRes 过渡时的背景色, 由新页面的主题决定, 此处不使用
     */
    public static void startWithTransition(Activity activity, Intent intent, View view, int colorRes) {
        if (view == null) {
            activity.startActivity(intent);
            return;
        }
        // The new screen grows from the view's own rectangle: offset 0,0 and the view's current
        // width and height.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
