package com.lanvinex.miracle.ui.job;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ActivityCallback;
import com.lanvinex.miracle.util.ToastUtil;

/**
 * Result of Job.setGood for the selected job of JobListFragment: closes the loading dialog; on
 * success the job is marked liked with the count the server returns (nGoodCount), otherwise
 * strMsg is shown.
 */
class JobGoodResponseHandler implements ActivityCallback {

	private final JobListFragment fragment;

	JobGoodResponseHandler(JobListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(Result<Object> result) {
		if (fragment.loadingDialog == null || result == null) {
			return;
		}
		fragment.loadingDialog.dismiss();
		if (result.getnFlag() == 1 && fragment.selectedJob != null) {
			fragment.updateGoodStatus(fragment.selectedJob.getnPositionID(), result.getnGoodCount());
		} else if (result.getnFlag() != 1) {
			ToastUtil.show(fragment.getActivity(), result.getStrMsg());
		}
	}
}
