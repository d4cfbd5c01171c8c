/*
 * Shows the camera preview on this view's surface and records it with MediaRecorder into a new mp4
 * in the cache folder. The surface callbacks drive the camera: it opens when the surface is
 * created, and recorder and camera are released when it is destroyed. record() unlocks the camera,
 * hands it to a MediaRecorder and starts the ticker on the handler. Each tick adds one to
 * timeCount until the limit ends the recording and calls the listener. stopRecord() releases only
 * the recorder and relocks the camera, while stop() also releases the camera.
 */
package com.lanvinex.miracle.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

/**
 * Camera preview that records a short video. record() starts writing an mp4 file and counts the
 * time in tenths of a second; at ten seconds (a count of 100) recording stops by itself and the
 * listener is told. The camera side and the flash can be switched.
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "MovieRecorderView";
    private static final int MAX_TIME_COUNT = 100;
    /**
     * Milliseconds between ticks; 100 ticks of 100 ms make the 10 000 ms limit.
     */
    private static final long TICK = 100;

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    private Activity activity;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File mVecordFile;
    private int timeCount;
    private boolean frontCamera = false;
    private boolean flashOn = false;
    private OnRecordFinishListener onRecordFinishListener;
    /**
     * Handler() binds to the looper of the thread that creates the view, and the ticker runs
     * there.
     */
    private final Handler handler = new Handler();

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            timeCount++;
            if (timeCount >= MAX_TIME_COUNT) {
                // The recorder is stopped and the file closed before the listener hears of it; no
                // tick is pending at this point, since this run has not reposted itself.
                stopRecord();
                if (onRecordFinishListener != null) {
                    onRecordFinishListener.onRecordFinish();
                }
            } else {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /**
     * Any open camera is released first, so calling this again opens the chosen side instead of
     * failing on a camera still held; on failure camera is left null, which record() checks.
     */
    private void openCamera() {
        releaseCamera();
        try {
            camera = Camera.open(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.setDisplayOrientation(90);
            applyFlash();
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera not available", e);
            releaseCamera();
        }
    }

    private void applyFlash() {
        // Flash is only set on the back camera; with no camera open the choice waits in flashOn
        // until openCamera applies it.
        if (camera == null || frontCamera) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFlashModes() != null) {
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * Starts recording into a new file in the app's cache folder.
     */
    public void record(OnRecordFinishListener listener) {
        onRecordFinishListener = listener;
        if (camera == null) {
            openCamera();
        }
        // A recorder already present means recording is under way, so a second call does not
        // restart it.
        if (camera == null || mediaRecorder != null) {
            return;
        }
        Context context = activity != null ? activity : getContext();
        mVecordFile = new File(context.getCacheDir(), "recording_" + System.currentTimeMillis() + ".mp4");
        timeCount = 0;
        try {
            // The camera must be unlocked before MediaRecorder can take it over; releaseRecorder
            // locks it back.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and size,
            // then the output file, prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            // Rotation stored in the file: 90 for the back camera, as in the preview, and 270 for
            // the front one.
            mediaRecorder.setOrientationHint(frontCamera ? 270 : 90);
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The ticker starts only after start() succeeds; a failure above leaves timeCount at 0
            // and posts no ticks.
            handler.postDelayed(ticker, TICK);
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
            releaseRecorder();
        }
    }

    /**
     * Ends the recording; the file stays and the preview goes on.
     */
    public void stopRecord() {
        handler.removeCallbacks(ticker);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after starting leaves no valid file.
                Log.w(TAG, "nothing recorded", e);
            }
            releaseRecorder();
        }
    }

    /**
     * Ends the recording and releases the camera.
     */
    public void stop() {
        stopRecord();
        releaseCamera();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // Reset before release; the camera is then locked again so the preview and the next
            // record() can use it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Tenths of a second recorded so far.
     */
    public int getTimeCount() {
        return timeCount;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }

    /**
     * Switches to the front camera (true) or the back one.
     */
    public void setRoateCamera(boolean front) {
        // Asking for the side already in use does nothing; otherwise any recording ends without
        // calling the listener, and the other camera opens.
        if (frontCamera == front) {
            return;
        }
        frontCamera = front;
        stop();
        openCamera();
    }

    public void setFlashEnable(boolean flashOn) {
        this.flashOn = flashOn;
        applyFlash();
    }
}
