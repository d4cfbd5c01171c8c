/*
 * Pass geometry whose vertex and time data live in raw byte buffers sized by setLayout.
 */
package com.duanqu.qupai.stage.scene;

public class MeshGeometry implements Geometry {
    public int frameCount;
    public int vertexCount;
    public int vertexSize;
    public byte[] arrayData;
    public byte[] timeData;

    public void setLayout(int frameCount, int vertexCount, int vertexSize) {
        this.frameCount = frameCount;
        this.vertexCount = vertexCount;
        this.vertexSize = vertexSize;
        // Four time bytes per frame and vertexSize bytes per vertex per frame; for example, 2
        // frames of 3 vertices at 16 bytes give 8 and 96 bytes. Calling this again replaces both
        // buffers.
        this.timeData = new byte[4 * this.frameCount];
        this.arrayData = new byte[this.vertexSize * this.vertexCount * this.frameCount];
    }
}
