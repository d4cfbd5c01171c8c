/*
 * Stand-in for the Qupai video recorder SDK's record result, which no registry serves: reads the
 * result Intent of the stand-in recorder (com.duanqu.qupai.VideoActivity).
 */
package com.duanqu.qupai.editor;

import android.content.Intent;

import com.duanqu.qupai.VideoActivity;

public class EditorResult {
	private final Intent data;

	public EditorResult(Intent data) {
		this.data = data;
	}

	/** The recorded video's path. */
	public String getPath() {
		return data.getStringExtra(VideoActivity.RESULT_PATH);
	}

	/** The thumbnails' paths (one), never null. */
	public String[] getThumbnail() {
		String[] thumbnails = data.getStringArrayExtra(VideoActivity.RESULT_THUMBNAILS);
		return thumbnails == null ? new String[0] : thumbnails;
	}
}
