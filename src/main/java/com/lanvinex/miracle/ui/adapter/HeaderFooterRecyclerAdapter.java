/*
 * Wraps a CustomRecyclerAdapter so a RecyclerView shows the header views first, then the inner
 * adapter's items, then the footer views. Positions are split by the header count and the inner
 * item count. getItemViewType encodes headers and footers as reserved view types, and
 * onCreateViewHolder decodes them back into a HeaderFooterViewHolder around the stored view. Every
 * other type, and every binding in the middle range, goes to the inner adapter with the header
 * count subtracted. A registered data observer forwards the inner adapter's change notifications,
 * shifted by the header count.
 */
package com.lanvinex.miracle.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A header's view type is TYPE_HEADER_BASE minus its index, so header 2 gets -10002. Any type
     * at or below this value is treated as a header, so the inner adapter's types must stay above
     * it and must not equal a footer type.
     */
    public static final int TYPE_HEADER_BASE = -10000;
    /**
     * A footer's view type is TYPE_FOOTER plus its index, so footer 1 gets 10001.
     */
    public static final int TYPE_FOOTER = 10000;
    private static final int DEFAULT_INDEX = 0;

    /**
     * Must be set before the RecyclerView asks for counts or types, since getItemCount and
     * getItemViewType use it with no null check.
     */
    private CustomRecyclerAdapter innerAdapter;

    private int headerCount = 0;
    /**
     * Reset to -1 whenever the headers, the footers or the adapter change, and set to the decoded
     * index when a header holder is created.
     */
    private int currentHeaderIndex = -1;
    private int pendingHeaderIndex = -1;
    private int pendingFooterIndex = -1;
    private int cachedItemCount = -1;
    private boolean dirty = false;


    private ArrayList<View> headerViews;
    private ArrayList<View> footerViews;

    public HeaderFooterRecyclerAdapter() {
        headerViews = new ArrayList<View>();
        footerViews = new ArrayList<View>();
        currentHeaderIndex = -1;
    }


    public HeaderFooterRecyclerAdapter(CustomRecyclerAdapter adapter) {
        this();
        setAdapter(adapter);
    }


    /**
     * The adapter must be non-null because it is registered right away. The old inner items are
     * first reported removed at the header offset and the observer is detached from the old
     * adapter, so its later notifications no longer reach this wrapper. The new items are then
     * reported inserted at the same offset.
     */
    public void setAdapter(CustomRecyclerAdapter adapter) {
        currentHeaderIndex = -1;
        if (this.innerAdapter != null) {
            notifyItemRangeRemoved(getHeaderCount(), this.innerAdapter.getItemCount());
            this.innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.innerAdapter = adapter;
        this.innerAdapter.registerAdapterDataObserver(dataObserver);
        notifyItemRangeInserted(getHeaderCount(), this.innerAdapter.getItemCount());
    }


    public CustomRecyclerAdapter getAdapter() {
        return innerAdapter;
    }


    /**
     * Appends the given views after the existing headers, as addFooter does for footers, and sends
     * no change notification.
     */
    public void addHeader(ArrayList<View> header) {
        currentHeaderIndex = -1;
        if (header == null) {
            throw new RuntimeException("header is null");
        }
        this.headerViews.addAll(header);
    }


    public void addFooter(ArrayList<View> footer) {
        currentHeaderIndex = -1;
        if (footer == null) {
            throw new RuntimeException("footer is null");
        }
        this.footerViews.addAll(footer);
    }


    public View getFooter() {
        return getFooterCount() > 0 ? footerViews.get(0) : null;
    }

    public View getHeader() {
        return getHeaderCount() > 0 ? headerViews.get(0) : null;
    }


    @Deprecated
    public void removeHeader(View header) {
        // Removes by view identity, then redraws the whole list rather than a single row.
        headerViews.remove(header);
        notifyDataSetChanged();
    }

    @Deprecated
    public void removeFooter(View footer) {
        footerViews.remove(footer);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public boolean isHeaderPosition(int position) {
        return getHeaderCount() > 0 && position < getHeaderCount();
    }

    public boolean isFooterPosition(int position) {
        int count = getItemCount();
        // Footers take the last getFooterCount positions. With 2 headers, 5 items and 1 footer the
        // count is 8, and only position 7 is greater than 8 - 1 - 1 = 6.
        return (getFooterCount() > 0 && position > count - 1 - getFooterCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type -10002 decodes to header index 2, and an index outside the header list throws.
        if (viewType <= TYPE_HEADER_BASE) {
            if (headerViews == null || headerViews.size() == 0) {
                throw new RuntimeException("getItemViewType() error");
            }
            currentHeaderIndex = TYPE_HEADER_BASE - viewType;
            if (currentHeaderIndex < 0
                    || currentHeaderIndex >= headerViews.size()) {
                throw new RuntimeException(
                        "headIndex error in com.lanvinex.miracle.ui.adapter.onCreateViewHolder");
            }

            return new HeaderFooterViewHolder(headerViews
                    .get(currentHeaderIndex));
        } else if (viewType >= TYPE_FOOTER && viewType - TYPE_FOOTER < getFooterCount()) {
            if (footerViews == null || footerViews.size() == 0
                    || innerAdapter == null) {
                throw new RuntimeException("getItemViewType() error");

            }
            // Undoes the encoding from getItemViewType: 10001 gives index 1.
            return new HeaderFooterViewHolder(footerViews.get(viewType - TYPE_FOOTER));
        } else {
            return innerAdapter.onCreateItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;
        int header = getHeaderCount();
        // Inner items sit between headers and footers, so with 2 headers, position 2 binds inner
        // item 0.
        if (position >= header && position < innerAdapter.getItemCount() + header) {
            innerAdapter.onBindViewHolder(holder, position - header);
        } else {
            // header and footer rows span the full width in staggered grids
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int dataCount = innerAdapter.getItemCount();
        int header = getHeaderCount();
        if (position < header) {
            return TYPE_HEADER_BASE - position;
        } else if (position >= dataCount + header) {
            return TYPE_FOOTER + (position - dataCount - header);
        } if(position >= header && innerAdapter.getHeaderCount() > 0 && position - header < innerAdapter.getHeaderCount()){
            return CustomRecyclerAdapter.getHeaderTypeBase() - (position - header);
        } else {
            return innerAdapter.getItemViewType(position - header);
        }
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Maps each inner notification onto outer positions by adding the current header count, so
     * with 2 headers an insert at inner position 0 becomes an insert at 2.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            HeaderFooterRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            HeaderFooterRecyclerAdapter.this.notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);

        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            HeaderFooterRecyclerAdapter.this.notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);

        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            HeaderFooterRecyclerAdapter.this.notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);

        }

        @Override
        public void onItemRangeMoved(int i, int i2, int i3) {
            super.onItemRangeMoved(i, i2, i3);
            int header = getHeaderCount();
            // Only the move of one item from i to i2 is reported, with both positions shifted by
            // the header count.
            HeaderFooterRecyclerAdapter.this.notifyItemMoved(header + i, header + i2);
        }
    };
}
