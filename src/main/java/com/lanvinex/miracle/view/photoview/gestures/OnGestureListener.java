/*
 * Callbacks that receive drag offsets, a fling's start point and velocity, and a scale factor
 * around a focus point.
 */
package com.lanvinex.miracle.view.photoview.gestures;

/**
 * <p/>手势监听器
 */
public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor,float focusX, float focusY);

}
