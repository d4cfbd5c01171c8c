/*
 * Reference counting on an AtomicInteger: an object starts with one reference, ref adds one,
 * release removes one and calls onLastRef when the count reaches zero, and reset returns a
 * released object to one reference for reuse.
 */
package com.duanqu.qupai.refcount;

import com.duanqu.qupai.common.Assert;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基础类
 */
public abstract class RefCountedBase implements Releasable2{

    private final AtomicInteger _RefCount = new AtomicInteger();

    public RefCountedBase() {
        _RefCount.set(1);
    }
    
    /**
     * 将对象的引用计数改为1，可以复用
     */
    public void reset() {
        Assert.assertEquals(0, _RefCount.get());
        _RefCount.set(1);
    }

    /**
     * 将引用计数加一
     */
    public final void ref() {
        // Asserts the new count exceeds 1, so a ref on an object whose count had already reached
        // zero fails.
        Assert.assertGreaterThan(_RefCount.incrementAndGet(), 1);
    }

    /**
     * 将引用计数减一
     */
    @Override
    public final void release() {
        // Testing the value returned by decrementAndGet, rather than a separate read, means only
        // the call that lands on zero runs onLastRef; a count below zero fails the assertion.
        int count = _RefCount.decrementAndGet();
        if (count == 0) {
            onLastRef();
        } else {
            Assert.assertGreaterThan(count, 0);
        }
    }

    /**
     * 引用计数等于0时的回调
     *
     */
    protected abstract void onLastRef();
}
