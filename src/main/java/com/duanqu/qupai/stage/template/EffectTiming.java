/*
 * Places an effect on the timeline by index, start time, duration and apply window; dynamic pairs
 * with the constants 0 none, -1 backward, 1 forward.
 */
package com.duanqu.qupai.stage.template;

public class EffectTiming {

    public static final int DYNAMIC_EXTEND_NONE     = 0;
    public static final int DYNAMIC_EXTEND_BACKWARD = -1;
    public static final int DYNAMIC_EXTEND_FORWARD  = 1;

    public int index;
    public float at_time;
    public float duration;
    public int dynamic;
    public float apply_st;
    public float apply_et;
}
