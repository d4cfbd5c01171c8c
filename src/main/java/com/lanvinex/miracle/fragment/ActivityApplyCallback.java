package com.lanvinex.miracle.fragment;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.util.ToastUtil;

/**
 * Result of Organization.activityApply for UnionActivityDetailFragment: closes the loading dialog;
 * on success the activity is marked as applied (join status 1, under review) and shown again,
 * otherwise the error text is shown.
 */
class ActivityApplyCallback implements CompleteListener {

	private final UnionActivityDetailFragment fragment;

	ActivityApplyCallback(UnionActivityDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(Result<Object> result) {
		if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
			fragment.loadingDialog.dismiss();
		}
		if (result == null || fragment.getActivity() == null) {
			return;
		}
		if (result.getnFlag() == 1) {
			ToastUtil.showToast(fragment.getActivity(), R.string.warn_union_activity_apply);
			fragment.activity.setnJoinStatus(1);
			fragment.showActivity();
		} else {
			ToastUtil.showToast(fragment.getActivity(), result.getStrError());
		}
	}
}
