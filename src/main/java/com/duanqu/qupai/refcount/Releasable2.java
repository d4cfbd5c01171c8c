package com.duanqu.qupai.refcount;

/**
 * 基础接口，类似与Closable，增加了释放引用计数的功能
 */

public interface Releasable2 {
    /**
     * 释放对象的引用计数
     *
     */
    void release();
}
