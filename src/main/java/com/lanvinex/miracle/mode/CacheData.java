package com.lanvinex.miracle.mode;

/**
 * One entry of NewsCacheManager: the objects kept for a key.
 */
public class CacheData<T> {

    private final T mObjects;

    public CacheData(T objects) {
        this.mObjects = objects;
    }

    public T getmObjects() {
        return mObjects;
    }
}
