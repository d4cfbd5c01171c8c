/*
 * LinearLayoutManager that, when the adapter has more than one item, measures only item 0 and sets
 * its own height to that item's height, leaving the RecyclerView one row tall. With zero or one
 * item it measures as usual.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private int measuredChildCount = 0;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Item count for this layout pass, as reported by the RecyclerView state.
        final int count = state.getItemCount();
        if (count > 1) {
            // size the view to the height of its first item
            View child = recycler.getViewForPosition(0);
            if (child != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Child specs subtract this manager's padding from the parent's specs and honour
                // the child's own width and height params. For example, an exact width of 1080
                // with 16 padding on each side gives a match_parent child exactly 1048.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                child.measure(childWidthSpec, childHeightSpec);
                // Width is taken straight from the incoming spec size, while height is only the
                // child's measured height with no padding added.
                setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), child.getMeasuredHeight());
            }
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
