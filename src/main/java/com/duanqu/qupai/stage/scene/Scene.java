/*
 * Top-level scene holding the root actor, output size, timing fields and a format that defaults to
 * nv12; findActor delegates to the root, or returns null when there is none.
 */
package com.duanqu.qupai.stage.scene;

public class Scene {
    public static final String FORMAT_NV12 = "nv12";
    public static final String FORMAT_RGBA = "rgba";
    public Actor root;

    public long duration;
    public String format = Scene.FORMAT_NV12;
    public int height;
    public int timeScale;
    public int timeStep;
    public int width;

    public Actor findActor(String name) {
        if (this.root == null) {
            return null;
        }
        return this.root.findActor(name);
    }
}
