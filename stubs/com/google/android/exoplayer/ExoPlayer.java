/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry serves. A player is
 * a renderer, so this is a plain stand-in that lets the player code run: Factory.newInstance makes
 * a player that walks the r1 states (idle, preparing, buffering, ready, ended) on the main thread,
 * tells its listeners, and keeps time and the duration its renderers report, drawing nothing.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {
	int STATE_IDLE = 1;
	int STATE_PREPARING = 2;
	int STATE_BUFFERING = 3;
	int STATE_READY = 4;
	int STATE_ENDED = 5;
	long UNKNOWN_TIME = -1;

	final class Factory {
		private Factory() {
		}

		public static ExoPlayer newInstance(int rendererCount) {
			return new StandInPlayer();
		}

		public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
			return new StandInPlayer();
		}
	}

	interface Listener {
		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onPlayWhenReadyCommitted();

		void onPlayerError(ExoPlaybackException error);
	}

	/** Something that messages can be sent to, such as a renderer (a surface for a video one). */
	interface ExoPlayerComponent {
		void handleMessage(int messageType, Object message) throws ExoPlaybackException;
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);

	int getPlaybackState();

	void prepare(TrackRenderer... renderers);

	void setSelectedTrack(int rendererIndex, int trackIndex);

	int getSelectedTrack(int rendererIndex);

	void setPlayWhenReady(boolean playWhenReady);

	boolean getPlayWhenReady();

	void seekTo(long positionMs);

	void stop();

	void release();

	void sendMessage(ExoPlayerComponent target, int messageType, Object message);

	void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

	long getDuration();

	long getCurrentPosition();

	long getBufferedPosition();

	int getBufferedPercentage();
}
