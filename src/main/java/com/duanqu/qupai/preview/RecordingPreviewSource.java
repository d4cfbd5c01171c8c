/*
 * Takes camera preview frames as pooled NV21 buffers through BufferQueue; while idle it keeps only
 * the newest frame, and while recording it hands each frame to a VideoWriter. start and stop run
 * on the caller's thread, post messages to a handler created in setBuffersGeometry, then wait on
 * this object's monitor until that handler's thread changes _Recording. The first frame saved
 * while none is held posts WHAT_READY to a handler on the constructing thread, which sets _Ready,
 * and start requires that flag. Recording timestamps are microseconds since the start; progress
 * and the optional duration limit work in milliseconds.
 */
package com.duanqu.qupai.preview;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.android.buffer.BufferQueue;
import com.duanqu.qupai.common.Assert;
import com.duanqu.qupai.common.PlaybackControl;
import com.duanqu.qupai.common.ThreadUtil;
import com.duanqu.qupai.pool.BufferAllocator;
import com.duanqu.qupai.pool.BufferPool;
import com.duanqu.qupai.pool.ByteArraySource;
import com.duanqu.qupai.pool.RecyclableBuffer;
import com.duanqu.qupai.recorder.VideoWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordingPreviewSource implements BufferQueue,
BufferPool.BufferPoolListener,
PlaybackControl{

	private static final String TAG="PreviewSource9";

	/**
	 * READY goes to the UI handler; RECORD_START and RECORD_STOP go to the preview handler.
	 */
	private static final int WHAT_RECORD_START = 0, WHAT_RECORD_STOP = 1, WHAT_READY = 3;

	private Handler _PreviewHandler;

	private boolean _Recording, _Ready;

	private long _RecordStartTimestamp;

	/**
	 * Encodes the newest idle frame, cropped to _DataCrop, as a quality-100 JPEG; it returns false
	 * if the file can't be opened or no frame is held, which includes the whole time recording
	 * runs. Holding the lock keeps saveSample from releasing the buffer mid-encode.
	 */
	public boolean takePicture(String path) {
		File file = new File(path);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			synchronized (this) {
				if(_LastSample == null) {
					return false;
				}
				YuvImage image = new YuvImage(_LastSample.getByteArray(),
						ImageFormat.NV21, this._Width, this._Height, null);
				return image.compressToJpeg(this._DataCrop, 100, outStream);
			}
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing _Ready means another start needs a fresh WHAT_READY; after stop, the next idle
	 * frame finds _LastSample null and posts one. This must not run on the preview handler's
	 * thread, because the waiting loop would block the very message that sets _Recording.
	 */
	public void start() {

		Assert.assertFalse(_Recording);
		Assert.assertTrue(_Ready);

		_Ready 				= false;
		mDurationLimitReached = false;
		sendToPreviewHandler(WHAT_RECORD_START);

		synchronized (this) {
			while (!_Recording) {
				ThreadUtil.wait(this);
			}
		}
	}

	public void stop() {

		// Waits until doRecordStop on the preview handler's thread clears _Recording and notifies.
		Assert.assertTrue(_Recording);

		sendToPreviewHandler(WHAT_RECORD_STOP);

		synchronized (this) {

			while (_Recording) {
				ThreadUtil.wait(this);
			}
		}
	}

	private OnBufferAvailableListener _OnBufferAvailableListener;

	private final LumaBlankDetector _ColorDetector = new LumaBlankDetector();

	private RecyclableBuffer _LastSample;

	private final Handler _UIHandler;

	@SuppressWarnings({"unchecked", "rawtypes"})
	public RecordingPreviewSource(final int width, final int height
			, RectF crop_rect
			, Matrix m, int bufferCount){

		_Width 	= width;
		_Height = height;

		// An NV21 frame is a full luma plane plus chroma at half that size; 640x480 gives 460800
		// bytes.
		final int frameSize = width * height * 3 / 2;

		try{

			// A block the size of all pool buffers is allocated and dropped; any failure,
			// including OutOfMemoryError, is only logged.
			final byte[] dummy = new byte[frameSize * bufferCount];

			Log.e(TAG, "heap grown: " + dummy.toString());
		}catch(Throwable e){
			Log.e(TAG, "growing-heap hack failed", e);
		}

		// The pool holds bufferCount buffers of frameSize bytes and calls onBufferAvailable on
		// this object.
		_Alloc = new BufferPool(new BufferAllocator(frameSize, false), this, bufferCount);

		_DataCrop.set((int) crop_rect.left, (int) crop_rect.top
				, (int) crop_rect.right, (int) crop_rect.bottom);

		_ColorDetector.reset(width, height);
		_DisplayMatrix.set(m);
		// The translation is applied before m, so a point measured from the crop's top-left is
		// shifted into full-frame coordinates and then mapped by m.
		_DisplayMatrix.preTranslate(_DataCrop.left, _DataCrop.top);

		// Handler(Callback) binds to the constructing thread's Looper, so onReady runs on that
		// thread.
		_UIHandler = new Handler(CALLBACK);
	}

	public boolean isReady() {
		return _Ready;
	}

	@Override
	public void setDurationLimit(long duration) {
		mDurationLimit=duration;
	}

	@Override
	public long getDuration() {
		return mDuration;
	}

	@Override
	public void setProgressListener(ProgressListener listener) {
		mProgressListener = listener;
	}

	/**
	 * mDuration and mDurationLimit are milliseconds; a limit of 0 means none, and mTimeInterval is
	 * added to the elapsed time on each write.
	 */
	private long mDuration 		= 0L;
	private long mDurationLimit 	= 0L;
	private long mTimeInterval		= 33L;
	private boolean mDurationLimitReached = false;
	private ProgressListener	mProgressListener = null;

	private void writeSample(final RecyclableBuffer sample){
		Log.v(TAG, "recording frame " + sample);
		if(mDurationLimitReached){
			// After the limit is hit, frames go back to the pool without being written.
			sample.release();
			return ;
		}
		// Microseconds since start: at 2,500,000 µs, duration is 2500 ms and mDuration becomes
		// 2533.
		final long timestamp = System.nanoTime() / 1000L - _RecordStartTimestamp;

		final long duration = timestamp / 1000L;

		mDuration 	= duration + mTimeInterval;

		_Writer.write(sample, timestamp);

		final ProgressListener progressListener=mProgressListener;

		if(progressListener != null){

			progressListener.onProgress(duration);

			// The limit is compared in microseconds, so 15000 ms becomes 15,000,000 µs; it is only
			// checked while a listener is set.
			if(mDurationLimit != 0
					&& !mDurationLimitReached
					&& timestamp >= mDurationLimit * 1000/*ms*/){

				progressListener.onLimitReached();

				mDurationLimitReached=true;
			}
		}
	}
	/**save the last sample, and notify UI.**/
	private void saveSample(final RecyclableBuffer sample){

		boolean notify;

		synchronized (this) {

			// Only one idle frame is held; notify is true only when none was held, that is, the
			// first frame after construction or after recording took _LastSample.
			if(_LastSample != null){

				_LastSample.release();

				notify = false;
			}else{
				notify = true;
			}

			_LastSample = sample;
		}

		if(notify){

			sendToUIHandler(WHAT_READY);
		}
	}

	private void doRecordStart() {
		Assert.assertNotNull(_LastSample);
		Assert.assertFalse(_Recording);

        // The base for every frame timestamp, in microseconds.
        _RecordStartTimestamp = System.nanoTime() / 1000;

		final RecyclableBuffer first;
		// The held idle frame becomes the first recorded frame, with a timestamp near 0; notifyAll
		// wakes start().
		synchronized (this) {
			_Recording = true;
			first = _LastSample;
			_LastSample = null;
			notifyAll();
		}

		writeSample(first);
	}


	private void doRecordStop() {
		// _LastSample is expected to be empty here because, while recording, enqueueBuffer writes
		// frames rather than saving them.
		Assert.assertNull(_LastSample);
		Assert.assertTrue(_Recording);


		synchronized (this) {
			_Recording = false;
			notifyAll();
		}
	}

	private void onReady(){
		_Ready = true;
	}

	/** BufferQueue **/
	private final BufferPool<RecyclableBuffer> _Alloc;

	@Override
	public ByteArraySource dequeueBuffer() {
		return _Alloc.allocate();
	}

	@Override
	public void cancelBuffer(final ByteArraySource source) {
		((RecyclableBuffer) source).release();
	}

	@Override
	public void enqueueBuffer(ByteArraySource src) {

		// Every frame feeds the luma detector; a detected change is only logged.
		if(_ColorDetector.addSample(src.getByteArray())) {
			Log.i(TAG,
					"color changed: min: "
							+ _ColorDetector.getLumaValueMin()
							+ " max: " + _ColorDetector.getLumaValueMax());
		}

		final RecyclableBuffer sample = (RecyclableBuffer) src;

		if(!_Recording){

			saveSample(sample);
		}else{

			writeSample(sample);
		}
	}

	@Override
	public void setBuffersGeometry(int width, int height, int format) {
		// Allowed once, and the size must match the constructor's; it creates the preview handler
		// on the calling thread's Looper.
		Assert.assertNull(_PreviewHandler);
		Assert.assertEquals(_Width, width);
		Assert.assertEquals(_Height, height);

		_PreviewHandler = new Handler(PREVIEW_CALLBACK);
	}

	private int _Width, _Height;
	public int getWidth() {
		return _Width;
	}
	public int getHeight() {
		return _Height;
	}

	public void setVideoWriter(VideoWriter writer){
		_Writer = writer;
	}
	public VideoWriter getVideoWriter(){
		return _Writer;
	}

	private VideoWriter _Writer;

	private final Matrix _DisplayMatrix = new Matrix();
	private final Rect 	_DataCrop		= new Rect();

	public Matrix getDisplayMatrix(Matrix m) {
		// Copies into the caller's Matrix so the internal one cannot be changed.
		m.set(_DisplayMatrix);
		return m;
	}
	public Rect getDataCrop() {
		// Returns the live Rect, so changes to it also alter the takePicture crop.
		return _DataCrop;
	}

	@Override
	public synchronized void setOnBufferAvailableListener(OnBufferAvailableListener listener) {
		_OnBufferAvailableListener = listener;

	}

	@Override
	public synchronized void onBufferAvailable(final BufferPool<?> pool) {

		if(_OnBufferAvailableListener != null){
			_OnBufferAvailableListener.onBufferAvailable(this);
		}
	}

	private static final Handler.Callback CALLBACK = new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			// Static callback; the instance arrives in msg.obj from sendToUIHandler.
			final RecordingPreviewSource obj=(RecordingPreviewSource) msg.obj;
			switch (msg.what) {
			case WHAT_READY:
				obj.onReady();
				break;
			default:
				throw new IllegalArgumentException("invalid message: " + msg.what);
			}
			return true;
		}
	};

	private static final Handler.Callback PREVIEW_CALLBACK = new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			// Runs on the thread that called setBuffersGeometry, where _LastSample and _Recording
			// are switched.
			final RecordingPreviewSource obj=(RecordingPreviewSource) msg.obj;
			switch (msg.what) {
			case WHAT_RECORD_START:
				obj.doRecordStart();
				break;
			case WHAT_RECORD_STOP:
				obj.doRecordStop();
				break;
			default:
				throw new IllegalArgumentException("invalid message: " + msg.what);
			}
			return true;
		}
	};

	private void sendToUIHandler(final int what){
		// Passes this as msg.obj so the static callbacks can reach the instance.
		_UIHandler.obtainMessage(what, this).sendToTarget();
	}

	private void sendToPreviewHandler(final int what){
		_PreviewHandler.obtainMessage(what, this).sendToTarget();
	}

}
