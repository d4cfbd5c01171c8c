/*
 * Render node that smooths skin by drawing one shader pass over two textures from its relied-on
 * nodes, plus a colour palette texture chosen by a level from 1 to 7. realize allocates a
 * seven-slot palette cache and builds the pass. refresh rebinds the palette for the current level,
 * draw commits the geometry and issues the pass, and unrealize deletes the cached GL textures.
 * Palette textures are decoded from assets the first time a level is used and reused after that.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.ShaderModule;
import com.duanqu.qupai.gl.ShaderProgram;
import com.duanqu.qupai.gl.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class BeautifierNode extends Node {

    private static final String TAG = "BeautifierNode";
    private DrawingPass _BeautifierPass;
    private Texture[] _BeautifierTextures;
    /**
     * Starts at the top level 7; the palette slot used is this level minus one.
     */
    private int _BeautifierLevel = 7;
    private AssetManager _Assets;

    //红色阀值
    private static final float SKINRED = 0.498039215686f;
    //蓝色阀值
    private static final float SKINBLUE = 0.549019607843f;

    public BeautifierNode(AssetManager assetManager) {
        super(Node.Kind.IO);
        _Assets = assetManager;
    }

    /**
     * Clamps to 1..7, the slots of _BeautifierTextures, so 0 becomes 1 and 12 becomes 7. Setting
     * the level does not change the bound palette; refresh must run before the pass picks it up.
     */
    public void setBeautifierLevel(int beautifierLevel) {
        boolean _LevelChanged = _BeautifierLevel != beautifierLevel;
        if (beautifierLevel > 7) {
            this._BeautifierLevel = 7;
        } else if (beautifierLevel < 1) {
            this._BeautifierLevel = 1;
        } else {
            this._BeautifierLevel = beautifierLevel;
        }
        if (_LevelChanged && _DataChangedListener != null) {
            _DataChangedListener.onDataChanged(this);
        }
    }

    @Override
    public void realize() {
        super.realize();
        // One slot per level, indexed level-1; it must exist before createDrawingPass looks up the
        // first palette.
        _BeautifierTextures = new Texture[7];
        _BeautifierPass = createDrawingPass();
    }

    /**
     * Requires realize to have run, since _BeautifierPass is null before it and after unrealize.
     * The lookup may upload a new texture, so this must run with the GL context current.
     */
    @Override
    public synchronized void refresh() {
        Texture texture = findBeautifierTexture(_BeautifierLevel);
        int colorPaletteSampler = _BeautifierPass.findSampler("sColorPalette");
        _BeautifierPass.setSamplerData(colorPaletteSampler, texture, TEXTURE_SAMPLER);
    }

    @Override
    public synchronized void draw() {
        _GeometryData.commit();
        _Impl.draw(_BeautifierPass);
    }

    @Override
    public void unrealize() {
        super.unrealize();
        _BeautifierPass = null;
        // Only levels that were actually loaded hold a texture; empty slots are skipped.
        if (_BeautifierTextures != null) {
            for (Texture texture : _BeautifierTextures) {
                if (texture != null) {
                    GLES20.glDeleteTextures(1, new int[]{texture.id}, 0);
                }
            }
        }
        _BeautifierTextures = null;
    }

    private DrawingPass createDrawingPass() {
        // The thresholds are formatted with Locale.US so the shader defines use a dot as decimal
        // separator whatever the device locale.
        ShaderProgram.Description shader = new ShaderModule
                .Builder()
                .define("SKIN_RED", String.format(Locale.US, "%f", SKINRED))
                .define("SKIN_BLUE", String.format(Locale.US, "%f", SKINBLUE))
                .addVertexShader(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.vsh"))
                .addFragmentShader(Uri.parse("assets://Qupai/GLESv2/Shader/SkinBeautify.fsh"))
                .get();

        ShaderProgram program;
        try {
            program = _ShaderCache.add(shader);
        } catch (Throwable t) {
            Log.e(TAG, "createBeautiferDrawingPass failed");
            throw new RuntimeException("createBeautiferDrawingPass failed", t);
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
        // Expects at least two relied-on nodes: index 0 feeds sTexture and index 1 feeds
        // sGaussianTexture, and with fewer this call fails.
        drawingPass.setSamplerData(drawingPass.findSampler("sTexture"), _RelyNodes.get(0).getRenderTarget().getTexture(), TEXTURE_SAMPLER);
        drawingPass.setSamplerData(drawingPass.findSampler("sGaussianTexture"), _RelyNodes.get(1).getRenderTarget().getTexture(), TEXTURE_SAMPLER);

        Texture texture = findBeautifierTexture(_BeautifierLevel);

        drawingPass.setSamplerData(drawingPass.findSampler("sColorPalette"), texture, TEXTURE_SAMPLER);

        // Four vertices are read from the start of the shared geometry buffer.
        drawingPass.vertexCount = 4;
        drawingPass.vertexOffset = 0;

        return drawingPass;
    }

    /**
     * 获取美肤等级对应的纹理
     *
     * @param colorMapLevel 美肤等级
     * @return 纹理
     */
    private Texture findBeautifierTexture(int colorMapLevel) {
        // A level maps to slot level-1: level 3, for example, loads
        // Qupai/SkinBeautifier/beauty_3.png into slot 2 on its first request. If the asset cannot
        // be opened, the IOException is printed, the slot stays null and null is returned, so the
        // next call tries the load again.
        if (null == _BeautifierTextures[colorMapLevel - 1]) {
            String name = String.format("Qupai/SkinBeautifier/beauty_%d.png", colorMapLevel);
            InputStream inputStream = null;
            try {
                inputStream = _Assets.open(name);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                Texture texture = new Texture();
                texture.id = GLES20Util.genTexture();
                texture.target = GLES20.GL_TEXTURE_2D;
                GLES20.glBindTexture(texture.target, texture.id);
                GLES20Util.checkGLError();
                // Uploads the decoded bitmap into the texture bound above, as RGBA unsigned bytes
                // at mip level 0.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0);
                GLES20Util.checkGLError();
                // Linear filtering without mipmaps and edge clamping, so only the single level
                // uploaded above is sampled.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20Util.checkGLError();
                _BeautifierTextures[colorMapLevel - 1] = texture;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return _BeautifierTextures[colorMapLevel - 1];
    }

}
