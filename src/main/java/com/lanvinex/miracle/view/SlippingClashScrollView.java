package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView around a DragGridView. A press held still on the grid for the long press time starts
 * a drag in the grid, so from then on until the finger lifts this view leaves the moves to the
 * grid instead of scrolling.
 */
public class SlippingClashScrollView extends ScrollView {

    private DragGridView gridView;
    private boolean downOnGrid;

    public SlippingClashScrollView(Context context) {
        super(context);
    }

    public SlippingClashScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlippingClashScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGridView(DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downOnGrid = isOnGrid(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && downOnGrid
                && ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isOnGrid(MotionEvent ev) {
        if (gridView == null || gridView.getVisibility() != VISIBLE) {
            return false;
        }
        int[] gridLocation = new int[2];
        gridView.getLocationOnScreen(gridLocation);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= gridLocation[0] && x < gridLocation[0] + gridView.getWidth()
                && y >= gridLocation[1] && y < gridLocation[1] + gridView.getHeight();
    }
}
