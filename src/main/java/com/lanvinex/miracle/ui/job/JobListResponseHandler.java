package com.lanvinex.miracle.ui.job;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ActivityCallback;
import com.lanvinex.miracle.util.ToastUtil;

/**
 * Result of a page of Job.getJobList for JobListFragment: ends the refresh; on success page 1
 * replaces the list and later pages are appended, the next request asks for the following page,
 * and load-more stays on while pages remain. A failure shows strMsg.
 */
class JobListResponseHandler implements ActivityCallback {

	private final JobListFragment fragment;

	JobListResponseHandler(JobListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(Result<Object> result) {
		if (fragment.refreshView == null || result == null) {
			return;
		}
		fragment.refreshView.setRefreshComplete();
		if (result.getnFlag() != 1) {
			ToastUtil.show(fragment.getActivity(), result.getStrMsg());
			return;
		}
		if (result.getnCurPage() <= 1) {
			fragment.jobList.clear();
		}
		if (result.getArrJobList() != null) {
			fragment.jobList.addAll(result.getArrJobList());
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.currentPage = result.getnCurPage() + 1;
		fragment.refreshView.setEnablePullLoadMoreDataStatus(result.getnCurPage() < result.getnMaxPage());
	}
}
