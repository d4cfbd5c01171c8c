/*
 * Gives access to an object's backing byte array.
 */
package com.duanqu.qupai.pool;

public interface ByteArraySource {
    public byte[] getByteArray();
}
