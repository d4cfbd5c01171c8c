/*
 * Handles a ListView's scroll callbacks inside a RefreshLoadLayout, on top of the project's
 * pause-on-scroll listener. On each scroll it forwards the call to an optional callback and posts
 * false to the default EventBus when the first visible position grows, or true when it shrinks.
 * When scrolling goes idle it asks the layout whether to load more, then notifies an optional
 * state callback. The layout must already hold its ListView, since canLoadMore reads it.
 */
package com.lanvinex.miracle.view;

import android.widget.AbsListView;
import android.widget.ListView;

import com.lanvinex.miracle.util.image.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class RefreshLoadOnScrollListener extends PauseOnScrollListener {
    private RefreshLoadLayout p2rv;
    private ListView lv;

    public RefreshLoadOnScrollListener(RefreshLoadLayout p2rv) {
        this.p2rv = p2rv;
    }

    public RefreshLoadOnScrollListener(RefreshLoadLayout p2rv, OnScrollStateChangedListener listener) {
        this.p2rv = p2rv;
        this.listener = listener;
    }

    public RefreshLoadOnScrollListener(RefreshLoadLayout p2rv, OnScrollListener onScrollListener) {
        this.p2rv = p2rv;
        this.mOnScrollListener = onScrollListener;
    }

    public RefreshLoadOnScrollListener(AbsListView.OnScrollListener withPause, RefreshLoadLayout p2rv) {
        super(withPause);
        this.p2rv = p2rv;
    }

    /** The older form: UIL's loader paused as the flags say, then customListener (may be null). */
    public RefreshLoadOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                                       AbsListView.OnScrollListener customListener, RefreshLoadLayout p2rv) {
        // Wraps UIL's own PauseOnScrollListener in the project's one, so the super calls drive
        // both the image pausing and customListener.
        super(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling, customListener));
        this.p2rv = p2rv;
    }

    private OnScrollListener mOnScrollListener;


    public interface OnScrollStateChangedListener {
        void onChanged(AbsListView absListView, int i);
    }

    public interface OnScrollListener {
        void onScrolld(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }


    /**
     * Starts at 0, so the first scroll to any later position posts false.
     */
    private int lastVisibleItemPosition;// 标记上次滑动位置

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrolld(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (firstVisibleItem > lastVisibleItemPosition) {
            EventBus.getDefault().post(false);

        }
        if (firstVisibleItem < lastVisibleItemPosition) {
            EventBus.getDefault().post(true);
        }
        // Equal positions post nothing and leave the stored position as it was.
        if (firstVisibleItem == lastVisibleItemPosition) {
            return;
        }
        lastVisibleItemPosition = firstVisibleItem;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Only the idle state can trigger a load, and loadData still needs the layout's enable
        // flag and its load listener.
        if (p2rv != null && scrollState == SCROLL_STATE_IDLE
                && p2rv.canLoadMore()) {
            p2rv.loadData();
        }
        if (listener != null) {
            listener.onChanged(view, scrollState);
        }
    }

    private OnScrollStateChangedListener listener;
}
