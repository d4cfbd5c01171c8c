package com.lanvinex.miracle.fragment.impl;

import com.lanvinex.miracle.mode.listener.DataListener;

/**
 * Tells JobSpecialFragment that the send state of a job changed: update(positionId, state) becomes
 * updateSendStatus.
 */
class HotDataListener implements DataListener {

    private final JobSpecialFragment fragment;

    HotDataListener(JobSpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(int positionId, int state) {
        fragment.updateSendStatus(positionId, state);
    }
}
