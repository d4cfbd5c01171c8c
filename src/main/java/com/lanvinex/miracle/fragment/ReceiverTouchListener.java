package com.lanvinex.miracle.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch on the root of PostCardReceiverFragment, so touches on its empty space do
 * not reach the screens stacked under it.
 */
class ReceiverTouchListener implements View.OnTouchListener {

	private final PostCardReceiverFragment fragment;

	ReceiverTouchListener(PostCardReceiverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return fragment.isAdded();
	}
}
