/*
 * Stand-in for TakePhoto 4.x's CompressConfig (no registry serves TakePhoto): the largest file size
 * in bytes, the largest side in pixels, and whether the uncompressed file is kept.
 */
package org.devio.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {
	private int maxSize = 100 * 1024;
	private int maxPixel = 1200;
	private boolean enableReserveRaw = true;

	public int getMaxSize() {
		return maxSize;
	}

	public int getMaxPixel() {
		return maxPixel;
	}

	public boolean isEnableReserveRaw() {
		return enableReserveRaw;
	}

	public static class Builder {
		private final CompressConfig config = new CompressConfig();

		/** In bytes. */
		public Builder setMaxSize(int maxSize) {
			config.maxSize = maxSize;
			return this;
		}

		/** The longest side. */
		public Builder setMaxPixel(int maxPixel) {
			config.maxPixel = maxPixel;
			return this;
		}

		/** Keep the uncompressed file beside the compressed one. */
		public Builder enableReserveRaw(boolean enableReserveRaw) {
			config.enableReserveRaw = enableReserveRaw;
			return this;
		}

		public CompressConfig create() {
			return config;
		}
	}
}
