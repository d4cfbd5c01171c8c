/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.engine.session), which no registry
 * serves: the settings of a recording session (length limits in seconds, video size, camera and
 * preview options, export options). Serializable, so that it travels in the recorder's Intent.
 */
package com.duanqu.qupai.engine.session;

import java.io.Serializable;

public class VideoSessionCreateInfo implements Serializable {
	float outputDurationLimit;
	double outputDurationMin;
	MovieExportOptions movieExportOptions;
	int cameraFacing;
	int videoWidth;
	int videoHeight;
	float captureHeight;
	int beautyProgress;
	boolean beautySkinViewOn;
	boolean flashLightOn;
	boolean timelineTimeIndicator;

	/** The longest recording, in seconds. */
	public float getOutputDurationLimit() {
		return outputDurationLimit;
	}

	/** The shortest recording, in seconds. */
	public double getOutputDurationMin() {
		return outputDurationMin;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public static class Builder {
		private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

		public Builder setOutputDurationLimit(float seconds) {
			info.outputDurationLimit = seconds;
			return this;
		}

		public Builder setOutputDurationMin(double seconds) {
			info.outputDurationMin = seconds;
			return this;
		}

		public Builder setMovieExportOptions(MovieExportOptions options) {
			info.movieExportOptions = options;
			return this;
		}

		public Builder setCameraFacing(int facing) {
			info.cameraFacing = facing;
			return this;
		}

		public Builder setVideoSize(int width, int height) {
			info.videoWidth = width;
			info.videoHeight = height;
			return this;
		}

		public Builder setCaptureHeight(float height) {
			info.captureHeight = height;
			return this;
		}

		public Builder setBeautyProgress(int progress) {
			info.beautyProgress = progress;
			return this;
		}

		public Builder setBeautySkinViewOn(boolean on) {
			info.beautySkinViewOn = on;
			return this;
		}

		public Builder setFlashLightOn(boolean on) {
			info.flashLightOn = on;
			return this;
		}

		public Builder setTimelineTimeIndicator(boolean on) {
			info.timelineTimeIndicator = on;
			return this;
		}

		public VideoSessionCreateInfo build() {
			return info;
		}
	}
}
