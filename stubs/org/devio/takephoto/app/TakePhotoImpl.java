/*
 * Stand-in for TakePhoto 4.x's TakePhotoImpl (no registry serves TakePhoto), over Android's own
 * intents: the gallery (ACTION_GET_CONTENT, else ACTION_PICK) or the camera (ACTION_IMAGE_CAPTURE
 * into a file beside the output) gives the image; it is cropped to the crop options' aspect ratio
 * into the output file, compressed by the compress config, and the resulting path goes to the
 * listener through TResult.
 */
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each pick stores the output Uri and crop options in fields, and a camera pick also stores a
 * capture file beside the output; onActivityResult reads these fields later, so
 * onSaveInstanceState and onCreate must carry them across an activity rebuild. Results with
 * request codes other than the two pick codes are ignored. Without a compress config, the listener
 * gets the cropped file written at full JPEG quality.
 */
public class TakePhotoImpl implements TakePhoto {
	private static final int PICK_FROM_GALLERY = 23001;
	private static final int PICK_FROM_CAPTURE = 23002;
	private static final int MAX_DECODE = 2048;

	private final TContextWrap contextWrap;
	private final TakeResultListener listener;
	private TakePhotoOptions takePhotoOptions;
	private CompressConfig compressConfig;
	private CropOptions cropOptions;
	private Uri outPutUri;
	private File captureFile;

	public TakePhotoImpl(Activity activity, TakeResultListener listener) {
		this.contextWrap = TContextWrap.of(activity);
		this.listener = listener;
	}

	public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
		this.contextWrap = TContextWrap.of(fragment);
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takePhotoOptions");
			compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
			cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
			outPutUri = savedInstanceState.getParcelable("outPutUri");
			captureFile = (File) savedInstanceState.getSerializable("captureFile");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("takePhotoOptions", takePhotoOptions);
		outState.putSerializable("compressConfig", compressConfig);
		outState.putSerializable("cropOptions", cropOptions);
		outState.putParcelable("outPutUri", outPutUri);
		outState.putSerializable("captureFile", captureFile);
	}

	@Override
	public void setTakePhotoOptions(TakePhotoOptions options) {
		this.takePhotoOptions = options;
	}

	@Override
	public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
		this.compressConfig = config;
	}

	@Override
	public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.cropOptions = options;
		try {
			contextWrap.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			try {
				contextWrap.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_FROM_GALLERY);
			} catch (ActivityNotFoundException e2) {
				listener.takeFail(null, "no gallery");
			}
		}
	}

	@Override
	public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.cropOptions = options;
		File out = new File(outPutUri.getPath());
		captureFile = new File(out.getParentFile(), "capture_" + out.getName());
		Activity activity = contextWrap.getActivity();
		try {
			// From Android 7 the camera app gets the file through the app's FileProvider.
			Uri captureUri = Build.VERSION.SDK_INT >= 24
					? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", captureFile)
					: Uri.fromFile(captureFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			contextWrap.startActivityForResult(intent, PICK_FROM_CAPTURE);
		} catch (ActivityNotFoundException e) {
			listener.takeFail(null, "no camera");
		} catch (IllegalArgumentException e) {
			listener.takeFail(null, String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_FROM_GALLERY && requestCode != PICK_FROM_CAPTURE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.takeCancel();
			return;
		}
		try {
			Bitmap source;
			if (requestCode == PICK_FROM_GALLERY) {
				if (data == null || data.getData() == null) {
					listener.takeFail(null, "no image picked");
					return;
				}
				source = decode(data.getData());
			} else {
				source = decode(Uri.fromFile(captureFile));
				if (source != null && takePhotoOptions != null && takePhotoOptions.isCorrectImage()) {
					source = upright(source, captureFile.getPath());
				}
			}
			if (source == null) {
				listener.takeFail(null, "the image cannot be read");
				return;
			}
			File out = new File(outPutUri.getPath());
			Bitmap cropped = crop(source);
			write(cropped, 100, out);
			String path = compressConfig != null ? compress(cropped, out) : out.getPath();
			listener.takeSuccess(new TResult(new TImage(path)));
		} catch (IOException e) {
			listener.takeFail(null, String.valueOf(e.getMessage()));
		}
	}

	/** Decodes the image, sampled down so that its longest side stays near MAX_DECODE. */
	private Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = contextWrap.getActivity().getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_DECODE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = contextWrap.getActivity().getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** Turns a camera image upright by its EXIF orientation. */
	private static Bitmap upright(Bitmap bitmap, String path) throws IOException {
		int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The centre of the image at the crop options' aspect ratio. */
	private Bitmap crop(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (cropOptions != null && cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
			int aspectX = cropOptions.getAspectX();
			int aspectY = cropOptions.getAspectY();
			if ((long) width * aspectY > (long) height * aspectX) {
				width = Math.max(1, height * aspectX / aspectY);
			} else {
				height = Math.max(1, width * aspectY / aspectX);
			}
		}
		if (width == source.getWidth() && height == source.getHeight()) {
			return source;
		}
		return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
	}

	/**
	 * Scales the longest side down to maxPixel and lowers the JPEG quality until the file fits
	 * maxSize. With enableReserveRaw the cropped file stays and the result goes beside it.
	 */
	private String compress(Bitmap bitmap, File raw) throws IOException {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > compressConfig.getMaxPixel()) {
			float scale = (float) compressConfig.getMaxPixel() / longest;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		File target = compressConfig.isEnableReserveRaw() ? new File(raw.getParentFile(), "compress_" + raw.getName()) : raw;
		int quality = 90;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (bytes.size() > compressConfig.getMaxSize() && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		FileOutputStream out = new FileOutputStream(target);
		try {
			bytes.writeTo(out);
		} finally {
			out.close();
		}
		return target.getPath();
	}

	private static void write(Bitmap bitmap, int quality, File file) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
