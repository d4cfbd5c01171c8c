/*
 * Pairs a time with an untyped value for PropertyAnimation's key list.
 */
package com.duanqu.qupai.stage.scene;

public class Keyframe {
    public double time;
    public Object value;

    public Keyframe(double time, Object value) {
        this.time = time;
        this.value = value;
    }
}
