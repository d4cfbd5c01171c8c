/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.engine.session), which no registry
 * serves: the encoder settings for the exported video. The stand-in recorder encodes nothing, so
 * it only keeps them.
 */
package com.duanqu.qupai.engine.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MovieExportOptions implements Serializable {
	String videoProfile;
	int videoBitrate;
	String videoPreset;
	int videoRateCRF;
	int outputVideoLevel;
	String outputVideoTune;
	final Map<String, String> muxerOptions = new HashMap<String, String>();

	public static class Builder {
		private final MovieExportOptions options = new MovieExportOptions();

		public Builder setVideoProfile(String profile) {
			options.videoProfile = profile;
			return this;
		}

		public Builder setVideoBitrate(int bitrate) {
			options.videoBitrate = bitrate;
			return this;
		}

		public Builder setVideoPreset(String preset) {
			options.videoPreset = preset;
			return this;
		}

		public Builder setVideoRateCRF(int crf) {
			options.videoRateCRF = crf;
			return this;
		}

		public Builder setOutputVideoLevel(int level) {
			options.outputVideoLevel = level;
			return this;
		}

		public Builder setOutputVideoTune(String tune) {
			options.outputVideoTune = tune;
			return this;
		}

		public Builder configureMuxer(String key, String value) {
			options.muxerOptions.put(key, value);
			return this;
		}

		public MovieExportOptions build() {
			return options;
		}
	}
}
