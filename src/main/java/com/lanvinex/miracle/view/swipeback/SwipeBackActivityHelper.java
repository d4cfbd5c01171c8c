/*
 * Wraps an activity in a SwipeBackLayout in two steps that must run in order. onActivityCreate
 * clears the window and decor backgrounds, builds the layout and registers a listener.
 * onPostCreate then attaches the layout, and it throws if onActivityCreate has not run, because
 * the layout is still null. View lookups go through the layout.
 */
package com.lanvinex.miracle.view.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Gives an activity its SwipeBackLayout: onActivityCreate makes the window transparent and the
 * layout, onPostCreate moves the content into it.
 */
public class SwipeBackActivityHelper {

    private Activity mActivity;
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onActivityCreate() {
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mActivity.getWindow().getDecorView().setBackgroundDrawable(null);
        mSwipeBackLayout = new SwipeBackLayout(mActivity);
        // Only the edge touch does anything here, so the window turns translucent when a drag may
        // start rather than at creation.
        mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                // The screen below shows through only while this window is translucent.
                Utils.convertActivityToTranslucent(mActivity);
            }

            @Override
            public void onScrollOverThreshold() {
            }
        });
    }

    public void onPostCreate() {
        mSwipeBackLayout.attachToActivity(mActivity);
    }

    public View findViewById(int id) {
        // Returns null until onActivityCreate has built the layout.
        if (mSwipeBackLayout != null) {
            return mSwipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
