/*
 * Draws a looping video from the app's assets over the current frame as a BLEND node.
 * OverlayTextureProvider decodes the video into an external OES texture; each frame callback
 * latches the new frame and refreshes the texture transform that the blit pass reads as
 * uTexTransform. realize needs a current GL context: it builds the provider's texture, starts
 * playback, then creates the pass. draw blits a four-vertex quad only while the player reports it
 * is playing. setDataSource must come before realize, because start fails without a source.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;

import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.FileShaderSource;
import com.duanqu.qupai.gl.PassRenderer;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.ShaderProgram;

public class OverlayNode extends Node implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "OverlayNode";
    /**
     * Guards realize so the GL objects and the player are set up only once, until unrealize or
     * stop clears the flag.
     */
    private boolean _Realized = false;
    private final OverlayTextureProvider _TextureProvider;
    private final PassRenderer _Renderer = new PassRenderer();

    /**
     * Holds the 4x4 matrix that update fills from SurfaceTexture.getTransformMatrix, and it is
     * handed to the pass as uTexTransform.
     */
    private final float[] _SurfaceTextureTransform = new float[16];
    private DrawingPass _BlitPass;

    public OverlayNode(AssetManager assetManager) {
        super(Kind.BLEND);
        _TextureProvider = new OverlayTextureProvider(assetManager);
    }

    public void setDataSource(String path) {
        _TextureProvider.setDataSource(path);
    }

    public void release() {
        _TextureProvider.unrealize();
        _TextureProvider.release();
    }

    @Override
    public void realize() {
        if (_Realized)
            return;

        _Realized = true;
        super.realize();

        Log.v("QupaiRenderer", "GL_VERSION: " + GLES20.glGetString(GLES20.GL_VERSION));

        // The provider must be realized before start, because start throws IllegalStateException
        // while it has no Surface.
        _TextureProvider.realize(this);
        _TextureProvider.start();

        // Built last because it binds _GeometryData and the provider's texture. If the shader
        // fails to load, _BlitPass stays null.
        _BlitPass = createDrawingPass();
    }

    @Override
    public void unrealize() {
        _Realized = false;
        _TextureProvider.stop();
        _GeometryData = null;
        _BlitPass = null;
    }

    public void start() {
        _TextureProvider.start();
    }

    public void stop() {
        _TextureProvider.stop();
        _Realized = false;
    }

    @Override
    public void draw() {
        if (_TextureProvider.isPlaying()) {
            _GeometryData.commit();
            _Renderer.draw(_BlitPass);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // updateTexImage needs the owning GL context to be current on the calling thread. Any
        // failure here is swallowed, so that frame is simply not latched.
        try {
            _TextureProvider.update(_SurfaceTextureTransform);
        } catch (Throwable e) {
            // errors while updating the frame are ignored
        }
    }

    private DrawingPass createDrawingPass() {
        ShaderProgram.Source filterSource = new FileShaderSource.Builder()
                .define("TEX_TRANSFORM", "1")
                .define("SAMPLER", "1")
                .addFragmentShader(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.fsh"))
                .addVertexShader(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.vsh"))
                .get();

        ShaderProgram filter;

        try {
            filter = _ShaderCache.add(filterSource);
        } catch (Throwable e) {
            Log.e("QupaiRenderer", "failed to load filter", e);
            return null;
        }
        Pipeline pipeline = new Pipeline.Builder()
                .setProgram(filter)
                .get();
        DrawingPass drawingPass = new DrawingPass.Builder()
                .setPipeline(pipeline)
                .get();
        int positionAttributeIndex = drawingPass.findAttrib("aPosition");
        int textureCoordAttributeIndex = drawingPass.findAttrib("aTexCoord0");

        // Both attributes read the same vertex buffer; the two accessors select position and
        // texture coordinates within it.
        drawingPass.vertexAccessorList[positionAttributeIndex] = POSITION_ACCESSOR;
        drawingPass.vertexAccessorList[textureCoordAttributeIndex] = TEX_COORD_ACCESSOR;
        drawingPass.vertexBufferList[positionAttributeIndex] = _GeometryData.id;
        drawingPass.vertexBufferList[textureCoordAttributeIndex] = _GeometryData.id;

        int textureTransformUniformIndex = drawingPass.findUniform("uTexTransform");
        drawingPass.setUniformData(textureTransformUniformIndex, _SurfaceTextureTransform, 0);

        int textureSamplerIndex = drawingPass.findSampler("sTexture");
        drawingPass.setSamplerData(textureSamplerIndex, _TextureProvider.getTexture(), TEXTURE_SAMPLER);

        drawingPass.vertexCount = 4;
        drawingPass.vertexOffset = 0;

        return drawingPass;
    }

    @Override
    public void refresh() {

    }

    /**
     * A BLEND node draws into whatever target is already bound. RendererProcessor asks for render
     * targets only for nodes before its output position.
     */
    @Override
    public RenderTarget getRenderTarget() {
        return null;
    }
}
