/*
 * ViewPager whose swiping is off by default and turns on only after setScrollable(true); code can
 * still change pages directly because only touch handling is overridden.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MomentViewPager extends ViewPager {
    private boolean isScrollable = false;

    public MomentViewPager(Context context) {
        super(context);
    }

    public MomentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean isScrollable){
        this.isScrollable = isScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false from both touch methods means the pager neither consumes nor intercepts
        // touches, so child views still get them.
        if (!isScrollable)
            return false;
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScrollable){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
