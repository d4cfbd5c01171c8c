/*
 * Jackson deserializer that turns a JSON string into a File by using the string as its path, the
 * reverse of FileSerializer.
 */
package com.duanqu.qupai.project.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.File;
import java.io.IOException;

public class FileDeserializer extends JsonDeserializer<File> {

    @Override
    public File deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        return new File(p.getValueAsString());
    }
}
