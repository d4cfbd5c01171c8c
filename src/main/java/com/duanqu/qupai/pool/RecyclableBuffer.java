/*
 * Reference-counted ByteBuffer that hands itself back to its Recycler when the last reference
 * goes, so the same storage can be allocated again.
 */
package com.duanqu.qupai.pool;

import com.duanqu.qupai.jni.Releasable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 可复用的 Buffer 的引用。
 *
 */
public class RecyclableBuffer extends RecyclableRef<RecyclableBuffer> implements ByteArraySource,Releasable {
    private final ByteBuffer _Data;

    public RecyclableBuffer(Recycler<RecyclableBuffer> owner, int size, boolean direct) {
        super(owner);

        ByteBuffer data;

        if(direct){
            data = ByteBuffer.allocateDirect(size);
        }else{
            data = ByteBuffer.allocate(size);
        }

        ((Buffer) data).position(0);
        ((Buffer) data).limit(0);
        // Position and limit are set to 0 so the buffer starts empty; byte order is the platform's
        // native order.
        data.order(ByteOrder.nativeOrder());

        _Data = data;
    }

    public ByteBuffer getData(){return _Data;}

    @Override
    protected void onLastRef() {
        _Recycler.recycle(this);
    }

    @Override
    public byte[] getByteArray() {return _Data.array();}
}
