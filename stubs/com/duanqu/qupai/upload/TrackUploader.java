/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.upload), which no
 * registry serves and which the shipped tracking code uses: sends usage events to Qupai's
 * statistics server. That is an analytics service, which can't be had here: this plain stand-in
 * writes the events to the log.
 */
package com.duanqu.qupai.upload;

import android.content.Context;
import android.util.Log;

import java.util.List;

public final class TrackUploader {
	private static final TrackUploader INSTANCE = new TrackUploader();

	private TrackUploader() {
	}

	public static TrackUploader getInstance() {
		return INSTANCE;
	}

	public void startTrack(List<TrackEvent> events, Context context) {
		Log.d("TrackUploader", String.valueOf(events));
	}
}
