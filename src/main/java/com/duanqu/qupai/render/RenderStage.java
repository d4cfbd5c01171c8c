/*
 * Contract for a render step that takes an input texture with size, crop and transform, and draws
 * each frame between the FrameListener's beginFrame and endFrame.
 */
package com.duanqu.qupai.render;

import android.graphics.Rect;

import com.duanqu.qupai.gl.Texture;

public interface RenderStage {

    public interface FrameListener {
        public void beginFrame();
        public void endFrame();
    }

    public void setInputSize(int width, int height, Rect crop);

    public void setInputTexture(Texture texture);

    public void setInputTransform(float matrix[]);

    public void realize();

    public void unrealize();

    public void setRenderOutput(FrameListener output);

    public void draw();
}
