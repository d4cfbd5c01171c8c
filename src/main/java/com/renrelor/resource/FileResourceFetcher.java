/*
 * Resource fetcher backed by a file cache, keyed by each resource's URI. Every method first checks
 * that the cache, the resource and its URI are non-null. When any of them is null, queries return
 * false or null, and saves and removals do nothing. saveWithProgress wraps the stream in
 * ProgressInputStream, so the listener sees bytes as the cache reads them, and load returns the
 * cached File.
 */
package com.renrelor.resource;

import android.content.Context;

import com.renrelor.network.StatusCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileResourceFetcher is used to fetch resource files
 */
public class FileResourceFetcher implements ResourceFetcher {

    /**
     * Underlying low level cache.
     */
    public com.renrelor.cache.FileCache cache;

    /**
     * The context is not kept; only the shared file cache that ResourceManager builds is stored.
     */
    public FileResourceFetcher(Context context, com.renrelor.cache.FileCache fileCache) {
        this.cache = fileCache;
    }

    @Override
    public boolean isCached(Resource resource) {
        if (cache != null && resource != null && resource.getUri() != null) {
            return cache.contains(resource.getUri());
        } else {
            return false;
        }
    }

    /**
     * Does the same lookup as getCachedFile, and load returns this result.
     */
    public File getFile(Resource resource) {
        if (cache != null && resource != null && resource.getUri() != null) {
            return cache.getFile(resource.getUri());
        } else {
            return null;
        }
    }

    @Override
    public File getCachedFile(Resource resource) {
        if (cache != null && resource != null && resource.getUri() != null) {
            return cache.getFile(resource.getUri());
        } else {
            return null;
        }
    }

    @Override
    public InputStream openStream(Resource resource) throws IOException {
        if (cache != null && resource != null && resource.getUri() != null) {
            return cache.getInputStream(resource.getUri());
        } else {
            return null;
        }
    }

    @Override
    public void save(Resource resource, InputStream stream) throws IOException {
        if (cache != null && resource != null && resource.getUri() != null) {
            // The URI is the key that isCached, getFile and remove later use to find this entry.
            cache.putStream(resource.getUri(), stream);
        }
    }

    @Override
    public void saveWithProgress(Resource resource
                                 , InputStream stream
                                 , long contentLen
                                 , StatusCallback listener) throws IOException {
        if (cache != null && resource != null && resource.getUri() != null) {
            // The wrapper counts only the bytes that putStream actually reads, and its constructor
            // throws IOException when the stream is null.
            save(resource, new ProgressInputStream(stream, contentLen, listener));
        }
    }

    @Override
    public void remove(Resource resource) {
        if (cache != null && resource != null && resource.getUri() != null) {
            cache.remove(resource.getUri());
        }
    }

    /**
     * The cache is shared with ResourceManager, so there is nothing for this fetcher to free.
     */
    @Override
    public void release() {

    }

    @Override
    public Object load(Resource resource) {
        return getFile(resource);
    }

}
