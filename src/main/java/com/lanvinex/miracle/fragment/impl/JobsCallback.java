package com.lanvinex.miracle.fragment.impl;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;

/**
 * Result of Job.getJobList for JobSearchResultFragment, handed to onJobsLoaded with whether it was
 * a load-more.
 */
class JobsCallback implements CompleteListener {

    private final JobSearchResultFragment fragment;
    private final boolean isPullUp;

    JobsCallback(JobSearchResultFragment fragment, boolean isPullUp) {
        this.fragment = fragment;
        this.isPullUp = isPullUp;
    }

    @Override
    public void onComplete(Result<Object> result) {
        if (fragment.refreshLayout != null) {
            fragment.onJobsLoaded(result, isPullUp);
        }
    }
}
