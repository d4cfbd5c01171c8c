package com.lanvinex.miracle.fragment;

import android.view.ViewTreeObserver;

/**
 * Once the content area of PostCardPreviewFragment is measured, its height becomes the largest
 * width of the rotated card and the card is laid out; the listener then removes itself.
 */
class PreDrawListener2 implements ViewTreeObserver.OnPreDrawListener {

	private final PostCardPreviewFragment fragment;

	PreDrawListener2(PostCardPreviewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreDraw() {
		fragment.maxWidth = fragment.contentLayout.getMeasuredHeight();
		fragment.adjustLayout();
		fragment.contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
		return false;
	}
}
