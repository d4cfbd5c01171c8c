/*
 * Stand-in for TakePhoto 4.x (org.devio.takephoto), which no registry serves: picks an image from
 * the gallery or the camera, crops and compresses it, and hands the file's path to the listener.
 */
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

public interface TakePhoto {
	/** Sets the take-photo options. */
	void setTakePhotoOptions(TakePhotoOptions options);

	/** Compresses every result with the config; the flag (a progress dialog) is not used. */
	void onEnableCompress(CompressConfig config, boolean showCompressDialog);

	void onCreate(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle outState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	/** Capture with the camera, crop to outPutUri. */
	void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

	/** Pick from the gallery, crop to outPutUri. */
	void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

	interface TakeResultListener {
		void takeSuccess(TResult result);

		void takeFail(TResult result, String msg);

		void takeCancel();
	}
}
