/*
 * Implements JsonCodec with a single Jackson ObjectMapper set up in the constructor. A module adds
 * custom handling for Matrix, File and MediaType, unknown properties are ignored when reading, and
 * written output is indented. Every read and write method forwards directly to that mapper, so all
 * of them share the same configuration and custom serializers.
 */
package com.duanqu.qupai.json;

import android.graphics.Matrix;

import com.duanqu.qupai.codec.JsonCodec;
import com.duanqu.qupai.project.serializer.FileDeserializer;
import com.duanqu.qupai.project.serializer.FileSerializer;
import com.duanqu.qupai.project.serializer.MatrixDeserializer;
import com.duanqu.qupai.project.serializer.MatrixSerializer;
import com.duanqu.qupai.project.serializer.NetDeserializer;
import com.duanqu.qupai.project.serializer.NetSerializer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 使用Jackson库实现Json的序列化和反序列
 */
public class JacksonMapper extends JsonCodec {

    /**
     * Configured only in the constructor and reused by every call afterwards.
     */
    private final ObjectMapper _Mapper = new ObjectMapper();

    public JacksonMapper() {

        SimpleModule module = new SimpleModule("Qupai");
        // Matrix, File and MediaType each get a serializer and a deserializer, so JSON this class writes
        // for those types can be read back by it.
        module.addDeserializer(Matrix.class, new MatrixDeserializer());
        module.addSerializer(Matrix.class, new MatrixSerializer());
        module.addDeserializer(File.class, new FileDeserializer());
        module.addSerializer(File.class, new FileSerializer());
        module.addSerializer(MediaType.class, new NetSerializer());
        module.addDeserializer(MediaType.class, new NetDeserializer());

        // With this off, JSON carrying fields the target class lacks still parses; those fields
        // are skipped instead of raising an exception.
        _Mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Produces multi-line, indented JSON, which applies to stream and file output and to the
        // string returned by writeValue(T).
        _Mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        _Mapper.registerModule(module);
    }

    @Override
    public <T> T readValue(InputStream src, Class<? extends T> type) throws Exception {
        return _Mapper.readValue(src, type);
    }

    @Override
    public <T> T readValue(File src, Class<? extends T> type) throws Exception {
        return _Mapper.readValue(src, type);
    }

    @Override
    public <T> T readValue(String src, Class<? extends T> type) throws Exception {
        return _Mapper.readValue(src, type);
    }

    @Override
    public <T> void writeValue(OutputStream w, T o) throws Exception {
        _Mapper.writeValue(w, o);
    }

    @Override
    public <T> void writeValue(File w, T o) throws Exception {
        _Mapper.writeValue(w, o);
    }

    /**
     * Returns the JSON as a String instead of writing it out, in the same indented format.
     */
    @Override
    public <T>  String writeValue(T o) throws Exception {
        return _Mapper.writeValueAsString(o);
    }
}
