/*
 * Stand-in for TakePhoto 4.x's TakePhotoOptions (no registry serves TakePhoto): whether its own
 * gallery is used (the stand-in always uses the system's) and whether a camera image is turned
 * upright by its EXIF orientation.
 */
package org.devio.takephoto.model;

import java.io.Serializable;

public class TakePhotoOptions implements Serializable {
	private boolean withOwnGallery;
	private boolean correctImage;

	public boolean isCorrectImage() {
		return correctImage;
	}

	public static class Builder {
		private final TakePhotoOptions options = new TakePhotoOptions();

		public Builder setWithOwnGallery(boolean withOwnGallery) {
			options.withOwnGallery = withOwnGallery;
			return this;
		}

		public Builder setCorrectImage(boolean correctImage) {
			options.correctImage = correctImage;
			return this;
		}

		public TakePhotoOptions create() {
			return options;
		}
	}
}
