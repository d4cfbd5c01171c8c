package com.lanvinex.miracle.ui.job;

import com.lanvinex.miracle.ui.adapter.JobItemActions;

/**
 * A tap on like in a row of JobListFragment: selects that job and, unless the tap takes a like
 * back, sends Job.setGood for it.
 */
class JobItemClickHandler implements JobItemActions.NewsAdapterListener {

	private final JobListFragment fragment;

	JobItemClickHandler(JobListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGoodClick(boolean isGood, int position) {
		if (fragment.jobList == null || position < 0 || position >= fragment.jobList.size()) {
			return;
		}
		fragment.selectedJob = fragment.jobList.get(position);
		if (isGood) {
			fragment.sendGood();
		}
	}
}
