/*
 * Render node that draws an input texture through a blit shader, applying a per-frame texture
 * transform and an orthographic projection of a crop rectangle. setInputTexture, setInputSize and
 * setTexTransform must be called before realize, which builds the preview-sized quad, the crop
 * projection and the drawing pass from them. draw sends the current _TexTransform array on each
 * frame, so a later setTexTransform takes effect. Changes to the texture, size or crop need
 * another realize.
 */
package com.duanqu.qupai.render;

import android.graphics.Rect;
import android.net.Uri;
import android.opengl.Matrix;
import android.util.Log;

import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.GeometryBuffer;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.ShaderModule;
import com.duanqu.qupai.gl.ShaderProgram;
import com.duanqu.qupai.gl.Texture;

public class CameraInputNode extends Node {

    private float[] _TexTransform;
    private float[] _PositionTransform;
    private Texture _InputTexture;
    private DrawingPass _CameraPass;
    private int _PreWidth;
    private int _PreHeight;
    private Rect _Crop;

    public CameraInputNode() {
        super(Node.Kind.IO);
    }

    public void setTexTransform(float[] texTransform) {
        _TexTransform = texTransform;
    }

    public void setInputTexture(Texture inputTexture) {
        this._InputTexture = inputTexture;
    }

    public void setInputSize(int width, int height, Rect crop) {
        _PreWidth = width;
        _PreHeight = height;
        _Crop = crop;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void realize() {
        super.realize();
        // Replaces the geometry buffer with the preview-sized quad before createDrawingPass, which
        // binds this buffer's id to both vertex attributes.
        _GeometryData = GeometryBuffer.wrap(getGeometryDataContent(_PreWidth, _PreHeight));
        _PositionTransform = orthoM(_Crop);
        _CameraPass = createDrawingPass();
    }

    @Override
    public void draw() {
        // The uniform is looked up and set on every draw because the transform can change from
        // frame to frame.
        int uTexTransform = _CameraPass.findUniform("uTexTransform");
        _CameraPass.setUniformData(uTexTransform, _TexTransform, 0);
        _GeometryData.commit();
        _Impl.draw(_CameraPass);
    }

    @Override
    public void unrealize() {
        super.unrealize();
        _CameraPass = null;
    }

    private DrawingPass createDrawingPass() {
        ShaderProgram.Description shaderDesc = new ShaderModule.Builder()
                .define("TEX_TRANSFORM", "1")
                .define("VERT_TRANSFORM", "1")
                .define("SAMPLER", "1")
                .addFragmentShader(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.fsh"))
                .addVertexShader(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.vsh"))
                .get();

        ShaderProgram program;
        try {
            program = _ShaderCache.add(shaderDesc);
        } catch (Throwable t) {

            Log.e("QupaiRenderer", "failed to load filter", t);

            throw new RuntimeException("failed to load filter", t);
        }


        Pipeline pipeline = new Pipeline
                .Builder()
                .setProgram(program)
                .get();

        DrawingPass drawingPass = new DrawingPass
                .Builder()
                .setPipeline(pipeline)
                .get();


        int aPositionLoc = drawingPass.findAttrib("aPosition");
        int aTexCoord0Loc = drawingPass.findAttrib("aTexCoord0");


        drawingPass.vertexAccessorList[aPositionLoc] = POSITION_ACCESSOR;
        drawingPass.vertexAccessorList[aTexCoord0Loc] = TEX_COORD_ACCESSOR;

        drawingPass.vertexBufferList[aPositionLoc] = _GeometryData.id;
        drawingPass.vertexBufferList[aTexCoord0Loc] = _GeometryData.id;

        drawingPass.setUniformData(drawingPass.findUniform("uTexTransform"), _TexTransform, 0);
        drawingPass.setUniformData(drawingPass.findUniform("uPositionTransform"), _PositionTransform, 0);


        drawingPass.setSamplerData(drawingPass.findSampler("sTexture"), _InputTexture, TEXTURE_SAMPLER);


        drawingPass.vertexCount = 4;
        drawingPass.vertexOffset = 0;


        return drawingPass;
    }

    /**
     * Positions are in preview pixels, four floats per vertex, in the order (0,h), (w,h), (0,0),
     * (w,0). T is 0 at y=height and 1 at y=0, so the image is flipped vertically; for 640x480, the
     * vertex at (0,480) samples (0,0).
     */
    private static float[] getGeometryDataContent(
            float width, float height) {

        float n_0 = 0.f;
        float n_1 = 1.f;

        return new float[]{
                n_0, height, n_0, n_0,// X, Y, S, T
                width, height, n_1, n_0,
                n_0, n_0, n_0, n_1,
                width, n_0, n_1, n_1
        };
    }

    /**
     * Maps the crop rectangle to clip space with left to -1, right to +1, bottom to -1 and top to
     * +1. For crop (0,0,640,480), x=0 goes to -1 and y=0 to +1, and parts of the quad outside the
     * crop fall outside clip space. A null crop throws here.
     */
    private static float[] orthoM(Rect _Crop) {
        float[] m = new float[16];
        Matrix.orthoM(m, 0,
                _Crop.left,
                _Crop.right,
                _Crop.bottom,
                _Crop.top, 1, -1);
        return m;
    }

}
