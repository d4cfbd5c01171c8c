package com.lanvinex.miracle.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;

import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;

/**
 * Gives the header and footer rows of a HeaderFooterRecyclerAdapter the whole width (all spans)
 * and every other item one span.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderFooterRecyclerAdapter adapter;
    private final int spanCount;

    public HeaderSpanSizeLookup(HeaderFooterRecyclerAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeaderPosition(position) || adapter.isFooterPosition(position) ? spanCount : 1;
    }
}
