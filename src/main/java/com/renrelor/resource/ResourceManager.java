/*
 * Process-wide manager that downloads resources through RequestManager's global queue, stores them
 * through fetchers chosen by content type, and notifies Observers when each download ends.
 * ResourceManagerBuilder creates the single instance in three steps: the constructor sets up the
 * base cache and the pending map, an optional bitmap cache is added, and initialize builds the
 * file cache and the fetcher map. The bitmap cache must therefore exist before initialize runs for
 * the "image" fetcher to be registered. fetch and fetchWithConfig merge repeated requests for the
 * same resource through pendingRequests.
 */
package com.renrelor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.renrelor.network.Request;
import com.renrelor.network.RequestManager;
import com.renrelor.network.StatusCallback;
import com.renrelor.cache.BaseCache;
import com.renrelor.exception.BaseException;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.http.HttpEntity;

public class ResourceManager extends Observable {

    /**
     * Application ResourceManager instance(Singleton).
     */
    static ResourceManager instance;

    /**
     * Application Context.
     */
    Context context;

    /**
     * Underlying low level cache for file.
     */
    com.renrelor.cache.FileCache fileCache;

    /**
     * Returns null until ResourceManagerBuilder.build has run.
     */
    static public ResourceManager getInstance() {
        return instance;
    }

    /**
     * request queue which associated with RequestManager.
     */
    RequestManager requestQueue;

    /**
     * low level cache for bitmap.
     */
    com.renrelor.cache.BitmapCache bitmapCache;

    /**
     * Low level base cache.
     */
    BaseCache baseCache;

    /**
     * Map from resource type to resource handler.
     */
    Map<String, ResourceFetcher> fetchers;

    /**
     * Requests in progress, keyed by resource.
     */
    Map<Resource, Request<File>> pendingRequests;

    /**
     * 目前ResourceManager统一使用RequestManager的全局队列
     * 
     * @param context
     * @param path
     */
    private ResourceManager(Context context, String path) {
        // Initializes the global request manager that initialize later takes as requestQueue. A
        // null path leaves the cache location to the BaseCache builder's default.
        RequestManager.init(context);
        this.context = context;
        if (path == null) {
            this.baseCache = new BaseCache.Builder().build(context);
        } else {
            this.baseCache = new BaseCache.Builder().setCachePath(path).build(context);
        }
        // Requests are merged by Resource equality, so this depends on how Resource defines equals
        // and hashCode.
        pendingRequests = new HashMap<Resource, Request<File>>();
    }

    private ResourceManager(Context context, RequestManager queue) {
        initialize(context);
        // The given queue replaces the global one that initialize has just assigned.
        this.requestQueue = queue;
        if (requestQueue == null) {
            RequestManager.init(context);
        }
    }

    private void initialize(Context context) {
        // Because of these null checks, repeated calls keep the existing file cache and fetcher
        // map.
        if (fileCache == null) {
            this.fileCache = new com.renrelor.cache.FileCache.Builder().setBaseCache(this.baseCache).build();
        }
        if (fetchers == null) {
            fetchers = new HashMap<String, ResourceFetcher>();
            // "*" is the fallback key that selectFetcher uses when no other prefix matches.
            fetchers.put("*", new FileResourceFetcher(context, fileCache));
            // without a bitmap cache, images are stored by the file fetcher
            if (bitmapCache != null) {
                fetchers.put("image", new ImageResourceFetcher(context, bitmapCache));
            }
        }
        // Always the global queue, which the constructor initialized through RequestManager.init.
        this.requestQueue = RequestManager.getInstance();
    }

    private void initBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new com.renrelor.cache.BitmapCache.Builder(context).setBaseCache(baseCache).build();
        }
    }

    /**
     * When a request for an equal resource is pending, that request is returned and the callback
     * passed in this call is not attached to it.
     */
    public Request<File> fetch(final Resource resource, FileCallback callback) throws URISyntaxException {
        if (pendingRequests.containsKey(resource)) {
            return pendingRequests.get(resource);
        }
        // The ResourceRequest constructor throws URISyntaxException for any scheme other than http
        // or https, before anything is recorded or queued.
        Request<File> request = new ResourceRequest(this, resource) {

            @Override
            public void onComplete(Request<File> request, File file) {
                // The caller's callback runs first, then the pending entry is removed, then
                // observers are notified.
                if (callback != null) {
                    callback.onComplete(request, file);
                }
                // Observable sends nothing from notifyObservers unless setChanged has been called
                // first.
                ResourceManager.this.setChanged();
                ResourceManager.this.pendingRequests.remove(resource);
                ResourceManager.this.notifyObservers(new ResourceEvent(resource, true));
                Log.d("requestResource", file.getPath());
            }

            @Override
            public void onFailure(Request<File> request, BaseException error) {
                if (callback != null) {
                    callback.onFailure(request, error);
                }
                ResourceManager.this.setChanged();
                ResourceManager.this.pendingRequests.remove(resource);
                ResourceManager.this.notifyObservers(new ResourceEvent(resource, false));
                Log.d("requestResource", error.getMessage());
            }

        }.createRequest();
        // The entry is recorded before enqueue, so a completion that runs before this method
        // returns still finds it and removes it.
        pendingRequests.put(resource, request);
        this.requestQueue.enqueue(request);
        return request;
    }

    /**
     * Same flow as fetch, but the StatusCallback becomes the request's config so the parser can
     * report download progress. A pending request is returned even if it was started without
     * progress reporting.
     */
    public Request<File> fetchWithConfig(final Resource resource
                                   , FileCallback callback
                                   , StatusCallback config)
            throws URISyntaxException {
        if (pendingRequests.containsKey(resource)) {
            return pendingRequests.get(resource);
        }
        Request<File> request = new ResourceRequest(this, resource, config) {

            @Override
            public void onComplete(Request<File> request, File file) {
                if (callback != null) {
                    callback.onComplete(request, file);
                }
                ResourceManager.this.setChanged();
                ResourceManager.this.pendingRequests.remove(resource);
                ResourceManager.this.notifyObservers(new ResourceEvent(resource, true));
                Log.d("requestResource", file.getPath());
            }

            @Override
            public void onFailure(Request<File> request, BaseException error) {
                if (callback != null) {
                    callback.onFailure(request, error);
                }
                ResourceManager.this.setChanged();
                ResourceManager.this.pendingRequests.remove(resource);
                ResourceManager.this.notifyObservers(new ResourceEvent(resource, false));
                Log.d("requestResource", error.getMessage());
            }

        }.createRequest();
        pendingRequests.put(resource, request);
        this.requestQueue.enqueue(request);
        return request;
    }

    /**
     * Only the queue is asked to cancel; the pendingRequests entry is left for the request's
     * callbacks to remove.
     */
    public void cancel(Resource resource) {
        if (pendingRequests.containsKey(resource)) {
            this.requestQueue.cancel(pendingRequests.get(resource));
        }
    }

    /**
     * With no callback, the result reaches the caller only through observer events.
     */
    public Request<File> fetchDefault(final Resource resource) throws URISyntaxException {
        return fetch(resource, null);
    }

    /**
     * When a bitmap cache exists, only that cache is checked, so a resource held only in the file
     * cache reports false here; isInFileCache checks the file cache directly.
     */
    public boolean isCached(Resource resource) {
        if (resource == null || resource.getUri() == null) {
            return false;
        }
        if (bitmapCache == null) {
            return fileCache.contains(resource.getUri());
        }
        return bitmapCache.contains(resource.getUri());
    }

    public boolean isInFileCache(Resource resource) {
        if (resource == null || resource.getUri() == null) {
            return false;
        }
        return fileCache.contains(resource.getUri());
    }

    public boolean isInBitmapCache(Resource resource) {
        if (resource == null || resource.getUri() == null) {
            return false;
        }
        if (bitmapCache == null) {
            return false;
        }
        // Checks the bitmap cache's memory only, whereas isCached calls contains.
        return bitmapCache.containsInMemory(resource.getUri());
    }

    public File getFileFromCache(Resource resource) {
        if (resource == null || resource.getUri() == null) {
            return null;
        }
        return fileCache.getFile(resource.getUri());
    }

    /**
     * Returns null when the builder did not enable the bitmap cache.
     */
    public com.renrelor.cache.CachedBitmapDrawable getCacheEntry(Resource resource) {
        if (resource == null || resource.getUri() == null) {
            return null;
        }
        if (bitmapCache == null) {
            return null;
        }
        return bitmapCache.getDrawable(resource.getUri());
    }

    /**
     * Matches the entity's content type by prefix against the fetcher keys. For example,
     * "image/png" starts with "image" and gets the image fetcher, while "application/zip" matches
     * no key and falls back to "*". A missing or empty content type goes straight to "*".
     */
    ResourceFetcher selectFetcher(HttpEntity entity) {
        if (entity.getContentType() == null) {
            return fetchers.get("*");
        }
        String contentType = entity.getContentType().getValue();
        if (TextUtils.isEmpty(contentType)) {
            return fetchers.get("*");
        }
        for (Map.Entry<String, ResourceFetcher> entry : fetchers.entrySet()) {
            if (contentType.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return fetchers.get("*");
    }

    /**
     * Collects cache settings for the single ResourceManager. The settings take effect only on the
     * first build.
     */
    public static final class ResourceManagerBuilder {

        private String cacheDirectory;

        private BaseCache baseCache;

        private boolean bitmapCacheEnabled;

        private int bitmapCacheSize;

        public ResourceManagerBuilder setCacheDirectory(String dir) {
            cacheDirectory = dir;
            return this;
        }

        public ResourceManagerBuilder setBitmapCacheSize(int size) {
            bitmapCacheSize = size;
            return this;
        }

        public ResourceManager build(Context context) {
            // Once an instance exists, the builder's settings are ignored and that instance is
            // returned.
            if (instance != null) {
                return instance;
            }
            ResourceManager resourceManager = new ResourceManager(context, cacheDirectory);
            if (bitmapCacheEnabled) {
                // The bitmap cache is created before initialize so that initialize registers the
                // "image" fetcher.
                resourceManager.initBitmapCache();
                // A size of 0 or less keeps the bitmap cache's own default memory size.
                if (bitmapCacheSize > 0) {
                    resourceManager.bitmapCache.setMemoryCacheSize(bitmapCacheSize);
                }
            }
            resourceManager.initialize(context);
            instance = resourceManager;
            return resourceManager;
        }

        public ResourceManagerBuilder enableBitmapCache() {
            bitmapCacheEnabled = true;
            return this;
        }

    }

    /**
     * Writes straight into the file cache, with no fetcher selection and no observer event.
     */
    public void saveStream(Resource resource, InputStream istream) {
        this.fileCache.putStream(resource.getUri(), istream);
    }

    /**
     * Requires the bitmap cache, which exists only when enableBitmapCache was called before build.
     */
    public void saveBitmap(Resource resource, Bitmap bitmap) {
        this.bitmapCache.putBitmap(resource.getUri(), bitmap);
    }

    /**
     * The argument passed to observers, with success true from onComplete and false from
     * onFailure.
     */
    public class ResourceEvent {
        Resource resource;
        boolean success;

        public ResourceEvent(Resource resource, boolean success) {
            this.resource = resource;
            this.success = success;
        }

        public Resource getResource() {
            return resource;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
