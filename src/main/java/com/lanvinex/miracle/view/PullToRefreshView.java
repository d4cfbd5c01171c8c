package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Vertical layout around one scrolling child (list, grid or scroll view) from the layout file.
 * Dragging down while the child is at its top pulls out a header; released past the header height
 * it stays open and the header listener is called. Dragging up at the child's bottom does the same
 * with a footer and the footer listener. One of the complete methods closes it again.
 */
public class PullToRefreshView extends LinearLayout {

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    /** The header follows the finger at this fraction of the drag. */
    private static final float FRICTION = 0.5f;

    private View mHeaderView;
    private View mFooterView;
    private View mContentView;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;

    private float mLastMotionY;
    private int mPullState = PULL_NONE;
    private boolean mRefreshing = false;
    private boolean enablePullTorefresh = true;
    private boolean enablePullLoadMoreData = true;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (50 * density);
        mFooterHeight = mHeaderHeight;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child from the layout file is the one that scrolls.
        mContentView = getChildAt(0);
        if (mContentView != null) {
            // The child fills this view, which leaves the footer below the visible area until a
            // pull up moves everything up. A weighted child would leave room for the footer.
            LayoutParams contentParams = (LayoutParams) mContentView.getLayoutParams();
            contentParams.height = LayoutParams.MATCH_PARENT;
            contentParams.weight = 0;
        }
        mHeaderView = createSpinnerView();
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        headerParams.topMargin = -mHeaderHeight;
        addView(mHeaderView, 0, headerParams);
        mFooterView = createSpinnerView();
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    private View createSpinnerView() {
        FrameLayout frame = new FrameLayout(getContext());
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        frame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - mLastMotionY;
                if (isRefreshViewScroll(deltaY)) {
                    mLastMotionY = e.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Decides whether a move of deltaY starts a pull, and of which kind.
     */
    private boolean isRefreshViewScroll(float deltaY) {
        if (mRefreshing || mHeaderView == null || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        if (deltaY > 0 && enablePullTorefresh
                && (mContentView == null || !mContentView.canScrollVertically(-1))) {
            mPullState = PULL_DOWN;
            return true;
        }
        if (deltaY < 0 && enablePullLoadMoreData
                && (mContentView == null || !mContentView.canScrollVertically(1))) {
            mPullState = PULL_UP;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mRefreshing || mHeaderView == null) {
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - mLastMotionY;
                mLastMotionY = e.getRawY();
                int topMargin = (int) (getHeaderTopMargin() + deltaY * FRICTION);
                // A pull down never moves the header above its closed place, and a pull up never
                // moves it below.
                if (mPullState == PULL_DOWN) {
                    setHeaderTopMargin(Math.max(topMargin, -mHeaderHeight));
                } else if (mPullState == PULL_UP) {
                    setHeaderTopMargin(Math.min(topMargin, -mHeaderHeight));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int margin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN && margin >= 0) {
                    headerRefreshing();
                } else if (mPullState == PULL_UP && -margin >= mHeaderHeight + mFooterHeight) {
                    footerRefreshing();
                } else {
                    setHeaderTopMargin(-mHeaderHeight);
                }
                mPullState = PULL_NONE;
                break;
            default:
                break;
        }
        return true;
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    /**
     * Opens the header and calls the header listener, as a pull released past the header does.
     */
    public void headerRefreshing() {
        mRefreshing = true;
        if (mHeaderView != null) {
            setHeaderTopMargin(0);
        }
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mRefreshing = true;
        setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    public void startHeaderRefresh() {
        headerRefreshing();
    }

    public void startRefresh() {
        headerRefreshing();
    }

    public void autoRefresh() {
        headerRefreshing();
    }

    /**
     * Closes header or footer after a refresh or a load.
     */
    public void setRefreshComplete() {
        mRefreshing = false;
        if (mHeaderView != null) {
            setHeaderTopMargin(-mHeaderHeight);
        }
    }

    public void onRefreshComplete() {
        setRefreshComplete();
    }

    public void completeRefresh() {
        setRefreshComplete();
    }

    public void refreshComplete() {
        setRefreshComplete();
    }

    public void setEnablePullTorefresh(boolean enable) {
        enablePullTorefresh = enable;
    }

    /**
     * Whether pulling up at the bottom loads more; off when there is no further page.
     */
    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        enablePullLoadMoreData = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
