/*
 * Stand-in for the Qupai video recorder SDK's draft manager, which no registry serves: deletes
 * the draft directory of a recording, named in the stand-in recorder's result
 * (com.duanqu.qupai.VideoActivity). The exported video and thumbnail stay.
 */
package com.duanqu.qupai.android.app;

import android.content.Intent;

import com.duanqu.qupai.VideoActivity;

import java.io.File;

public class QupaiDraftManager {
	public void deleteDraft(Intent data) {
		String draft = data == null ? null : data.getStringExtra(VideoActivity.RESULT_DRAFT);
		if (draft != null) {
			delete(new File(draft));
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
