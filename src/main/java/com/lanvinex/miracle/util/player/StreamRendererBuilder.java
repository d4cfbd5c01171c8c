package com.lanvinex.miracle.util.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Renderer builder for a streamed media (an HLS playlist); a stream's duration is not known ahead.
 */
public class StreamRendererBuilder extends RendererBuilder {

    protected final String url;

    public StreamRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent);
        this.url = url;
    }

    @Override
    protected boolean setDataSource(MediaMetadataRetriever retriever) {
        return false;
    }
}
