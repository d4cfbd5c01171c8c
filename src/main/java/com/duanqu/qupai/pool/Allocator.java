package com.duanqu.qupai.pool;

/**
 * The owner is passed so that new refs can return themselves to it when released.
 */
public interface Allocator<T> {
    /**
     *
     * @param owner
     * @param cache
     * @return
     *      有两种情况：
     *      1. cache == null
     *          此时需要一个新的 ref
     *      2. cache != null
     *          重用这个 ref，reset 后返回
     */
    public T allocate(Recycler<T> owner, T cache);

    /**
     * 释放永久保存的资源。
     */
    public void release(T ref);
}
