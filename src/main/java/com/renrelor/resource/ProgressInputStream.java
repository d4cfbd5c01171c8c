/*
 * Input stream wrapper that counts the bytes read and reports a running Status, sized by the given
 * total, to an optional callback. Each read call notifies the callback, including calls that
 * return no bytes or end of stream. reset starts a fresh Status. skip passes through without
 * adding to the count, and the remaining methods delegate directly to the wrapped stream.
 */
package com.renrelor.resource;

import com.renrelor.network.StatusCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用来跟进进度的InputStream包装器，当读取的时候会按照总长度返回progress
 *
 */
public class ProgressInputStream extends InputStream {
    InputStream stream;
    StatusCallback.Status progress;
    long totalLength;
    StatusCallback callback;

    /**
     * 构造方法
     *
     * @param stream
     *        数据{@link InputStream}流
     * @param totalLength
     *        总长度
     */
    public ProgressInputStream(InputStream stream, long totalLength,
            StatusCallback callback) throws IOException {
        if (stream == null) {
            // A null stream fails at construction as an I/O error, before any callback fires.
            throw new IOException();
        }
        this.totalLength = totalLength;
        this.callback = callback;
        // The total is passed through unchanged, including -1 when FileResponseParser cannot know
        // the decompressed size.
        progress = new StatusCallback.Status(totalLength);
        this.stream = stream;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int available() throws IOException {
        return stream.available();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        stream.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        int len = stream.read(buffer);
        // Only positive counts are added, so -1 at end of stream and 0 leave progress unchanged.
        // For example, reads returning 8192, 1808 and -1 add 10000 in all and send three
        // callbacks.
        if (len > 0) {
            progress.addProgress(len);
        }
        if (callback != null) {
            callback.statusCallback(progress);
        }
        return len;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(byte[] b, int offset, int len) throws IOException {

        int ret = stream.read(b, offset, len);
        if (ret > 0) {
            progress.addProgress(ret);
        }
        if (callback != null) {
            callback.statusCallback(progress);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
        // The count restarts from zero at the marked position, so later progress counts only the
        // bytes read since the mark.
        progress = new StatusCallback.Status(totalLength);
        if (callback != null) {
            callback.statusCallback(progress);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes are not added to progress.
        return stream.skip(byteCount);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        // Adds exactly one byte per call, unless the wrapped stream reports end of stream.
        int len = stream.read();
        if (len != -1) {
            progress.addProgress(1L);
        }
        if (callback != null) {
            callback.statusCallback(progress);
        }
        return len;
    }

}
