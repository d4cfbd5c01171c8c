/*
 * Jackson serializer that writes a Guava MediaType as one JSON string, parameters included, which
 * NetDeserializer parses back.
 */
package com.duanqu.qupai.project.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class NetSerializer extends JsonSerializer<com.google.common.net.MediaType> {

    @Override
    public void serialize(final com.google.common.net.MediaType value,
                          final JsonGenerator jgen,
                          final SerializerProvider provider) throws IOException {

        // Writes toString(); NetDeserializer reads it back through MediaType.parse.
        jgen.writeString(value.toString());
    }
}
