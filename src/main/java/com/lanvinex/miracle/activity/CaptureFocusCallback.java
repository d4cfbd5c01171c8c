package com.lanvinex.miracle.activity;

import android.hardware.Camera;

/**
 * The back camera of CameraActivity focuses before each shot: once focus is done the picture is
 * taken and goes to the activity's picture handler.
 */
class CaptureFocusCallback implements Camera.AutoFocusCallback {

    private final CameraActivity activity;

    CaptureFocusCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean focused, Camera camera) {
        camera.takePicture(null, null, activity.pictureCallback);
    }
}
