package com.duanqu.qupai.project.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class NetDeserializer extends JsonDeserializer<com.google.common.net.e> {

    @Override
    public com.google.common.net.e deserialize(final JsonParser p,
                         final DeserializationContext ctxt) throws IOException {


        // Reads the string form written by NetSerializer and passes it to e.f.
        return com.google.common.net.e.f(p.getValueAsString());
    }
}
