/*
 * Adds load-more paging to a ListView, GridView or RecyclerView child of a SwipeRefreshLayout.
 * setOnLoadListener finds the child and attaches a shared footer and a scroll listener. When
 * scrolling goes idle at the bottom after an upward drag of at least the touch slop, and loading
 * is enabled, setLoading(true) shows the footer, moves to the last item and calls onLoad. Callers
 * end a load with setLoading(false) or setRefreshComplete, which hide the footer and reset the
 * recorded drag. Pull-to-refresh is forwarded from the base class to this class's own
 * OnRefreshListener.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.Logger;

public class RefreshLoadLayout extends SwipeRefreshLayout implements
        SwipeRefreshLayout.OnRefreshListener {
    private LayoutInflater inflate;
    private View footerLayout;
    private LinearLayout footerParent;
    /**
     * Blocks canLoadMore from starting a second load while true. setLoading(false) clears it.
     */
    public boolean isLoading = false; // 正在加载
    private float mPrevX;
    /**
     * The system touch slop in pixels. It serves both as the horizontal interception threshold and
     * as the minimum upward drag.
     */
    private final int mTouchSlop;

    /**
     * False by default, so no load starts until setLoadDataEnable(true) is called, even when a
     * load listener is set.
     */
    private boolean loadDataEnable = false;

    private ListView mListView;
    private GridViewWithHeaderAndFooter mGridView;
    private CustomRecyclerView mRecyclerView;

    /**
     * Raw screen Y of the last down event and the last up event. isPullingUp compares them, and
     * both are reset to 0 when a load ends.
     */
    private float firstTouchY;
    private float lastTouchY;


    private OnLoadListener mOnLoadListener;
    /**
     * This is the nested interface, not the base class's one. The base class is given this
     * instance instead, and onRefresh forwards to this field.
     */
    private OnRefreshListener mOnRefreshlistener;

    //监听recyclerview滑动
    public interface onScrollListener {
        void onScroll(View view, int dx, int dy);
    }

    private onScrollListener mOnScrollListener;

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }


    /**
     * Scans the children present at the time of the call, so the child must already be added. Each
     * call adds the footer and a scroll listener again, so it is meant to be called once.
     */
    public void setOnLoadListener(OnLoadListener listener) {
        setChildViewListener();
        if (listener != null)
            this.mOnLoadListener = listener;

    }

    /**
     * A null listener is ignored, which keeps any earlier one.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        if (listener != null)
            this.mOnRefreshlistener = listener;

    }

    public RefreshLoadLayout(Context context) {
        this(context, null);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflate = LayoutInflater.from(context);
        // The footer is inflated once and shared by whichever child is found. It stays GONE until
        // a load starts.
        footerLayout = inflate.inflate(R.layout.listview_footer, null);
        footerLayout.setVisibility(View.GONE);
        this.setColorSchemeResources(R.color.bg_top_bar);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // A horizontal move more than the touch slop plus 60 px away from the down point
                // stops interception and leaves the gesture to the child. For example, with a slop
                // of 24, moves beyond 84 px pass through. All other cases fall to the base class.
                if (xDiff > mTouchSlop + 60) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setChildViewListener() {
        // Returns at the first ListView. For a GridView or RecyclerView it keeps scanning, so a
        // later child of the same kind would overwrite the field and get a footer too.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                addChildFootView(mListView);
                return;
            } else if (getChildAt(i) instanceof GridView) {
                mGridView = (GridViewWithHeaderAndFooter) getChildAt(i);
                addChildFootView(mGridView);
            } else if (getChildAt(i) instanceof RecyclerView) {
                mRecyclerView = (CustomRecyclerView) getChildAt(i);
                addChildFootView(mRecyclerView);
            }
        }
    }

    /**
     * The child argument only picks the branch. The footer and the listeners go onto the matching
     * field, which setChildViewListener has just set to that same view.
     */
    public void addChildFootView(final ViewGroup child) {
        if (child != null) {
            if (child instanceof ListView) {
                mListView.addFooterView(footerLayout);
                // setOnScrollListener replaces any earlier ListView scroll listener, and
                // setViewOnScrollListener later replaces this one in turn.
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                        // Uses RecyclerView.SCROLL_STATE_IDLE, whose value of 0 is the same as
                        // AbsListView's idle state.
                        if (i == RecyclerView.SCROLL_STATE_IDLE
                                && canLoadMore((ListView) child)) {
                            loadData();
                            if (listener != null) {
                                listener.onChanged();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }
                });
            } else if (child instanceof GridView) {
                mGridView.addFooterView(footerLayout);
                mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                        if (i == RecyclerView.SCROLL_STATE_IDLE
                                && canLoadMore((GridView) child)) {
                            loadData();
                            if (listener != null) {
                                listener.onChanged();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }
                });
            } else if (child instanceof RecyclerView) {
                mRecyclerView.addFootView(footerLayout);
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                                && canLoadMore(child)) {
                            loadData();
                            if (listener != null) {
                                listener.onChanged();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Only the RecyclerView branch forwards each scroll delta to the listener
                        // given through setOnScrollListener.
                        if (mOnScrollListener != null) {
                            mOnScrollListener.onScroll(recyclerView, dx, dy);
                        }

                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * This overload checks only mListView. RefreshLoadOnScrollListener calls it.
     */
    public boolean canLoadMore() {
        return isBottom() && !isLoading && isPullingUp();
    }


    private boolean isBottom() {

        // The bottom is reached when the adapter's last position is visible and its view ends at
        // or above the list's height. For example, with 20 items, position 19 visible and a bottom
        // of 800 in an 800 px list, it returns true.
        return mListView.getCount() > 0
                && mListView.getLastVisiblePosition() ==
                mListView.getAdapter().getCount() - 1
                && mListView.getChildAt(mListView.getChildCount() - 1)
                .getBottom() <=
                mListView.getHeight();
    }

    public boolean canLoadMore(ViewGroup child) {
        return isBottom(child) && !isLoading && isPullingUp();
    }


    private boolean isBottom(ViewGroup child) {
        if (child != null) {
            if (child instanceof ListView && mListView.getCount() > 0
                    && mListView.getLastVisiblePosition() ==
                    mListView.getAdapter().getCount() - 1
                    && mListView.getChildAt(mListView.getChildCount() - 1)
                    .getBottom() <=
                    mListView.getHeight()) {
                return true;
            } else if (child instanceof GridView && mGridView.getCount() > 0
                    && mGridView.getLastVisiblePosition() ==
                    mGridView.getAdapter().getCount() - 1
                    && mGridView.getChildAt(mGridView.getChildCount() - 1)
                    .getBottom() <=
                    mGridView.getHeight()) {
                return true;
            } else if (child instanceof RecyclerView && mRecyclerView.getChildCount() > 0
                    && mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1).getBottom() <=
                    mRecyclerView.getHeight()) {
                return true;
            }
        }
        return false;
    }

    private boolean isPullingUp() {
        // Positive when the finger ended higher than it started. For example, a down at 900 and an
        // up at 850 give 50, which passes a slop of 24. With both values at 0 the result is 0,
        // which fails for any positive slop.
        return (firstTouchY - lastTouchY) >= mTouchSlop;
    }

    public void loadData() {
        // Needs both a load listener and setLoadDataEnable(true); otherwise idle scrolls at the
        // bottom do nothing.
        if (mOnLoadListener != null && loadDataEnable) {

            // 设置状态
            setLoading(true);
        }
    }


    public void setLoading(boolean loading) {
        // ListView or GridView takes precedence over RecyclerView.
        if (mListView != null || mGridView != null) {
            isLoading = loading;
            if (isLoading) {
                // Starting a load stops a running refresh indicator, so the two never show
                // together.
                if (isRefreshing()) {
                    setRefreshing(false);
                }
                footerLayout.setVisibility(View.VISIBLE);

                if (mListView != null) {
                    // Moves the selection to the last adapter item so the list stays at its end
                    // while the footer shows.
                    mListView.setSelection(mListView.getAdapter().getCount() - 1);
                } else if (mGridView != null) {
                    mGridView.setSelection(mGridView.getAdapter().getCount() - 1);
                }
                mOnLoadListener.onLoad();
            } else {
                footerLayout.setVisibility(View.GONE);
                // Clearing the drag positions makes isPullingUp false until a new gesture, so the
                // old drag cannot start another load at once.
                firstTouchY = 0;
                lastTouchY = 0;
                isLoading = false;
            }
        } else if (mRecyclerView != null) {
            Logger.info("RecyclerView", "mRecyclerView!=null" + loading);
            isLoading = loading;
            if (isLoading) {
                if (isRefreshing()) {
                    setRefreshing(false);
                }
                footerLayout.setVisibility(View.VISIBLE);

                if (mRecyclerView != null) {
                    mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                }
                mOnLoadListener.onLoad();
            } else {
                footerLayout.setVisibility(View.GONE);
                firstTouchY = 0;
                lastTouchY = 0;
                isLoading = false;
                Logger.info("RecyclerView", "isLoading->false");
            }
        }
    }


    public void setLoadDataEnable(boolean enable) {
        loadDataEnable = enable;
    }

    /** The older callers' form: VISIBLE shows the refresh indicator, any other value hides it. */
    public void setRefreshViewVisibility(int visibility) {
        setRefreshing(visibility == View.VISIBLE);
    }

    /** The older callers' form for the load-more footer: hiding it ends the loading state. */
    public void setLoadingLayoutVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            setLoading(false);
        }
    }

    /**
     * On a ListView this replaces the listener that addChildFootView set, so loading then depends
     * on the given listener calling canLoadMore. It has no effect for grid or recycler children.
     */
    public void setViewOnScrollListener(RefreshLoadOnScrollListener scrollListener) {
        if (mListView != null)
            mListView.setOnScrollListener(scrollListener);
    }

    public interface OnScrollStateChangedListener {
        void onChanged();
    }

    private OnScrollStateChangedListener listener;


    @Override
    public void onRefresh() {
        if (mOnRefreshlistener != null) {
            mOnRefreshlistener.onRefresh();
        }
    }


    public void setOnScrollListener(onScrollListener listener) {
        this.mOnScrollListener = listener;
    }


    /**
     * 停止刷新
     */
    public void setRefreshComplete() {
        // Ends both states; setLoading(false) also resets the recorded drag positions.
        setRefreshing(false);
        setLoading(false);

    }


    /**
     * 开始刷新
     */
    public void headerRefreshing() {
        // Runs on a posted Runnable, and calls the listener directly because setRefreshing(true)
        // does not notify the base refresh listener.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (mOnRefreshlistener != null) {
                    mOnRefreshlistener.onRefresh();
                }
            }
        });
    }


}
