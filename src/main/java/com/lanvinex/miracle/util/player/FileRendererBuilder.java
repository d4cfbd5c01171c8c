/*
 * Opens one media URI for metadata reading. Web URIs reach the retriever as a URL string, with the
 * builder's user agent sent as a request header. Any other URI is opened through the context.
 */
package com.lanvinex.miracle.util.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Renderer builder for a single media file (an mp4, local or on a web server).
 */
public class FileRendererBuilder extends RendererBuilder {

    private final Uri uri;

    public FileRendererBuilder(Context context, String userAgent, Uri uri) {
        super(context, userAgent);
        this.uri = uri;
    }

    @Override
    protected boolean setDataSource(MediaMetadataRetriever retriever) {
        String scheme = uri.getScheme();
        // The scheme test is exact and null-safe. A URI with no scheme, or with an upper-case
        // "HTTP", takes the context branch.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);
            retriever.setDataSource(uri.toString(), headers);
        } else {
            retriever.setDataSource(context, uri);
        }
        // Returning true makes the base class read duration and size. If opening fails, it throws
        // instead, and that is reported as a build error.
        return true;
    }
}
