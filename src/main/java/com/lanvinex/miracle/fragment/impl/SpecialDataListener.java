package com.lanvinex.miracle.fragment.impl;

import com.lanvinex.miracle.mode.listener.DataListener;

/**
 * Tells JobListWithSpecialFragment that the send state of a job changed: update(positionId,
 * state) becomes updateSendStatus.
 */
class SpecialDataListener implements DataListener {

    private final JobListWithSpecialFragment fragment;

    SpecialDataListener(JobListWithSpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(int positionId, int state) {
        fragment.updateSendStatus(positionId, state);
    }
}
