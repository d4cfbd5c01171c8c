/*
 * Jackson serializer that writes a Matrix as a flat JSON array of its nine values in row-major
 * order.
 */
package com.duanqu.qupai.project.serializer;

import android.graphics.Matrix;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class MatrixSerializer extends JsonSerializer<Matrix> {

    /**
     * Scratch buffer reused by every call, so one instance must not serialize on two threads at
     * once.
     */
    private final float[] tmp = new float[9];

    @Override
    public void serialize(Matrix value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {

        value.getValues(tmp);

        jgen.writeStartArray();

        for (float v : tmp) {
            jgen.writeNumber(v);
        }

        jgen.writeEndArray();
    }
}
