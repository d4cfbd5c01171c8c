/*
 * Follows the same protocol as RefCountedBase (start at one, ref, release with onLastRef at zero,
 * reset only from zero), but keeps the count in a plain int with non-atomic increments and
 * decrements.
 */
package com.duanqu.qupai.refcount;

import com.duanqu.qupai.common.Assert;

/**
 * 引用计数。
 */

public abstract class RefCounter implements Releasable2 {

    private int _RefCount = 1;

    public void reset() {
        Assert.assertEquals(0, _RefCount);
        _RefCount = 1;
    }

    public final void ref() {
        // Checked before incrementing, so a ref on a count of zero fails.
        Assert.assertGreaterThan(_RefCount, 0);
        ++_RefCount;
    }

    @Override
    public final void release() {
        --_RefCount;
        if (_RefCount == 0) {
            onLastRef();
        } else {
            Assert.assertGreaterThan(_RefCount, 0);
        }
    }

    /**
     * 引用计数等于0时的回调
     *
     */
    protected abstract void onLastRef();

}
