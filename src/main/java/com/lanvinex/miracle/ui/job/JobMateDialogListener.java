package com.lanvinex.miracle.ui.job;

import com.lanvinex.miracle.view.Dialog;

/**
 * The answer to the hint dialog shown before applying for a job of JobDetailFragment: confirm
 * sends the application, cancel does nothing.
 */
class JobMateDialogListener implements Dialog.DialogClickListener {

	private final JobDetailFragment fragment;

	JobMateDialogListener(JobDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void confirm() {
		if (fragment.job != null) {
			fragment.sendJob();
		}
	}

	@Override
	public void cancel() {
	}
}
