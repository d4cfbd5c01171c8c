package com.lanvinex.miracle.fragment.impl;

/**
 * Posted to the refresh layout of JobSpecialFragment: shows the refresh spinner once the layout
 * is ready (the request itself starts at once).
 */
class ReloadRunnable implements Runnable {

    private final JobSpecialFragment fragment;

    ReloadRunnable(JobSpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(true);
        }
    }
}
