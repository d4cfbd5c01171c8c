/*
 * Stand-in for TakePhoto 4.x (org.devio.takephoto), which no registry serves: picks an image from
 * the gallery or the camera, crops and compresses it, and hands the file's path to the listener.
 * Members carry the names the app calls them by; the single-letter ones are noted.
 */
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

public interface TakePhoto extends a_2 {
	void onCreate(Bundle savedInstanceState);

	/** onCreate. */
	void a(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle outState);

	/** onSaveInstanceState. */
	void b(Bundle outState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	/** onActivityResult. */
	void a(int requestCode, int resultCode, Intent data);

	void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

	/** Capture with the camera, crop to outPutUri (onPickFromCaptureWithCrop), as the app's callers use the letter. */
	void b(Uri outPutUri, CropOptions options);

	/** Pick from the gallery, crop to outPutUri, as the app's callers use the letter. */
	void c(Uri outPutUri, CropOptions options);

	interface TakeResultListener {
		void takeSuccess(TResult result);

		void takeFail(TResult result, String msg);

		void takeCancel();
	}
}
