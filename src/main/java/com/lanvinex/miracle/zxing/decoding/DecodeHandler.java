package com.lanvinex.miracle.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes camera frames on the decode thread and reports to the capture handler: the text on
 * success, a failure when the frame holds no code.
 */
final class DecodeHandler extends Handler {

	private final CaptureActivityHandler captureHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(CaptureActivityHandler captureHandler, Looper looper, Map<DecodeHintType, Object> hints) {
		super(looper);
		this.captureHandler = captureHandler;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case CaptureActivityHandler.DECODE:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case CaptureActivityHandler.QUIT:
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	/**
	 * The luminance (Y) plane leads the NV21 frame; the whole frame is searched. QR codes read in
	 * any orientation, so the landscape frame is not turned.
	 */
	private void decode(byte[] data, int width, int height) {
		String text = null;
		if (data != null && width > 0 && height > 0 && data.length >= width * height) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			try {
				text = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				multiFormatReader.reset();
			}
		}
		if (text != null) {
			Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, text).sendToTarget();
		} else {
			Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
