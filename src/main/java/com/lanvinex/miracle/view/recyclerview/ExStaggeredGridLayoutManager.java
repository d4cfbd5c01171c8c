package com.lanvinex.miracle.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * StaggeredGridLayoutManager that takes a span size lookup, as GridLayoutManager does: an item
 * whose span size is the span count is laid out across all columns.
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    public void addView(View child, int index) {
        // Views are added before they are measured and placed, so the full span set here decides
        // both.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (spanSizeLookup != null && params instanceof LayoutParams) {
            int position = getPosition(child);
            ((LayoutParams) params).setFullSpan(spanSizeLookup.getSpanSize(position) >= getSpanCount());
        }
        super.addView(child, index);
    }
}
