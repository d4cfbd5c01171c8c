package com.lanvinex.miracle.fragment;

import android.view.ViewTreeObserver;

/**
 * Once the content area of PostCardEditTempFragment is measured, its height becomes the largest
 * width of the rotated template and the template is laid out; the listener then removes itself.
 */
class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private final PostCardEditTempFragment fragment;

	PreDrawListener(PostCardEditTempFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreDraw() {
		fragment.maxHeight = fragment.contentLayout.getMeasuredHeight();
		fragment.layoutTemplate();
		fragment.contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
		return false;
	}
}
