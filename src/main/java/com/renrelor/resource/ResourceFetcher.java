package com.renrelor.resource;

import com.renrelor.network.StatusCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * T is the type that load returns for a cached resource.
 */
public interface ResourceFetcher<T> {

    // check if this resource is cached
    public boolean isCached(Resource resource);

    // return cached file
    public File getCachedFile(Resource resource);

    /**
     * May return null when nothing is cached. The caller closes the returned stream.
     */
    public InputStream openStream(Resource resource) throws IOException;

    // save from InputStream
    public void save(Resource resource, InputStream stream) throws IOException;

    // save from InputStream with contentLen
    public void saveWithProgress(Resource resource
                                 , InputStream stream
                                 , long contentLen
                                 , StatusCallback listener) throws IOException;

    public void remove(Resource resource);

    public T load(Resource resource);

    /**
     * Called when the fetcher is no longer needed. Both fetchers here do nothing in it.
     */
    public void release();
}
