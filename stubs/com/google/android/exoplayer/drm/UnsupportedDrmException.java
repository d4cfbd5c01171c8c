/*
 * Stand-in for ExoPlayer r1's UnsupportedDrmException (no registry serves ExoPlayer r1): DRM the
 * device cannot play, with the reason the player code reads.
 */
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
	public static final int REASON_UNSUPPORTED_SCHEME = 1;
	public static final int REASON_INSTANTIATION_ERROR = 2;

	public final int reason;

	public UnsupportedDrmException(int reason) {
		this.reason = reason;
	}
}
