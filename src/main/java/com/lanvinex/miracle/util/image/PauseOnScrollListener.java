package com.lanvinex.miracle.util.image;

import android.widget.AbsListView;

/**
 * Listener-decorator that pauses the Fresco image pipeline while an {@link android.widget.AbsListView AbsListView}
 * is flinging and resumes it when scrolling stops.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private boolean pauseOnScroll = false;
    private boolean pauseOnFling = true;
    private AbsListView.OnScrollListener externalListener;

    /**
     * Constructor
     */
    public PauseOnScrollListener() {
    }

    /**
     * Constructor
     *
     * @param externalListener      Listener for {@link android.widget.AbsListView AbsListView} scrolling listening for
     *                              adding additional functionality
     */
    public PauseOnScrollListener(AbsListView.OnScrollListener externalListener) {
        this.externalListener = externalListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                FrescoHelper.resumePipeline();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            case SCROLL_STATE_FLING:
                FrescoHelper.pausePipeline();
                break;
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalListener != null) {
            externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
