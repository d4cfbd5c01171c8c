package com.lanvinex.miracle.fragment.impl;

import com.lanvinex.miracle.mode.listener.DataListener;

/**
 * Tells JobListFragment that the send state of a job changed: update(positionId, state) becomes
 * updateSendStatus.
 */
class JobListDataListener implements DataListener {

    private final JobListFragment fragment;

    JobListDataListener(JobListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(int positionId, int state) {
        fragment.updateSendStatus(positionId, state);
    }
}
