package com.lanvinex.miracle.ui.job;

import com.lanvinex.miracle.event.listener.DataChangeListener;

import java.io.Serializable;

/**
 * Tells JobListFragment that a job was liked elsewhere: onDataChange(positionId, goodCount) becomes
 * updateGoodStatus.
 */
class JobGoodObserver implements DataChangeListener {

	private final JobListFragment fragment;

	JobGoodObserver(JobListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDataChange(int positionId, int goodCount, Serializable data) {
		if (fragment.adapter != null) {
			fragment.updateGoodStatus(positionId, goodCount);
		}
	}
}
