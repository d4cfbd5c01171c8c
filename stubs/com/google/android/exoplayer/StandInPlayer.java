/*
 * Stand-in for ExoPlayer r1's player (no registry serves ExoPlayer r1); see ExoPlayer. prepare goes
 * to preparing, then buffering, then ready; while ready and playing the position runs with the
 * clock and the player ends at the duration its renderers report (with none known, it runs until
 * stopped). Every change is told to the listeners on the main thread.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

final class StandInPlayer implements ExoPlayer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			positionMs = durationMs;
			startedAt = -1;
			setState(STATE_ENDED);
		}
	};
	private int state = STATE_IDLE;
	private boolean playWhenReady;
	private long durationMs = UNKNOWN_TIME;
	private long positionMs;
	/** The clock when play last started at positionMs, or -1 while not running. */
	private long startedAt = -1;
	private int[] selectedTracks = new int[0];

	@Override
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public int getPlaybackState() {
		return state;
	}

	@Override
	public void prepare(TrackRenderer... renderers) {
		durationMs = UNKNOWN_TIME;
		for (TrackRenderer renderer : renderers) {
			long us = renderer == null ? TrackRenderer.UNKNOWN_TIME_US : renderer.getDurationUs();
			if (us != TrackRenderer.UNKNOWN_TIME_US) {
				durationMs = Math.max(durationMs, us / 1000);
			}
		}
		if (selectedTracks.length < renderers.length) {
			selectedTracks = Arrays.copyOf(selectedTracks, renderers.length);
		}
		setState(STATE_PREPARING);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (state == STATE_PREPARING) {
					setState(STATE_BUFFERING);
					setState(STATE_READY);
				}
			}
		});
	}

	@Override
	public void setSelectedTrack(int rendererIndex, int trackIndex) {
		if (selectedTracks.length <= rendererIndex) {
			selectedTracks = Arrays.copyOf(selectedTracks, rendererIndex + 1);
		}
		selectedTracks[rendererIndex] = trackIndex;
	}

	@Override
	public int getSelectedTrack(int rendererIndex) {
		return rendererIndex < selectedTracks.length ? selectedTracks[rendererIndex] : 0;
	}

	@Override
	public void setPlayWhenReady(boolean playWhenReady) {
		if (this.playWhenReady == playWhenReady) {
			return;
		}
		this.playWhenReady = playWhenReady;
		clock();
		// Both callbacks come at once here, while ExoPlayer r1 calls onPlayWhenReadyCommitted only
		// later, once its playback thread has taken the change.
		for (Listener listener : listeners) {
			listener.onPlayerStateChanged(playWhenReady, state);
			listener.onPlayWhenReadyCommitted();
		}
	}

	@Override
	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	@Override
	public void seekTo(long positionMs) {
		this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs) : Math.min(Math.max(0, positionMs), durationMs);
		if (state == STATE_ENDED) {
			state = STATE_READY;
		}
		clock();
	}

	@Override
	public void stop() {
		positionMs = getCurrentPosition();
		startedAt = -1;
		main.removeCallbacks(end);
		setState(STATE_IDLE);
	}

	@Override
	public void release() {
		stop();
		main.removeCallbacksAndMessages(null);
		listeners.clear();
	}

	@Override
	public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
		// The message is handled at once on the calling thread, unlike ExoPlayer r1, whose
		// sendMessage hands it to the playback thread and returns without waiting.
		blockingSendMessage(target, messageType, message);
	}

	@Override
	public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
		try {
			target.handleMessage(messageType, message);
		} catch (ExoPlaybackException e) {
			for (Listener listener : listeners) {
				listener.onPlayerError(e);
			}
		}
	}

	@Override
	public long getDuration() {
		return durationMs;
	}

	@Override
	public long getCurrentPosition() {
		if (startedAt < 0) {
			return positionMs;
		}
		long position = positionMs + SystemClock.elapsedRealtime() - startedAt;
		return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
	}

	@Override
	public long getBufferedPosition() {
		return state == STATE_READY || state == STATE_ENDED ? (durationMs == UNKNOWN_TIME ? UNKNOWN_TIME : durationMs) : getCurrentPosition();
	}

	@Override
	public int getBufferedPercentage() {
		long buffered = getBufferedPosition();
		return durationMs <= 0 || buffered == UNKNOWN_TIME ? 0 : (int) Math.min(100, buffered * 100 / durationMs);
	}

	private void setState(int newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		clock();
		for (Listener listener : listeners) {
			listener.onPlayerStateChanged(playWhenReady, state);
		}
	}

	/** Starts or stops the clock and the end timer to match the state. */
	private void clock() {
		positionMs = getCurrentPosition();
		main.removeCallbacks(end);
		if (state == STATE_READY && playWhenReady) {
			startedAt = SystemClock.elapsedRealtime();
			if (durationMs != UNKNOWN_TIME) {
				main.postDelayed(end, Math.max(0, durationMs - positionMs));
			}
		} else {
			startedAt = -1;
		}
	}
}
