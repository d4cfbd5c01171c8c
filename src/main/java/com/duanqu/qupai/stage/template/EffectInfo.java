/*
 * Describes what an effect draws, either a picture or styled text, plus animation and freeze
 * names; isImage decides the kind solely by whether picture is non-null.
 */
package com.duanqu.qupai.stage.template;

public class EffectInfo {
    public String serverParam;
    public String picture;
    public String text;
    public String textFont;
    public long textColor;
    public int textWidth;
    public int textHeight;
    public int textSize;
    public int textAlign;
    public String animation;
    public String freeze;
    public boolean round;

    public boolean isImage() {
        return null != picture;
    }
}
