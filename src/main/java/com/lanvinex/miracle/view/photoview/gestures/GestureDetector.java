/*
 * Contract for a touch detector that takes motion events, reports whether scaling is underway, and
 * sends gestures to an OnGestureListener.
 */
package com.lanvinex.miracle.view.photoview.gestures;

import android.view.MotionEvent;

/**
 * <p/>手势监听器
 */

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
