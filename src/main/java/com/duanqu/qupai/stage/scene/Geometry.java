package com.duanqu.qupai.stage.scene;

// Marker type for the geometry of a render pass.
public interface Geometry {
}
