/*
 * One keyframe of a freeze track: freeze marks a hold, t is its frame number.
 */
package com.duanqu.qupai.stage.template;

public class FreezeFrame {
    public boolean freeze;
    public float t;
    public float ft;
}
