/*
 * Texture source whose URL is the given string, returned unchanged.
 */
package com.duanqu.qupai.stage.scene;

public class UrlTexture extends TextureSource {
    public String src;

    public UrlTexture(String src) {
        this.src = src;
    }

    @Override
    public String getURL() {
        return this.src;
    }
}
