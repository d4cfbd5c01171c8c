/*
 * Stand-in for ExoPlayer r1's ExoPlaybackException (no registry serves ExoPlayer r1): a playback
 * error handed to the player's listeners.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
	public ExoPlaybackException(String message) {
		super(message);
	}

	public ExoPlaybackException(Throwable cause) {
		super(cause);
	}

	public ExoPlaybackException(String message, Throwable cause) {
		super(message, cause);
	}
}
