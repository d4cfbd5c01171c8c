package com.lanvinex.miracle.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lanvinex.miracle.view.recyclerview.utils.NetworkUtils;

/**
 * Asks for the next page when a list scrolls down to its last item, once per item count (a new
 * request only after the list has grown), while loading is enabled and a network is up. Every
 * scroll also goes to the optional scroller listener.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public interface LoadNextPageListener {
        void onLoadNextPage(View view);
    }

    public interface OnScrollerListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    private final Context context;
    private final LoadNextPageListener loadNextPageListener;
    private OnScrollerListener scrollerListener;
    private boolean loadEnable = true;
    private int requestedAtCount = -1;

    /**
     * pageSize is the number of items a page brings; the next page is asked for at the last item.
     */
    public EndlessRecyclerOnScrollListener(Context context, LoadNextPageListener listener, int pageSize) {
        this.context = context;
        this.loadNextPageListener = listener;
    }

    public void setScrollerListener(OnScrollerListener scrollerListener) {
        this.scrollerListener = scrollerListener;
    }

    /**
     * False when there is no further page.
     */
    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (scrollerListener != null) {
            scrollerListener.onScrolled(recyclerView, dx, dy);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (dy <= 0 || !loadEnable || layoutManager == null) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        if (itemCount == requestedAtCount || lastVisiblePosition(layoutManager) < itemCount - 1) {
            return;
        }
        if (NetworkUtils.isNetAvailable(context)) {
            requestedAtCount = itemCount;
            if (loadNextPageListener != null) {
                loadNextPageListener.onLoadNextPage(recyclerView);
            }
        }
    }

    private int lastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int last = -1;
            for (int position : positions) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }
}
