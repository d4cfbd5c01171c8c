/*
 * Base for texture references, each of which is rendered as a URL string.
 */
package com.duanqu.qupai.stage.scene;

public abstract class TextureSource {
    public abstract String getURL();
}
