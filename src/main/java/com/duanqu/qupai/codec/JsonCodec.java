/*
 * Declares the JSON codec contract: readValue overloads parse a stream, a file or a string into an
 * instance of the given class, and writeValue overloads emit an object to a stream, a file or a
 * returned string, each able to throw any Exception.
 */
package com.duanqu.qupai.codec;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Json编解码类。
 */
public abstract class JsonCodec {

    public abstract <T> T readValue(InputStream src, Class<? extends T> type)
            throws Exception;

    public abstract <T> T readValue(File src, Class<? extends T> type)
            throws Exception;

    public abstract <T> T readValue(String src, Class<? extends T> type)
            throws Exception;

    public abstract <T> void writeValue(OutputStream w, T o)
            throws Exception;

    public abstract <T> void writeValue(File w, T o)
            throws Exception;
    public abstract <T> String writeValue(T o)
            throws Exception;
}
