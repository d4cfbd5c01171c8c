package com.duanqu.qupai.render;

import com.duanqu.qupai.gl.Texture;

/**
 * 渲染目标接口
 */
public interface RenderTarget {

    /**
     * 绑定此RenderTarget
     */
    public void BindTarget();

    /**
     * 获取纹理
     */
    public Texture getTexture();

    /**
     * 释放FBO
     */
    public void release();

}
