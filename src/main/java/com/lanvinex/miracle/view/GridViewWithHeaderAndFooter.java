package com.lanvinex.miracle.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView with header and footer views that each take a full row. Each header or footer fills
 * numColumns adapter positions: the view itself in the first column and empty cells of its height
 * in the others. So with 3 columns and one header the first item sits at position 3, and the last
 * row of items is padded with empty cells. getAdapter() returns the wrapping adapter, a
 * WrapperListAdapter around the one that was set.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    private final ArrayList<View> mFooterViews = new ArrayList<>();
    private HeaderFooterAdapter mWrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        mHeaderViews.add(wrapFullWidth(v));
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        mFooterViews.add(wrapFullWidth(v));
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    private View wrapFullWidth(View v) {
        FullWidthLayout layout = new FullWidthLayout(getContext());
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        layout.addView(v);
        return layout;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mWrapper != null) {
            mWrapper.mAdapter.unregisterDataSetObserver(mWrapper.mObserver);
        }
        mWrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    private int columns() {
        int columns = getNumColumns();
        // Before the first measure the grid reports AUTO_FIT.
        return columns > 0 ? columns : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWrapper != null && mWrapper.numColumns != columns()) {
            mWrapper.numColumns = columns();
            mWrapper.notifyDataSetChanged();
        }
    }

    /**
     * Holds a header or footer; measured to the grid's inner width instead of one column's.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell as tall as the cell before it in its row.
     */
    private static class PlaceholderView extends View {
        private final View rowView;

        PlaceholderView(Context context, View rowView) {
            super(context);
            this.rowView = rowView;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    rowView == null ? 0 : rowView.getMeasuredHeight());
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;
        int numColumns = columns();
        private View mLastView;
        private int mLastPosition = -1;
        final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderFooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        private int headerSlots() {
            return mHeaderViews.size() * numColumns;
        }

        /** Items plus the empty cells that fill the last row. */
        private int itemSlots() {
            int count = mAdapter.getCount();
            return (count + numColumns - 1) / numColumns * numColumns;
        }

        @Override
        public int getCount() {
            return headerSlots() + itemSlots() + mFooterViews.size() * numColumns;
        }

        /** The header or footer whose row holds the position, or null for an item position. */
        private View rowView(int position) {
            if (position < headerSlots()) {
                return mHeaderViews.get(position / numColumns);
            }
            int footerPosition = position - headerSlots() - itemSlots();
            if (footerPosition >= 0) {
                return mFooterViews.get(footerPosition / numColumns);
            }
            return null;
        }

        private int itemIndex(int position) {
            int index = position - headerSlots();
            return index >= 0 && index < mAdapter.getCount() ? index : -1;
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index >= 0 ? mAdapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index >= 0 ? mAdapter.getItemId(index) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = itemIndex(position);
            return index >= 0 && mAdapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            if (index >= 0) {
                return mAdapter.getItemViewType(index);
            }
            // Header, footer and empty cells are made for their place and never recycled.
            return rowView(position) != null && position % numColumns == 0
                    ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = itemIndex(position);
            View view;
            View rowView = rowView(position);
            if (index >= 0) {
                view = mAdapter.getView(index, convertView, parent);
            } else if (rowView != null && position % numColumns == 0) {
                view = rowView;
            } else {
                // A row's cells are made left to right, each measured before the next is asked
                // for, so an empty cell can take the height of the cell just before it.
                View previous = rowView != null ? rowView
                        : (mLastPosition == position - 1 ? mLastView : null);
                view = new PlaceholderView(parent.getContext(), previous);
            }
            mLastView = view;
            mLastPosition = position;
            return view;
        }
    }
}
