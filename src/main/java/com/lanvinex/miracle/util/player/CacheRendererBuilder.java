package com.lanvinex.miracle.util.player;

import android.content.Context;

/**
 * Renderer builder for a SmoothStreaming stream, with the options for fetching its content.
 */
public class CacheRendererBuilder extends StreamRendererBuilder {

    private final ContentOptions options;

    public CacheRendererBuilder(Context context, String userAgent, String url, ContentOptions options) {
        super(context, userAgent, url);
        this.options = options;
    }

    public ContentOptions getOptions() {
        return options;
    }
}
