package com.lanvinex.miracle.util.player;

import android.content.Context;

/**
 * Renderer builder for a DASH stream, with the content id and the provider that licenses it.
 */
public class UrlRendererBuilder extends StreamRendererBuilder {

    private final SourceInfo sourceInfo;

    public UrlRendererBuilder(Context context, String userAgent, String url, SourceInfo sourceInfo) {
        super(context, userAgent, url);
        this.sourceInfo = sourceInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }
}
