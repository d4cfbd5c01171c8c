package com.lanvinex.miracle.fragment.impl;

/**
 * Posted to the refresh layout of JobSearchResultFragment: shows the refresh spinner once the
 * layout is ready (the request itself starts at once).
 */
class RefreshRunnable implements Runnable {

    private final JobSearchResultFragment fragment;

    RefreshRunnable(JobSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(true);
        }
    }
}
