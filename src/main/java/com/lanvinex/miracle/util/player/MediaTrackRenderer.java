package com.lanvinex.miracle.util.player;

import android.view.Surface;

import com.google.android.exoplayer.TrackRenderer;

/**
 * A renderer made by a renderer builder: it carries what the builder found out about the media
 * (its duration and, for video, its size) and, for video, the surface the player is to draw on.
 */
public class MediaTrackRenderer extends TrackRenderer {

    /** Message that hands a video renderer its Surface (or null to take it away). */
    public static final int MSG_SET_SURFACE = 1;

    private final long durationUs;
    private final int width;
    private final int height;
    private final int rotation;
    private Surface surface;

    MediaTrackRenderer(long durationUs, int width, int height, int rotation) {
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    protected long getDurationUs() {
        return durationUs;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    public Surface getSurface() {
        return surface;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getRotation() {
        return rotation;
    }

    /**
     * Lets go of the surface.
     */
    public void release() {
        surface = null;
    }
}
