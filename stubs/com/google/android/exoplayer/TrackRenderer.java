/*
 * Stand-in for ExoPlayer r1's TrackRenderer (no registry serves ExoPlayer r1). The stand-in player
 * renders nothing: a renderer only tells the media's duration and takes messages (a video
 * renderer's surface, for one).
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
	public static final long UNKNOWN_TIME_US = -1;

	/** The media's duration in microseconds, or UNKNOWN_TIME_US. */
	protected abstract long getDurationUs();

	@Override
	public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
	}
}
