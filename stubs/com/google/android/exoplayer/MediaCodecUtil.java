/*
 * Stand-in for ExoPlayer r1's MediaCodecUtil (no registry serves ExoPlayer r1): only the failure of
 * a decoder query, which the player code tells apart.
 */
package com.google.android.exoplayer;

public final class MediaCodecUtil {
	private MediaCodecUtil() {
	}

	public static class DecoderQueryException extends Exception {
		public DecoderQueryException(Throwable cause) {
			super("Failed to query underlying media codecs", cause);
		}
	}
}
