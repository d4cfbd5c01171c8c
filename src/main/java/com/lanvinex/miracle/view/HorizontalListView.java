/*
 * Shows an adapter's items side by side and scrolls them by shifting every child left by mOffsetX
 * during layout. rebuild recreates all child views whenever the adapter is set or reports a
 * change. onMeasure sizes each child, and onLayout works out the furthest offset from the
 * children's total width and places them. A drag moves the offset directly, while a fling runs a
 * Scroller that computeScroll reads on each frame. Both go through scrollToOffset, which clamps
 * the offset to 0..mMaxOffsetX and requests a layout. Taps are checked against child bounds and
 * reported through performItemClick.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that scrolls sideways by drag and fling. Every item view is made
 * once per data change (the lists it shows are short); a tap on an item reaches the item click
 * listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mOffsetX = 0;
    /**
     * Total child width less the inner width, never below 0, and recomputed on each layout; five
     * 200 px items in a 600 px row give 400.
     */
    private int mMaxOffsetX = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    /**
     * A change and an invalidation both rebuild every child; no views are kept or reused.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the left edge.
        mOffsetX = 0;
        rebuild();
    }

    private void rebuild() {
        // The InLayout variants add no layout request per child; the requestLayout at the end
        // gives one pass for all of them. Passing null as convertView makes a fresh view for each
        // position.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                // Index -1 appends, so a child's index equals its adapter position, which
                // onSingleTapUp uses for the position and item id.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children may be as tall as the inner height; an UNSPECIFIED height is passed to them
        // unchanged.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A positive width is used exactly; WRAP_CONTENT and MATCH_PARENT are negative
            // constants, so either one gets an unbounded width and the child takes its natural
            // width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An EXACTLY height uses the given size; otherwise the height is the tallest child plus
        // padding, with no cap at an AT_MOST size.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        mMaxOffsetX = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // Clamped again because new data or a smaller size can lower the maximum; an offset of 400
        // with a new maximum of 100 becomes 100.
        mOffsetX = Math.max(0, Math.min(mOffsetX, mMaxOffsetX));
        int left = getPaddingLeft() - mOffsetX;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private void scrollToOffset(int offsetX) {
        mOffsetX = Math.max(0, Math.min(offsetX, mMaxOffsetX));
        requestLayout();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The Scroller's x is the offset itself; postInvalidate calls computeScroll again on
            // each frame until the fling ends.
            scrollToOffset(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is handled here: drags scroll the row, taps become item clicks.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling. Returning true lets the detector receive the rest
            // of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // A sideways drag stays with this row instead of scrolling the list around it.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is the previous x minus the current x, so dragging left gives a positive
            // distance, a larger offset, and items that move left.
            scrollToOffset(mOffsetX + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a positive offset moves content left; the fling is
            // bounded to 0..mMaxOffsetX, and invalidate starts the computeScroll frames.
            mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxOffsetX, 0, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Child bounds and the event's x and y share this view's coordinates, so they
                // compare directly; a tap on a child's right or bottom edge counts for the next
                // child or for none.
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            // A tap on padding or below the children reports no click.
            return false;
        }
    }
}
