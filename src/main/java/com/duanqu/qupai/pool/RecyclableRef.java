/*
 * Base for reference-counted objects that keep the Recycler owning them; subclasses decide what
 * the last release does.
 */
package com.duanqu.qupai.pool;

import com.duanqu.qupai.refcount.RefCountedBase;

/**
 * 带回收池的引用
 */
public abstract class RecyclableRef<T> extends RefCountedBase {
    protected final Recycler<T> _Recycler;

    public RecyclableRef(Recycler<T> owner) {
        _Recycler = owner;
    }

    @Override
    protected abstract void onLastRef();
}
