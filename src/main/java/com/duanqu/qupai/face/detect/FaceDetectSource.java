/*
 * Receives camera face detections and logs each face's id, eyes, mouth and score. When a
 * FaceWriter has been set, it passes the faces to the writer's transform together with a matrix
 * that maps camera face coordinates into the cropped display area, then hands the resulting frames
 * to the writer's write. Without setFaceWriter, write only logs.
 */
package com.duanqu.qupai.face.detect;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.duanqu.qupai.android.camera.CameraFaceListener;
import com.duanqu.qupai.face.FaceFrame;
import com.duanqu.qupai.face.FaceWriter;

/**
 * 人脸检测源。
 * TODO 加入flag，决定是否开启检测。
 * TODO 加入线程处理人脸检测
 */

public class FaceDetectSource implements CameraFaceListener {

    public static final String TAG = "FaceDetectSource";
    private Matrix _DisplayMatrix = new Matrix();

    private FaceWriter _Writer;

    /**
     * 
     * @param displayWidth  显示宽度
     * @param displayHeight 显示高度
     * @param crop         最后显示时人脸的裁剪位置
     */
    public FaceDetectSource(int displayWidth, int displayHeight, RectF crop){
        // Camera face coordinates span -1000 to 1000, so scaling by size/2000 and shifting by half
        // the size maps them to 0..size; e.g. width 1080 sends x=-1000 to 0 and x=1000 to 1080,
        // and a crop.left of 100 then moves both 100 to the left.
        _DisplayMatrix.postScale(displayWidth / 2000f, displayHeight / 2000f);
        _DisplayMatrix.postTranslate(displayWidth / 2f, displayHeight / 2f);
        _DisplayMatrix.postTranslate(crop.left * -1, crop.top * -1);
    }

    public void setFaceWriter(FaceWriter w) {
        _Writer = w;
    }

    @Override
    public void write(final Camera.Face[] faces) {
        for (Camera.Face face : faces) {
            Log.d(TAG, "id: " + face.id);
            Log.d(TAG, "leftEye pos: " + face.leftEye);
            Log.d(TAG, "rightEye pos: " + face.rightEye);
            Log.d(TAG, "mouth pos: " + face.mouth);
            Log.d(TAG, "score: " + face.score);
        }

        if (_Writer != null) {
            FaceFrame face_frames[] = _Writer.transform(_DisplayMatrix, faces);
            _Writer.write(face_frames);
        }
    }
}
