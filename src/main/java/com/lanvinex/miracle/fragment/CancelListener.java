package com.lanvinex.miracle.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Cancelling the loading dialog of PostCardPreviewFragment stops the post card upload.
 */
class CancelListener implements DialogInterface.OnCancelListener {

	private final PostCardPreviewFragment fragment;

	CancelListener(PostCardPreviewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (fragment.sendTask != null && fragment.sendTask.getStatus() != AsyncTask.Status.FINISHED) {
			fragment.sendTask.cancel(true);
		}
	}
}
