/*
 * Jackson deserializer that rebuilds a Guava MediaType from its JSON string. MediaType.parse
 * throws IllegalArgumentException when the text is not a valid media type.
 */
package com.duanqu.qupai.project.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class NetDeserializer extends JsonDeserializer<com.google.common.net.MediaType> {

    @Override
    public com.google.common.net.MediaType deserialize(final JsonParser p,
                         final DeserializationContext ctxt) throws IOException {


        // Reads the string form written by NetSerializer and passes it to MediaType.parse.
        return com.google.common.net.MediaType.parse(p.getValueAsString());
    }
}
