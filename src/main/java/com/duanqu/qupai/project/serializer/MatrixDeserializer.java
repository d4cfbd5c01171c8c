/*
 * Jackson deserializer that reads a JSON number array into a new Matrix, the reverse of
 * MatrixSerializer's nine-value output.
 */
package com.duanqu.qupai.project.serializer;

import android.graphics.Matrix;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class MatrixDeserializer extends JsonDeserializer<Matrix> {

    @Override
    public Matrix deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        float[] values = p.readValueAs(float[].class);

        Matrix matrix = new Matrix();
        // setValues reads the first nine entries and throws on a shorter array.
        matrix.setValues(values);

        return matrix;
    }
}
