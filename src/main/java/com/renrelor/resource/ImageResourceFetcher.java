/*
 * Resource fetcher backed by a bitmap cache, keyed by each resource's URI. load returns a
 * BitmapDrawable from that cache rather than a File. openStream opens a FileInputStream on the
 * cached file. saveWithProgress wraps the stream in ProgressInputStream before handing it to save.
 */
package com.renrelor.resource;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.renrelor.network.StatusCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageResourceFetcher implements ResourceFetcher {

    /**
     * Set only by the constructor; the context argument is not stored.
     */
    com.renrelor.cache.BitmapCache cache;

    public ImageResourceFetcher(Context context, com.renrelor.cache.BitmapCache bitmapCache) {
        this.cache = bitmapCache;
    }

    @Override
    public boolean isCached(Resource resource) {
        return cache.contains(resource.getUri());
    }

    public BitmapDrawable loadBitmap(Resource resource) {
        return cache.getDrawable(resource.getUri());
    }

    @Override
    public File getCachedFile(Resource resource) {
        // Null means the bitmap cache has no file for this URI.
        File cacheFile = cache.getFile(resource.getUri());
        if (cacheFile != null) {
            return cacheFile;
        } else {
            return null;
        }
    }

    @Override
    public InputStream openStream(Resource resource) throws IOException {
        File cacheFile = cache.getFile(resource.getUri());
        if (cacheFile != null) {
            // A new stream is opened on every call, and the caller must close it.
            return new FileInputStream(cacheFile);
        } else {
            return null;
        }
    }

    @Override
    public void save(Resource resource, InputStream stream) throws IOException {
        // Stored under the URI, the same key that isCached, getCachedFile and remove look up.
        cache.putStream(resource.getUri(), stream);
    }

    @Override
    public void saveWithProgress(Resource resource
                                 , InputStream stream
                                 , long contentLen
                                 , StatusCallback listener) throws IOException {
        save(resource, new ProgressInputStream(stream, contentLen, listener));
    }

    @Override
    public void remove(Resource resource) {
        cache.remove(resource.getUri());
    }

    @Override
    public void release() {

    }


    @Override
    public Object load(Resource resource) {
        return loadBitmap(resource);
    }

}
