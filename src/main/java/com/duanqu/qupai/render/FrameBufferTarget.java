/*
 * Creates an offscreen RGBA texture of the given size and attaches it as the color target of a new
 * framebuffer, so draws issued after BindTarget land in the texture that later passes sample
 * through getTexture. The constructor and release issue GL calls and need a current GL context on
 * the calling thread. release deletes both objects but keeps the Texture reference, which then
 * holds a deleted id.
 */
package com.duanqu.qupai.render;

import android.opengl.GLES20;

import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.Texture;

public class FrameBufferTarget implements RenderTarget {
    private Texture _Texture;
    private int _Width,_Height;
    private int _FrameBuffer;

    public FrameBufferTarget(int width,int height){
        _Width = width;
        _Height = height;
        int textureID = GLES20Util.genTexture();
        _Texture = new Texture();
        _Texture.id = textureID;
        _Texture.target = GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(_Texture.target, _Texture.id);
        GLES20Util.checkGLError();
        // Passing null allocates width by height storage without uploading pixels, so the contents
        // are undefined until the first BindTarget clears them.
        GLES20.glTexImage2D(_Texture.target, 0, GLES20.GL_RGBA, _Width, _Height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(_Texture.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(_Texture.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(_Texture.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(_Texture.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        _FrameBuffer = GLES20Util.genFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, _FrameBuffer);
        GLES20Util.checkGLError();
        // Level 0 of the texture is the only attachment; no depth or stencil buffer is created for
        // this framebuffer.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, _Texture.id, 0);
        GLES20Util.checkGLError();
        GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    }

    @Override
    public void BindTarget() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, _FrameBuffer);
        // Each bind clears to transparent black, so nothing from the previous frame survives. The
        // viewport is reset because the previous target may have had a different size.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0,0,_Width, _Height);
    }

    @Override
    public Texture getTexture() {
        return _Texture;
    }

    @Override
    public void release() {
        int[] buffers = new int[1];
        buffers[0] = _FrameBuffer;
        GLES20.glDeleteFramebuffers(1, buffers, 0);
        buffers[0] = _Texture.id;
        GLES20.glDeleteTextures(1, buffers, 0);
        GLES20Util.checkGLError();
    }
}
