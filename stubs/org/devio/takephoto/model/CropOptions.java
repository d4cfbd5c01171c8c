/*
 * Stand-in for TakePhoto 4.x's CropOptions (no registry serves TakePhoto): the aspect ratio the
 * picked image is cropped to. The stand-in always crops itself, whatever withOwnCrop says.
 */
package org.devio.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
	private int aspectX;
	private int aspectY;
	private boolean withOwnCrop;

	public int getAspectX() {
		return aspectX;
	}

	public int getAspectY() {
		return aspectY;
	}

	public static class Builder {
		private final CropOptions options = new CropOptions();

		public Builder setAspectX(int aspectX) {
			options.aspectX = aspectX;
			return this;
		}

		public Builder setAspectY(int aspectY) {
			options.aspectY = aspectY;
			return this;
		}

		public Builder setWithOwnCrop(boolean withOwnCrop) {
			options.withOwnCrop = withOwnCrop;
			return this;
		}

		public CropOptions create() {
			return options;
		}
	}
}
