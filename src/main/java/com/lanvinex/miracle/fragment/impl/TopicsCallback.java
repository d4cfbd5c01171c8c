/*
 * Forwards the topic list reply to JobSpecialFragment.onTopicsLoaded, but only while that fragment
 * still holds a refresh layout.
 */
package com.lanvinex.miracle.fragment.impl;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;

/**
 * Result of Job.getTopicList for JobSpecialFragment, handed to onTopicsLoaded.
 */
class TopicsCallback implements CompleteListener {

    private final JobSpecialFragment fragment;

    TopicsCallback(JobSpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Result<Object> result) {
        // When the fragment's refreshLayout is null, the result is dropped and onTopicsLoaded is
        // never called.
        if (fragment.refreshLayout != null) {
            fragment.onTopicsLoaded(result);
        }
    }
}
