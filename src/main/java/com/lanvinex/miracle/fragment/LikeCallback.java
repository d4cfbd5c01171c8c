package com.lanvinex.miracle.fragment;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.util.ToastUtil;

/**
 * Result of Organization.setGood for one activity of UnionActivityListFragment: on success the
 * activity is marked liked, its like count goes up by one and the list is redrawn; otherwise the
 * error text is shown.
 */
class LikeCallback implements CompleteListener {

	private final UnionActivityListFragment fragment;
	private final UnionActivity activity;

	LikeCallback(UnionActivityListFragment fragment, UnionActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onComplete(Result<Object> result) {
		if (result == null || fragment.listView == null) {
			return;
		}
		if (result.getnFlag() == 1) {
			activity.setnUserGoodStatus(1);
			activity.setnGoodCount(activity.getnGoodCount() + 1);
			fragment.notifyAdapterChanged(fragment.listView);
		} else {
			ToastUtil.showToast(fragment.getActivity(), result.getStrError());
		}
	}
}
