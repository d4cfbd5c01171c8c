/*
 * Jackson serializer that writes a File as one JSON string of its toString path, which
 * FileDeserializer reads back into a File.
 */
package com.duanqu.qupai.project.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.File;
import java.io.IOException;

public class FileSerializer extends JsonSerializer<File> {

    @Override
    public void serialize(File value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {

        jgen.writeString(value.toString());
    }
}
