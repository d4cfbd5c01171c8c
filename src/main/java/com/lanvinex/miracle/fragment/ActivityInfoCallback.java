package com.lanvinex.miracle.fragment;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.util.ToastUtil;

/**
 * Result of Organization.getActivityInfo for UnionActivityDetailFragment: ends the pull refresh
 * and, on success, shows the activity that came back (arrActivityInfo); otherwise the error text.
 */
class ActivityInfoCallback implements CompleteListener {

	private final UnionActivityDetailFragment fragment;

	ActivityInfoCallback(UnionActivityDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(Result<Object> result) {
		if (fragment.refreshView == null || result == null) {
			return;
		}
		fragment.refreshView.setRefreshComplete();
		UnionActivity activity = result.getArrActivityInfo();
		if (result.getnFlag() == 1 && activity != null) {
			fragment.activity = activity;
			fragment.showActivity();
		} else if (result.getnFlag() != 1) {
			ToastUtil.showToast(fragment.getActivity(), result.getStrError());
		}
	}
}
