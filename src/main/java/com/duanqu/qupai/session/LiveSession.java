/*
 * Drives a live camera session through a status sequence: it starts CREATED, startPreview moves it
 * to PREVIEW, startLiveRecord to RECORD, stopLiveRecord back to PREVIEW, stopPreview back to
 * CREATED, and release to NONE. Each step checks the current status first, and when called out of
 * order it logs and returns without acting. The CameraClient runs the preview and supplies the
 * video recorder that the LiveRecorder uses while a RecorderTask records. Listeners set beforehand
 * are attached when recording starts.
 */
package com.duanqu.qupai.session;

import android.os.Build;
import android.util.Log;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.common.PlaybackControl;
import com.duanqu.qupai.engine.session.SessionConfig;
import com.duanqu.qupai.media.LiveRecorder;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.render.RenderStage;

public class LiveSession{

    private static final String TAG = "LiveSession";
    private final int STATUS_NONE = 0;
    private final int STATUS_CREATED = 1;
    private final int STATUS_PREVIEW = 2;
    private final int STATUS_RECORD = 4;
    /**
     * New sessions begin in CREATED, so startPreview can be called directly after construction.
     */
    private int mStatus = STATUS_CREATED;

    private boolean mMediaCodecHardwareSupported = false;

    private CameraClient mCameraClient = null;

    private RecorderTask mCurrentTask = null;
    private LiveRecorder mLiveRecorder = null;

    /**
     * Only stored here; both listeners are handed to the recorder and the task at startLiveRecord,
     * so replacing them later does not change what an already started recording uses.
     */
    private PlaybackControl.ProgressListener mProgressListener = null;
    private RecorderTask.FeedbackListener mFeedbackListener = null;

    private int mErrorCode = 0;

    public LiveSession(SessionConfig config, int rotation) {
        Log.e(TAG, "LiveSession created!");
        mCameraClient = new CameraClient();

        mCameraClient.setContentSize(config.getDisplayWidth(), config.getDisplayHeight());
        mCameraClient.setCameraFacing(config.getCameraFacing());
        mCameraClient.setDisplayRotation(rotation);

        mLiveRecorder = new LiveRecorder();
    }

    public CameraClient getCameraClient() {
        return mCameraClient;
    }

    public void setProgressListener(PlaybackControl.ProgressListener l) {
        mProgressListener = l;
    }

    public void setFeedbackListener(RecorderTask.FeedbackListener l) {
        mFeedbackListener = l;
    }

    public void setCameraClientErrorListener(CameraClient.CameraErrorListener l) {
        mCameraClient.setOnErrorListener(l);
    }

    public void setRenderer(RenderStage renderer) {
        mCameraClient.setRendererCallback(renderer);
    }

    public boolean startPreview() {
        Log.e(TAG, "LiveSession startPreview!");
        // In any other status this logs and returns true without touching the camera.
        if(mStatus != STATUS_CREATED) {
            Log.e(TAG, "Status Error!" + mStatus);
            return true;
        }
        // Below API level 18 the method returns false and the status stays CREATED.
        if (Build.VERSION.SDK_INT >= 18) {
            mMediaCodecHardwareSupported = true;
        } else {
            Log.e(TAG, "Android version 18 or higher required! Current version is " + Build.VERSION.SDK_INT);
            return false;
        }

        // camera client modes: 10 with hardware encoding, 6 otherwise
        if (mMediaCodecHardwareSupported) {
            mCameraClient.setFakeFrameRate(30, 150);
            mCameraClient.setMode(10);
        } else {
            mCameraClient.setMode(6);
        }
        mCameraClient.startPreview();

        mStatus = STATUS_PREVIEW;
        return true;
    }

    public boolean startLiveRecord(String outputPath, String Signature) {
        Log.e(TAG, "LiveSession startRecord!");
        if (mStatus != STATUS_PREVIEW) {
            Log.e(TAG, "Status Error!" + mStatus);
            return false;
        }

        // A new RecorderTask is made for each recording, carrying the output path, the signature
        // and the current feedback listener.
        mCurrentTask = new RecorderTask();
        mCurrentTask.setOutPut(outputPath, Signature);
        mCurrentTask.setFeedbackListener(mFeedbackListener);

        if (mMediaCodecHardwareSupported) {
            // The live recorder takes its video from the camera client's recorder and reports
            // progress to the stored listener.
            mLiveRecorder.setVideoRecorder(mCameraClient.getRecorder());
            mLiveRecorder.setProgressListener(mProgressListener);
            mLiveRecorder.startRecord(mCurrentTask);
        }

        mStatus = STATUS_RECORD;
        return true;
    }

    public void switchCamera(){
        mCameraClient.nextCamera();
    }

    public void stopLiveRecord() {
        Log.e(TAG, "LiveSession stopRecord!");
        if (mStatus != STATUS_RECORD) {
            Log.e(TAG, "Status Error!" + mStatus);
            return;
        }
        mLiveRecorder.stopRecord();
        // Detaching the listener and the video recorder lets the next startLiveRecord attach fresh
        // ones.
        mLiveRecorder.setProgressListener(null);
        mLiveRecorder.setVideoRecorder(null);

        mStatus = STATUS_PREVIEW;
    }

    public void stopPreview() {
        Log.e(TAG, "LiveSession stopPreview!");
        if (mStatus != STATUS_PREVIEW) {
            Log.e(TAG, "Status Error!" + mStatus);
            return;
        }
        mCameraClient.stopPreview();

        mStatus = STATUS_CREATED;
    }

    public void release() {
        // Accepted only from CREATED, so a caller must stop recording and preview first; otherwise
        // nothing is released and the status is unchanged.
        if (mStatus != STATUS_CREATED) {
            Log.e(TAG, "Status Error!" + mStatus);
            return;
        }
        mCameraClient.onDestroy();
        mLiveRecorder.release();

        mStatus = STATUS_NONE;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
