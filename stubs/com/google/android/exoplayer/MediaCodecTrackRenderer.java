/*
 * Stand-in for ExoPlayer r1's MediaCodecTrackRenderer (no registry serves ExoPlayer r1). The
 * stand-in decodes nothing; the player code reads the decoder failure it would report.
 */
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {
	/** A decoder that could not be found or started, the cause of an ExoPlaybackException. */
	public static class DecoderInitializationException extends Exception {
		/** The decoder that failed to start, or null when none was found. */
		public final String decoderName;
		public final String mimeType;
		public final boolean secureDecoderRequired;

		public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, String decoderName, Throwable cause) {
			super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
			this.decoderName = decoderName;
			this.mimeType = mimeType;
			this.secureDecoderRequired = secureDecoderRequired;
		}
	}
}
