/*
 * Extends RecyclerView so that header and footer views and an item click listener can be
 * registered on the view itself and are handed to the adapter when setAdapter runs. The views are
 * gathered in lists. setAdapter puts the outer lists straight into a CustomRecyclerAdapter. For a
 * HeaderFooterRecyclerAdapter, the outer lists go to the wrapper and the item-level lists go to
 * the CustomRecyclerAdapter it wraps. Once an adapter is set, the add methods throw, so they must
 * be called first. The click listener may be set before or after the adapter, because both paths
 * forward it. The view also reports its first and last visible positions across linear, grid and
 * staggered layouts.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.lanvinex.miracle.ui.adapter.CustomRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.util.Logger;

import java.util.ArrayList;

public class CustomRecyclerView extends RecyclerView {
    /**
     * The adapter last passed to setAdapter, kept as given so removeItemHeaderView can branch on
     * its concrete type.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Handed to CustomRecyclerAdapter together with this view; when it fires and with which
     * arguments is decided by that adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View parent, View view, int position, int viewType);
    }

    /**
     * Outer header and footer views, pushed into whichever supported adapter setAdapter receives.
     */
    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFootViews = new ArrayList<>();
    /**
     * Item-level header and footer views, used only when the adapter is a
     * HeaderFooterRecyclerAdapter; they are given to the CustomRecyclerAdapter it wraps.
     */
    private ArrayList<View> mItemHeaderViews = new ArrayList<>();
    private ArrayList<View> mItemFootViews = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Set to true by the first setAdapter call and never reset; every add method throws while it
     * is true.
     */
    private boolean isHashAdapter = false;
    /**
     * The CustomRecyclerAdapter that receives the click listener: either the adapter itself or the
     * one inside a HeaderFooterRecyclerAdapter.
     */
    private CustomRecyclerAdapter mCustomAdapter;

    /**
     * Must be called before setAdapter, because the list is only read while setAdapter runs.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (isHashAdapter) {
            throw new RuntimeException("addHeaderView() should be called before setAdapter()");
        }
    }

    public int getHeaderViewsCount() {
        return mHeaderViews == null ? 0 : mHeaderViews.size();
    }

    public int getFootViewsCount() {
        return mFootViews == null ? 0 : mFootViews.size();
    }

    public void addFootView(View view) {
        /*
        footer最多只支持添加一个
         */
        mFootViews.clear();
        mFootViews.add(view);
        if (isHashAdapter) {
            throw new RuntimeException("addFootView() should be called before setAdapter()");
        }
    }

    public void addItemHeaderView(View view) {
        mItemHeaderViews.add(view);
        if (isHashAdapter) {
            throw new RuntimeException("addItemHeaderView() should be called before setAdapter()");
        }
    }

    /**
     * Removes the view from the item header list and, if an adapter is attached, asks the matching
     * CustomRecyclerAdapter to drop it as well.
     */
    public void removeItemHeaderView(View view) {
        boolean removed = mItemHeaderViews.remove(view);
        if (adapter != null && adapter instanceof CustomRecyclerAdapter) {
            CustomRecyclerAdapter mCustomAdapter = (CustomRecyclerAdapter) adapter;
            if (mHeaderViews.isEmpty() && mFootViews.isEmpty()) {

            } else {
                // With a bare CustomRecyclerAdapter, the removal is forwarded only when the outer
                // header list is non-empty.
                if (mHeaderViews.size() <= 0) {
                    return;
                }
                mCustomAdapter.removeHeaderView(view);
            }
        } else if (adapter != null && adapter instanceof HeaderFooterRecyclerAdapter) {
            // With the wrapper, the removal goes to the inner adapter, and nothing is forwarded if
            // there is no inner adapter.
            CustomRecyclerAdapter mCustomAdapter = ((HeaderFooterRecyclerAdapter) adapter).getAdapter();
            if (mCustomAdapter == null) {
                return;
            }
            // Not forwarded only when the item header list was already empty before the removal.
            if (!removed && mItemHeaderViews.size() <= 0) {
                return;
            }
            mCustomAdapter.removeHeaderView(view);
        }
    }

    public void addItemFooterView(View view) {
        mItemFootViews.add(view);
        if (isHashAdapter) {
            throw new RuntimeException("addItemFooterView() should be called before setAdapter()");
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof CustomRecyclerAdapter) {
            /**在有HeaderView和FooterView的时候，把它们设置到adapter中。
             这个功能放到了RecyclerView中，使用者不需要关心这个问题
             **/
            CustomRecyclerAdapter mAdapter = (CustomRecyclerAdapter) adapter;
            if (mHeaderViews.isEmpty() && mFootViews.isEmpty()) {
                super.setAdapter(adapter);
            } else {
                // Only non-empty lists are pushed, so setHeaderViews and setFooterViews are never
                // called with an empty list.
                if (mHeaderViews.size() > 0)
                    mAdapter.setHeaderViews(mHeaderViews);
                if (mFootViews.size() > 0)
                    mAdapter.setFooterViews(mFootViews);
                super.setAdapter(mAdapter);
            }
            // Applies a listener that was registered before the adapter; listeners registered
            // later reach the adapter through setOnItemClickListener.
            if (mOnItemClickListener != null) {
                mAdapter.setOnItemClickListener(mOnItemClickListener, CustomRecyclerView.this);
            }
            mCustomAdapter = mAdapter;
        } else if (adapter instanceof HeaderFooterRecyclerAdapter) {
            // Outer views go to the wrapper and item views to the wrapped adapter, so the two sets
            // are applied at different levels.
            HeaderFooterRecyclerAdapter mAdapter = (HeaderFooterRecyclerAdapter) adapter;
            if (mHeaderViews.size() > 0) {
                mAdapter.addHeader(mHeaderViews);
            }
            if (mFootViews.size() > 0) {
                mAdapter.addFooter(mFootViews);
            }
            CustomRecyclerAdapter customRecyclerAdapter = ((HeaderFooterRecyclerAdapter) adapter).getAdapter();
            // Without an inner adapter, neither the item views nor the click listener are applied.
            if (customRecyclerAdapter == null) {
                super.setAdapter(adapter);
            } else {
                if (mItemHeaderViews.size() > 0)
                    customRecyclerAdapter.setHeaderViews(mItemHeaderViews);
                if (mItemFootViews.size() > 0)
                    customRecyclerAdapter.setFooterViews(mItemFootViews);
                if (mOnItemClickListener != null) {
                    customRecyclerAdapter.setOnItemClickListener(mOnItemClickListener, CustomRecyclerView.this);
                }
                mCustomAdapter = customRecyclerAdapter;
                super.setAdapter(adapter);
            }
        } else {
            super.setAdapter(adapter);
        }
        isHashAdapter = true;
        this.adapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        setOnCustomAdapterItemClick();
    }

    /**
     * Does nothing until setAdapter has recorded a CustomRecyclerAdapter; in that case setAdapter
     * applies the stored listener itself.
     */
    private void setOnCustomAdapterItemClick() {
        if (mCustomAdapter != null) {
            Logger.debug("data", "setOnCustomAdapterItemClick");
            mCustomAdapter.setOnItemClickListener(mOnItemClickListener, CustomRecyclerView.this);
        }
    }

    /**
     * 获取当前列表第一个可见view
     */
    public int getFirstVisiblePosition() {
        // Stays 0 when the layout manager is none of the handled types.
        int position = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // Each span reports its own first visible item, so the smallest one is taken; spans at
            // 4, 2 and 5 give 2.
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = layoutManager.findFirstVisibleItemPositions(new int[layoutManager.getSpanCount()]);
            position = getMinPositions(lastPositions);
        }
        return position;
    }

    /**
     * Returns Integer.MAX_VALUE for an empty array.
     */
    private int getMinPositions(int[] positions) {
        int size = positions.length;
        int minPosition = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            minPosition = Math.min(minPosition, positions[i]);
        }
        return minPosition;
    }

    /**
     * 获取当前列表最后一个可见view
     */
    public int getLastVisiblePosition() {
        int position = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // Each span reports its own last visible item and the largest one wins; spans ending
            // at 7, 9 and 8 give 9.
            int[] lastPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
            position = getMaxPosition(lastPositions);
        } else {
            // Any other layout manager falls back to the last adapter position, as if every item
            // were visible; for example, 20 items give 19.
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array.
     */
    private int getMaxPosition(int[] positions) {
        int size = positions.length;
        int maxPosition = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;
    }
}
