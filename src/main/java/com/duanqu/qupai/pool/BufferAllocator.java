/*
 * Allocator for RecyclableBuffer that resets and returns a pooled buffer when one is given, or
 * else creates a new one of the fixed size and direct or heap kind set here.
 */
package com.duanqu.qupai.pool;

/**
 * RecyclableBuffer 的 Allocator。
 *
 */
public class BufferAllocator implements Allocator<RecyclableBuffer> {
    private final int _Size;

    private final boolean _Direct;

    public BufferAllocator(int size, boolean direct){
        _Size = size;
        _Direct = direct;
    }

    @Override
    public RecyclableBuffer allocate(Recycler<RecyclableBuffer> owner, RecyclableBuffer cache) {
        if(cache != null){
            cache.reset();

            return cache;
        }
        return new RecyclableBuffer(owner, _Size, _Direct);
    }

    @Override
    public void release(RecyclableBuffer ref) {

    }

    public int getSize(){return _Size;}
}
