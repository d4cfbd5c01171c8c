package com.lanvinex.miracle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager for use inside a vertically scrolling parent (a list header, a scroll view or another
 * pager). Horizontal drags stay with this pager; once a drag turns mostly vertical, the parent may
 * take it. With setIsNeedToMeasure(true) it wraps its height to the tallest page.
 */
public class ConflictViewPager extends ViewPager {

    private boolean isNeedToMeasure = false;
    private float downX;
    private float downY;

    public ConflictViewPager(Context context) {
        this(context, null);
    }

    public ConflictViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsNeedToMargin(true);
    }

    /**
     * True wraps the pager's height to its tallest page instead of the height it is given.
     */
    public void setIsNeedToMeasure(boolean isNeedToMeasure) {
        this.isNeedToMeasure = isNeedToMeasure;
        requestLayout();
    }

    /**
     * True separates the pages by a 10dp gap while they are swiped.
     */
    public void setIsNeedToMargin(boolean isNeedToMargin) {
        setPageMargin(isNeedToMargin ? (int) (10 * getResources().getDisplayMetrics().density) : 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isNeedToMeasure) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Before any page exists the given height is kept.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
