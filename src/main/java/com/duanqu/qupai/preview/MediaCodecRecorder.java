/*
 * Encodes frames drawn on an EGL surface into H.264 with MediaCodec and hands the packets to a
 * PacketWriter. The constructor starts the encoder behind an EglSurface whose callbacks drive the
 * work: onSurfaceStartRendering stores the start time, and each onSurfaceRendered queues that
 * frame's capture time and drains the encoder. start installs the writer and sets surface flag 4;
 * stop sets flag 8, which the render callback reads as end of stream, waits on this object until
 * the last frame is written, then closes the writer.
 */
package com.duanqu.qupai.preview;

import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.duanqu.qupai.android.graphics.gl.egl.EglSurface;
import com.duanqu.qupai.common.PlaybackControl;
import com.duanqu.qupai.common.ThreadUtil;
import com.duanqu.qupai.recorder.PacketWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class MediaCodecRecorder implements EglSurface.SurfaceCallback, PlaybackControl {
	private final static String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    private final static String TAG = "MediaCodecRecoder";
	private final static int IFRAME_INTERVAL = 1;           // 1 second between I-frames
	
	private MediaCodec				mEncoder;
	private byte[]					mConfigData		= null;
	private PacketWriter			mWriter			= null;
	private int						mWidth			= 0;
	private int						mHeight			= 0;
	private Matrix					mMatrix			= new Matrix();
	private long					mStartTime		= 0l;
	private int						mFrameCount		= 0;
	EglSurface						mQpEglSurface	= null;
	private long					mDuration		= 0l;
	private long					mDurationLimit	= 0l;
	/**
	 * Added to the last frame's time to get mDuration, in milliseconds.
	 */
	private long					mTimeInterval	= 33l;
	private boolean mDurationLimitReached = false;
	private ProgressListener mProgressListener = null;
	private MediaCodec.BufferInfo	mBufferInfo		= new MediaCodec.BufferInfo();
	private boolean mIsRecording = false;
	/**
	 * Capture times in microseconds, one per rendered frame, taken in order as encoded frames come
	 * out, pairing each output with the oldest pending capture time.
	 */
	Queue<Long> timestamp_que = new LinkedList<>();

	public MediaCodecRecorder(int width, int height, int bitrateScale, int frameRate, int quality) {
		Log.i(TAG, "Media codec recorder resolution is "+width + "/" + height +".");
		// Bits per second in integer math; 640x480 with scale 1 and quality 1 gives 640*480*8*3/2
		// = 3,686,400, and quality must not be 0 since it divides.
		int bitrate = width*height*8*3/2*bitrateScale/quality;
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_WIDTH, width);
		format.setInteger(MediaFormat.KEY_HEIGHT, height);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

		try {
			mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// MediaCodec allows the input surface to be created only after configure and before start,
		// so this order must hold.
		mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		mQpEglSurface = new EglSurface(mEncoder.createInputSurface(), width, height);
		mEncoder.start();
		mQpEglSurface.setCallback(this);
		mQpEglSurface.removeFlag(2);
		mQpEglSurface.addFlag(1);

		this.mWidth = width;
		this.mHeight = height;
	}

	@Override
	public void setDurationLimit(long durationLimit) {
		// Compared against mDuration, so it is in milliseconds; 0 turns the limit off.
		mDurationLimit = durationLimit;
	}

	@Override
	public long getDuration() {
		return mDuration;
	}

	@Override
	public void setProgressListener(ProgressListener progressListener) {
		synchronized (this) {
			mProgressListener = progressListener;
		}
	}

	public EglSurface getInputSurface(){
		return mQpEglSurface;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setDisplayMatrix(Matrix matrix) {
		mMatrix.set(matrix);
	}

	public Matrix getDisplayMatrix() {
		return mMatrix;
	}

	public void start(PacketWriter writer) {
		mWriter = writer;
		synchronized (this) {
			mFrameCount = 0;
			mDurationLimitReached = false;
			mQpEglSurface.addFlag(4);
		}
	}

	public void stop() {
		long millis = System.nanoTime() / 1000000l;
		synchronized (this) {
			mQpEglSurface.addFlag(8);
			// Waits until onSurfaceRendered, having seen flag 8 and written at least one frame,
			// clears mIsRecording; if rendering never started, mIsRecording is false and there is
			// no wait.
			while (mIsRecording) {
				ThreadUtil.wait(this);
			}
			setProgressListener(null);
		}
		// The writer is finished and dropped outside the lock, once the render callback has
		// stopped using it.
		mWriter.writeEOS();
		mWriter.dispose();
		mWriter = null;

		millis = System.nanoTime() / 1000000l - millis;
        Log.i(TAG, "It takes " + millis + "ms to stop video recorder!");
        Log.i(TAG, "Frame count = " + mFrameCount + ", duration = " + mDuration + "ms!");
	}

	public void release() {
		if (mEncoder != null) {
			mEncoder.signalEndOfInputStream();
			mEncoder.stop();
			mEncoder.release();
			mEncoder = null;
		}
	}

	@Override
	public void onSurfaceStartRendering() {
		synchronized (this) {
			mIsRecording = true;
			notifyAll();
			mStartTime = System.nanoTime() / 1000l;
		}
	}

	@Override
	public void onSurfaceRendered() {
		synchronized (this) {
            boolean eos = (mQpEglSurface.getFlag() & 8) != 0;
            // Microseconds since rendering began; the listener gets it divided by 1000, in
            // milliseconds.
            long timestamp = System.nanoTime() / 1000l - mStartTime;
			timestamp_que.add(timestamp);
            if(mProgressListener != null) {
                mProgressListener.onProgress(timestamp / 1000l);
                if (mDurationLimit != 0 && !mDurationLimitReached) {
                    // mDuration comes from frames written in earlier calls, and
                    // mDurationLimitReached keeps the limit from being reported more than once per
                    // start.
                    if (mDuration >= mDurationLimit) {
                        mProgressListener.onLimitReached();
                        mDurationLimitReached = true;
                    }
                }
            }

            writeSampleToFile(eos);
            // Requiring a written frame keeps end of stream from being acknowledged before
            // anything reached the writer.
            if (eos && mFrameCount > 0) {
                mQpEglSurface.removeFlag(8);
                mQpEglSurface.removeFlag(2);
                mIsRecording = false;
                notifyAll();
            }
        }
	}

	private void writeSampleToFile( boolean eos) {
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();

        while (true) {
            // A timeout of 0 polls without blocking; at end of stream, with frames still queued,
            // each poll waits up to 100 ms for the encoder.
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, eos && !timestamp_que.isEmpty() ? 100000 : 0);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; at end of stream the encoder gave nothing for 100 ms, so
                // it holds or dropped the frames still queued and they are not waited for
                break;      // out of while
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // output format changes are ignored
            } else if (encoderStatus < 0) {
                Log.e(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else { // encoderStatus >= 0
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config output is kept and given to the writer, and every later frame
                    // passes the same data again.
                    mConfigData = new byte[mBufferInfo.size];
                    encodedData.position(mBufferInfo.offset);
                    encodedData.get(mConfigData, 0, mBufferInfo.size);
                    mWriter.configure(mWidth, mHeight, mConfigData);
                } else {
                    mWriter.configure(mWidth, mHeight, mConfigData);

					// Every non-config output consumes one capture time, including frames dropped
					// below, so the queue stays aligned with the encoder's output.
					long outputBufferTimestamp_us = timestamp_que.remove();		// capture time of this frame

                    // After the limit is reached, further frames are released unwritten, but only
                    // once at least one frame has been written.
                    if (mDurationLimitReached && mFrameCount > 0) {
                        mEncoder.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }

                    boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    // Frames before the first key frame are dropped so the written stream begins
                    // with a key frame.
                    if (!isKeyFrame && mFrameCount == 0) {
                        mEncoder.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }
                    if (mFrameCount == 0) {
                        Log.e("YYL3", "First video frame available is at " + (System.nanoTime()/1000000) );
                    }
                    mFrameCount++;
                    // A frame captured at 1,000,000 us gives 1000 + 33 = 1033 ms.
                    mDuration = outputBufferTimestamp_us / 1000 + mTimeInterval;

                    // With end of stream requested and no capture time left pending, this is the
                    // last frame, and only it is written with the last argument true.
                    if (eos && timestamp_que.isEmpty()) {

						mWriter.write(encodedData, mBufferInfo.size, mBufferInfo.offset, outputBufferTimestamp_us,
								isKeyFrame, true);

					} else {
						mWriter.write(encodedData, mBufferInfo.size, mBufferInfo.offset, outputBufferTimestamp_us,
                                isKeyFrame, false);

                    }
                }

                // Returns the buffer to the encoder; both dropping branches release it themselves
                // before continue.
                mEncoder.releaseOutputBuffer(encoderStatus, false);
            }
        }
    }
}
