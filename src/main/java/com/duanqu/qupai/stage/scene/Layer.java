package com.duanqu.qupai.stage.scene;

public class Layer {
    public String name;
    public int width;
    public int height;

    /**
     * Identity hashes are not unique, so two default-built layers can share a name.
     */
    public Layer() {
        // Unnamed layers are named after their identity hash.
        this.name = Long.toHexString(System.identityHashCode(this));
    }

    public Layer(String name) {
        this.name = name;
    }

}
