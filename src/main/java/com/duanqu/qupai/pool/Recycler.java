/*
 * Receives an object whose last reference was dropped so it can be reused.
 */
package com.duanqu.qupai.pool;

public interface Recycler<T>{
    public void recycle(T ref);
}
