/*
 * Holds one keyframe of an animation track: time in frames, placement and size values, alpha as a
 * percent defaulting to 100, and the track and filter names it belongs to.
 */
package com.duanqu.qupai.stage.template;

public class AnimationFrame {
    public float t;
    public float fw;
    public float fh;
    public float cx;
    public float cy;
    public float x;
    public float y;
    public float a;
    public float w;
    public float h;
    public float fx;
    public float fy;
    public float alpha = 100;
    public String track;
    public String filter;

    /**
     * True only for an identity placement: a, fx and fy zero, unit w and h, frame size equal to
     * the canvas, and every center at the canvas midpoint; for a 480x480 canvas, cx, cy, x and y
     * must all be 240.
     */
    public boolean isTrivial(float canvasWidth, float canvasHeight) {
        return a == 0
                && fx == 0 && fy == 0
                && w == 1
                && h == 1
                && fw == canvasWidth
                && fh == canvasHeight
                && cx == canvasWidth / 2
                && cy == canvasHeight / 2
                && x == canvasWidth / 2
                && y == canvasHeight / 2;
    }
}
