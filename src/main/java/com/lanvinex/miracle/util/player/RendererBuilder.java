package com.lanvinex.miracle.util.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Base of the renderer builders: on a background thread it reads what the media tells about
 * itself (duration, video size and rotation), then hands a video and an audio renderer to the
 * player on the main thread. A media that can't be opened is reported as an error instead.
 */
abstract class RendererBuilder implements ExoPlayerHolder.PlayerListener {

    protected final Context context;
    protected final String userAgent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Counts builds and cancels; a finished build only counts if nothing came after it. */
    private int generation = 0;

    RendererBuilder(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    /**
     * Points the retriever at the media. Returns false for media it can't read (stream manifests),
     * whose duration and size stay unknown.
     */
    protected abstract boolean setDataSource(MediaMetadataRetriever retriever);

    @Override
    public void buildRenderers(final ExoPlayerHolder player) {
        final int build = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long durationUs = TrackRenderer.UNKNOWN_TIME_US;
                int width = 0;
                int height = 0;
                int rotation = 0;
                Exception error = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (setDataSource(retriever)) {
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (duration != null) {
                            durationUs = Long.parseLong(duration) * 1000;
                        }
                        width = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        height = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        rotation = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    }
                } catch (RuntimeException e) {
                    error = e;
                } finally {
                    try { retriever.release(); } catch (Exception ignored) { }
                }
                final Exception buildError = error;
                final MediaTrackRenderer video = new MediaTrackRenderer(durationUs, width, height, rotation);
                final MediaTrackRenderer audio = new MediaTrackRenderer(durationUs, 0, 0, 0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (build != generation) {
                            return;
                        }
                        if (buildError != null) {
                            player.onRenderersError(buildError);
                        } else {
                            player.onRenderers(video, audio);
                        }
                    }
                });
            }
        }, "RendererBuilder").start();
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void cancel() {
        generation++;
    }
}
