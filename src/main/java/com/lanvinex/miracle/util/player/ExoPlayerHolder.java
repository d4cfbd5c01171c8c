package com.lanvinex.miracle.util.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer with a video and an audio renderer. prepare() has the renderer builder
 * (one of the *RendererBuilder classes) make the renderers for the media, then prepares the player
 * with them; the surface to draw on goes to the video renderer. State changes and errors reach the
 * PlayerStateListeners on the main thread, after the call that caused them has returned, as
 * ExoPlayer's own events do; release() and reset() drop the ones still pending.
 */
public class ExoPlayerHolder implements ExoPlayer.Listener {

    public static final int RENDERER_COUNT = 2;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    /**
     * Makes the renderers for one piece of media and hands them to onRenderers, or the failure to
     * onRenderersError. cancel() stops a build that is under way.
     */
    public interface PlayerListener {
        void buildRenderers(ExoPlayerHolder player);

        void cancel();
    }

    public interface PlayerStateListener {
        /** playbackState is one of ExoPlayer's STATE_ values. */
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final ExoPlayer player;
    private final PlayerListener rendererBuilder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<PlayerStateListener> listeners = new CopyOnWriteArrayList<>();

    private MediaTrackRenderer videoRenderer;
    private Surface surface;
    private boolean buildingRenderers = false;
    private boolean released = false;
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady = false;

    public ExoPlayerHolder(PlayerListener rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * The video renderer, or null until the renderers are built.
     */
    public MediaTrackRenderer getRenderer() {
        return videoRenderer;
    }

    public Surface getSurface() {
        return surface;
    }

    public void addListener(PlayerStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerStateListener listener) {
        listeners.remove(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Takes the surface away from the video renderer, waiting until it has let go of it.
     */
    public void clearSurface() {
        this.surface = null;
        pushSurface(true);
    }

    private void pushSurface(boolean blocking) {
        if (videoRenderer == null || released) {
            return;
        }
        if (blocking) {
            player.blockingSendMessage(videoRenderer, MediaTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    public void prepare() {
        if (released || rendererBuilder == null) {
            return;
        }
        rendererBuilder.cancel();
        videoRenderer = null;
        buildingRenderers = true;
        reportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builder on the main thread.
     */
    void onRenderers(MediaTrackRenderer video, MediaTrackRenderer audio) {
        if (released) {
            return;
        }
        videoRenderer = video;
        buildingRenderers = false;
        pushSurface(false);
        player.prepare(video, audio);
        if (video.getWidth() > 0 && video.getHeight() > 0) {
            final int width = video.getWidth();
            final int height = video.getHeight();
            final int rotation = video.getRotation();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerStateListener listener : listeners) {
                        listener.onVideoSizeChanged(width, height, rotation, 1f);
                    }
                }
            });
        }
    }

    /**
     * Called by the renderer builder on the main thread when the media can't be opened.
     */
    void onRenderersError(Exception e) {
        if (released) {
            return;
        }
        buildingRenderers = false;
        onPlayerError(new ExoPlaybackException(e));
        reportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (!released) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public void seekTo(long positionMs) {
        if (!released) {
            player.seekTo(positionMs);
        }
    }

    /**
     * Chooses a renderer's track; track -1 turns the renderer off (1, -1 mutes the audio).
     */
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        player.setSelectedTrack(rendererIndex, trackIndex);
    }

    public void selectTrack(int rendererIndex, int trackIndex) {
        setSelectedTrack(rendererIndex, trackIndex);
    }

    public void setRendererOption(int rendererIndex, int trackIndex) {
        setSelectedTrack(rendererIndex, trackIndex);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public int getPlaybackState() {
        return buildingRenderers ? ExoPlayer.STATE_PREPARING : player.getPlaybackState();
    }

    public void stop() {
        if (!released) {
            player.stop();
        }
    }

    /**
     * Stops playback and drops the renderers, the surface and the events not yet delivered; the
     * holder can be prepared again.
     */
    public void reset() {
        if (rendererBuilder != null) {
            rendererBuilder.cancel();
        }
        buildingRenderers = false;
        videoRenderer = null;
        surface = null;
        if (!released) {
            player.stop();
        }
        mainHandler.removeCallbacksAndMessages(null);
        lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
        lastReportedPlayWhenReady = false;
    }

    public void release() {
        reset();
        if (!released) {
            released = true;
            player.release();
        }
        listeners.clear();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        reportPlayerState();
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerStateListener listener : listeners) {
                    listener.onError(error);
                }
            }
        });
    }

    private void reportPlayerState() {
        final boolean playWhenReady = player.getPlayWhenReady();
        final int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady == playWhenReady && lastReportedPlaybackState == playbackState) {
            return;
        }
        lastReportedPlayWhenReady = playWhenReady;
        lastReportedPlaybackState = playbackState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerStateListener listener : listeners) {
                    listener.onStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }
}
