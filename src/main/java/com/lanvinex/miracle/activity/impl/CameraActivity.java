/*
 * Shows a full-screen camera preview with a square frame and lets the user switch between back and
 * front cameras, cycle the flash, tap to focus, take a photo or pick one from the gallery. The
 * image is then sent to CorpPhotoActivity for cropping. One Camera is held in the camera field.
 * openCamera opens it, and startPreview configures and starts it whenever the surface is created
 * or changed. It is released when the surface is destroyed, on pause and on back. A captured JPEG
 * goes from PictureListener to PhotoProcessTask, which rotates, scales and crops it on a
 * background thread, saves it to a cache file and opens the crop page. A successful crop result is
 * passed on to this activity's caller.
 */
package com.lanvinex.miracle.activity.impl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.HashMap;
import java.util.List;

public class CameraActivity extends BaseUMActivity implements View.OnClickListener {
	/**
	 * Milliseconds AutoFocusListener waits before it retries a focus that failed.
	 */
	private static final int AUTO_FOCUS_RETRY_DELAY = 2000;

	private PictureListener pictureCallback;
	private Camera.AutoFocusCallback autoFocusCallback;
	/**
	 * Keeps the latest processing task so that a new capture, or onBackPressed, can cancel one
	 * still running.
	 */
	private PhotoProcessTask photoTask;

	private SimpleDraweeView thumbView;
    private TextView flashText;
    private SurfaceView previewSurface;
    private View thumbFrame;
	private RelativeLayout topBar, bottomBar;

	private Camera camera;

	/**
	 * Length of each panel slide animation, in milliseconds.
	 */
	private final int animationDuration = 200;
	/**
	 * Set by hidePanels and cleared by showPanels, so onPause does not replay the hide animation
	 * when it already ran.
	 */
	private boolean panelsHidden = false;
	private Camera.Parameters cameraParams = null;
	/**
	 * Flipped only after a camera switch succeeds. It decides whether flash and focus are used and
	 * how processPhoto rotates the capture.
	 */
	private boolean backCamera = true;
	/**	surface view尺寸，拍照尺寸&预览尺寸 */
	private int screenWidth = 0, screenHeight = 0, thumbHeight = 0;
	/**
	 * Created with the activity on the main thread, so focus retries posted here run on that
	 * thread.
	 */
	private Handler mainHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_activity);
		setPageFunction(getResources().getString(R.string.camera_page));
		setupViews();
	}

	/**
	 * 初始化相机，holder，按钮监听等
	 */
	private void setupViews() {
		// Without a camera feature, camera stays null and every camera method below returns early.
		if (hasCameraFeature()) {
			camera = openCamera(true);
		}
		autoFocusCallback = new AutoFocusListener();
		pictureCallback = new PictureListener();

		MiracleApp app = (MiracleApp) getApplication();
        screenWidth = MiracleApp.getStoredScreenWidth();
        screenHeight = MiracleApp.getStoredScreenHeight();

		View bgView = findViewById(R.id.view_camera_float);
		thumbView = (SimpleDraweeView) findViewById(R.id.img_camera_thumb);
		thumbFrame = findViewById(R.id.img_camera_thumb);
		flashText = (TextView) findViewById(R.id.tv_camera_flash);
        previewSurface = (SurfaceView) findViewById(R.id.surface_camera_thumb);

		// The background view is made a square of screenWidth by screenWidth, the same shape
		// processPhoto crops.
		ViewGroup.LayoutParams lp = bgView.getLayoutParams();
		lp.width = screenWidth;
		lp.height = screenWidth;
		bgView.setLayoutParams(lp);

		// Push buffers are needed for camera preview on older Android versions and are ignored on
		// newer ones.
		previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewSurface.getHolder().setKeepScreenOn(true);

		adjustPanels();
		//预览缩略图
		new ThumbLoadTask().execute();
		// Registering SurfaceListener here means the first preview starts once the surface is
		// created, not in onCreate.
		bindListeners();
	}

	/**
	 * 调整上下tool显示
	 */
	private void adjustPanels() {
		topBar = (RelativeLayout) findViewById(R.id.rl_top);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();

		// Each bar is half the screen width tall, for example 540 px on a 1080 px wide screen. The
		// slide animations move the bars by this same distance.
		topParams.height = screenWidth / 2;
		bottomParams.height = screenWidth / 2;
		topBar.setLayoutParams(topParams);
		bottomBar.setLayoutParams(bottomParams);
		topBar.setAlpha(0.8f);
		bottomBar.setAlpha(0.8f);
	}

	/**
	 * 上下背景隐藏动画显示
	 */
	private void hidePanels() {
		// Moves the top bar up from an offset of half the screen width, and the bottom bar down
		// from the matching offset, back to their layout positions.
		ObjectAnimator.ofFloat(topBar, "translationY", new float[]{-screenWidth / 2, 0f}).setDuration(animationDuration).start();
		ObjectAnimator.ofFloat(bottomBar, "translationY", new float[]{screenWidth / 2, 0f}).setDuration(animationDuration).start();
		panelsHidden = true;
	}

	private void showPanels() {
		// Moves both bars out by half the screen width after a 1.5 s delay. The flag is cleared at
		// once, before the animation starts.
		com.nineoldandroids.animation.Animator top = ObjectAnimator.ofFloat(topBar, "translationY", new float[]{0f, -screenWidth / 2});
		top.setStartDelay(1500);
		top.setDuration(animationDuration);

		com.nineoldandroids.animation.Animator bottom = ObjectAnimator.ofFloat(bottomBar, "translationY", new float[]{0f, screenWidth / 2});
		bottom.setStartDelay(1500);
		bottom.setDuration(animationDuration);

		top.start();
		bottom.start();
		panelsHidden = false;
	}

	private void bindListeners() {
        previewSurface.getHolder().addCallback(new SurfaceListener());
	    thumbView.setOnClickListener(this);
        flashText.setOnClickListener(this);
        // Tapping the preview starts a focus. PictureListener turns this off while a capture is
        // being processed.
        previewSurface.setOnClickListener(this);
        findViewById(R.id.bt_camera_cancle).setOnClickListener(this);
        findViewById(R.id.bt_camera_rotate).setOnClickListener(this);
        findViewById(R.id.bt_camera_capture).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.bt_camera_cancle:
                onBackPressed();
                break;
            case R.id.bt_camera_capture:
                takePhoto();
                break;
            case R.id.bt_camera_rotate:
                // If no camera faces the other way, openCamera returns null without releasing
                // anything, so the current camera stays in use.
                Camera opened = openCamera(!backCamera);
                if (opened == null) {
                    break;
                }
                camera = opened;
                startPreview(previewSurface.getHolder());
                // The facing flag flips only after the new preview is started. Focus is requested
                // only for the back camera.
                backCamera = !backCamera;
                if (backCamera) {
                    autoFocusCamera();
                }
                break;
            case R.id.img_camera_thumb:
                pickFromGallery();
                break;
            case R.id.surface_camera_thumb:
                autoFocusCamera();
                break;
            case R.id.tv_camera_flash:
                // Flash changes are offered only while the back camera is active.
                if (backCamera) {
                    toggleFlash();
                }
                break;
            default:
                break;
        }
	}

	/**
	 * Returns null when no camera has the requested facing. Otherwise it releases the current
	 * camera before opening the new one. If opening fails, it shows the error message, finishes
	 * the activity and returns null.
	 */
	private Camera openCamera(boolean isBackCamera) {
		if (findCameraId(isBackCamera) == -1)
			return null;
		releaseCamera();

		Camera mCamera = null;
		try {
			mCamera = Camera.open(findCameraId(isBackCamera));
		} catch (Exception e) {
			ToastUtil.show(CameraActivity.this, e.getMessage());
			e.printStackTrace();
			finish();
		}
		return mCamera;
	}

	/**
	 * Returns the index of the first camera with the requested facing, or -1 when there is none.
	 */
	private int findCameraId(boolean isBackCamera) {
		int result = -1;
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (isBackCamera) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					result = i;
					break;
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Cycles the flash through auto, torch, off and back to auto, updating the label to match. A
	 * null flash mode means the camera reports no flash, so nothing changes.
	 */
	private void toggleFlash() {
		if (camera == null) {
			return;
		}
		// 得到当前手机闪光灯模式
		Camera.Parameters params = camera.getParameters();
		String state = params.getFlashMode();
		if (state == null) {
			return;
		}
		// 判断当前状态并更新闪光灯模式
		String newstate = null;
		if (state.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
			newstate = Camera.Parameters.FLASH_MODE_TORCH;
			flashText.setText(getResources().getString(R.string.camera_flash_torch));
		} else if (state.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			newstate = Camera.Parameters.FLASH_MODE_OFF;
			flashText.setText(getResources().getString(R.string.camera_flash_off));
		} else if (state.equals(Camera.Parameters.FLASH_MODE_OFF)) {
			newstate = Camera.Parameters.FLASH_MODE_AUTO;
			flashText.setText(getResources().getString(R.string.camera_flash_auto));
		}
		params.setFlashMode(newstate);
		camera.setParameters(params);
	}

	/**
	 * Maps the display rotation to the degrees used for both the preview orientation and the JPEG
	 * rotation. ROTATION_0 (portrait) gives 90, ROTATION_90 gives 0, ROTATION_180 gives 270 and
	 * ROTATION_270 gives 180.
	 */
	private int getDisplayRotation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 90;
			break;
		case Surface.ROTATION_90:
			degrees = 0;
			break;
		case Surface.ROTATION_180:
			degrees = 270;
			break;
		case Surface.ROTATION_270:
			degrees = 180;
			break;
		}
		return degrees;
	}

	/**
	 * Does nothing when no camera is open, so lifecycle callbacks, the surface callback and camera
	 * switching can all call it. Nulling the field makes the later null checks skip camera work.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Needs both an open camera and a surface. Any exception, including a null size from
	 * chooseBestSize, is caught and releases the camera, which leaves camera null.
	 */
	private void startPreview(SurfaceHolder holder) {
		if (camera == null || holder.getSurface() == null) {
			return;
		}

		try {
			Camera.Size size = chooseBestSize(camera.getParameters().getSupportedPictureSizes(), screenWidth, screenHeight);
			Camera.Size size2 = chooseBestSize(camera.getParameters().getSupportedPreviewSizes(), screenWidth, screenHeight);
			int degrees = getDisplayRotation();
			cameraParams = camera.getParameters();
			cameraParams.setPictureFormat(ImageFormat.JPEG);
			cameraParams.setJpegQuality(100);
			cameraParams.setPictureSize(size.width, size.height);
			cameraParams.setPreviewSize(size2.width, size2.height);
			// setRotation rotates the saved JPEG, while setDisplayOrientation rotates only the
			// on-screen preview.
			cameraParams.setRotation(degrees);
			camera.setParameters(cameraParams);
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(degrees);
			camera.startPreview();
		} catch (Exception ex) {
			ex.printStackTrace();
			releaseCamera();
		}
	}

	/**
	 * 照相机支持检测
	 */
	private boolean hasCameraFeature() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private class SurfaceListener implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			startPreview(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// The preview is stopped before startPreview reapplies sizes and the display, then
			// focus is requested on the restarted preview.
			if (holder.getSurface() == null) {
				return;
			}

			try {
				if (camera != null)
					camera.stopPreview();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			startPreview(holder);
			autoFocusCamera();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The camera is released with the surface. onResume or a new surfaceCreated opens and
			// starts it again.
			releaseCamera();
		}

	}

	/**
	 * 自动调整焦点
	 */
	private void autoFocusCamera() {
		// Skips while the surface is still being created or is invalid, because autofocus needs a
		// running preview. It switches to auto focus mode when supported, and the result goes to
		// AutoFocusListener, which retries failures after a delay.
		if (camera == null) {
			return;
		}
		if (previewSurface.getHolder().isCreating() || !previewSurface.getHolder().getSurface().isValid()) {
			return;
		}

		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(parameters);
		}
		camera.autoFocus(autoFocusCallback);
	}

	/**
	 * 选出比例最接近的尺寸，比例相同时取高度更接近的
	 */
	private Camera.Size chooseBestSize(List<Camera.Size> sizes, int width, int height) {
		// The first size becomes best. A later size replaces it if its height-to-width ratio is
		// strictly closer to targetRatio, or equally close with a height nearer to width. For
		// example, with width 1080 and height 1920, targetRatio is 0.5625: size 1920x1080 gives
		// diff 0 and beats 1280x960, whose ratio 0.75 gives diff 0.1875. A null or empty list
		// gives null.
		double targetRatio = (double) width / height;
		Camera.Size best = null;
		if (sizes == null) {
			return null;
		}
		for (Camera.Size size : sizes) {
			if (best != null) {
				double ratio = (double) size.height / size.width;
				double bestRatio = (double) best.height / best.width;
				double diff = Math.abs(ratio - targetRatio);
				double bestDiff = Math.abs(bestRatio - targetRatio);
				if (!(bestDiff > diff)) {
					if (bestDiff != diff) {
						continue;
					}
					double heightDiff = Math.abs(size.height - width);
					if (!(Math.abs(best.height - width) > heightDiff)) {
						continue;
					}
				}
			}
			best = size;
		}
		return best;
	}

	/**
	 * 拍摄照片。
	 */

	private void takePhoto() {
		// The front camera captures at once. The back camera focuses first and captures only on
		// success. On failure it starts a plain focus through autoFocusCamera, which does not take
		// the picture, so capture must be pressed again.
		if (camera == null) {
			return;
		}
		if (!backCamera) {
			camera.takePicture(null, null, pictureCallback);
		} else {
			camera.autoFocus(new Camera.AutoFocusCallback() {// focus before taking
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (success) {
								camera.takePicture(null, null, pictureCallback);
							} else {
								autoFocusCamera();
							}
						}
					});
		}
	}

	/**
	 * 从相册中获取图片。
	 * 
	 * @return 获取成功获取失败
	 */
	public boolean pickFromGallery() {
		// Request code 6 is matched in onActivityResult. If no app can handle the pick, it shows a
		// toast and returns false.
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 6);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(CameraActivity.this, R.string.do_gallery_get_pic_fail);
			return false;
		}
		return true;
	}

	private class PictureListener implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(final byte[] bytes, Camera cam) {
			// An unfinished earlier task is cancelled, so only the latest capture is processed.
			if (photoTask != null && photoTask.getStatus() != AsyncTask.Status.FINISHED) {
				photoTask.cancel(true);
			}
			// Preview taps stay off until onPhotoSaved gets a non-empty path.
			previewSurface.setClickable(false);
			hidePanels();
			// The frame height is read here on the main thread before the background work starts,
			// which uses it for the crop offset.
			thumbHeight = thumbFrame.getHeight();
			photoTask = new PhotoProcessTask(bytes);
			photoTask.execute();
		}
	}

	/**
	 * doInBackground decodes and saves the JPEG bytes, and onPostExecute hands the result over on
	 * the main thread. An empty string marks failure.
	 */
	private class PhotoProcessTask extends AsyncTask<String, Integer, String> {
		private byte[] imageData;

		public PhotoProcessTask(byte[] imgData) {
			imageData = imgData;
		}

		@Override
		protected String doInBackground(String... params) {
			return processPhoto(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onPhotoSaved(result);
		}

		protected String processPhoto(String... content) {
			int degrees = 0;
			Bitmap bm = null, bmTemp = null;
			String picPath = "";

			degrees = getDisplayRotation();
			try {
				bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			} catch (Exception ex) {
				return "";
			}
			if (bm == null) {
				return "";
			}

			int width = bm.getWidth();
			int height = bm.getHeight();
			float scale = 1.0f;
			Matrix matrix = new Matrix();

			// A portrait bitmap is scaled so its width equals screenWidth, for example 3000x4000
			// with screenWidth 1080 gives scale 0.36 and 1080x1440. A landscape bitmap is scaled
			// by its height and rotated by the display degrees. The front camera adds 180 degrees
			// in both cases.
			if (width < height) {// 竖拍
				scale = (float) screenWidth / (float) width;
				if (!backCamera) {
					matrix.postRotate(180);
				}
			} else {// 横拍
				scale = (float) screenWidth / (float) height;
				if (!backCamera) {
					matrix.postRotate(180 + degrees);
				} else {
					matrix.postRotate(degrees);
				}
			}
			matrix.postScale(scale, scale);
			if (width > 0 && height > 0) {
				bmTemp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

			}
			// createBitmap can return the source itself when nothing changes, so the source is
			// recycled only when a new bitmap was made.
			if (bmTemp != bm) {
				bm.recycle();
			}
			bm = bmTemp;
			if (bm != null) {
				// Cuts a square with sides equal to the bitmap width, starting at row thumbHeight
				// * scale. For example, thumbHeight 200 and scale 0.36 start at row 72, cutting
				// 1080x1080 out of 1080x1440.
				bmTemp = Bitmap.createBitmap(bm, 0, (int) (thumbHeight * scale), bm.getWidth(), bm.getWidth());
				if (bm != null) {
					bm.recycle();
					bm = null;
				}

				// The square is saved under CorpPhotoActivity's temp file name in the cache
				// directory and returned as a file URI.
				picPath = StoragePaths.getCachePath(getApplication()) + CorpPhotoActivity.TMP_FILE_NAME;
				BitmapUtils.saveBitmapToFile(bmTemp, picPath);

				if (bmTemp != null) {
					bmTemp.recycle();
					bmTemp = null;
				}
				return "file:///" + picPath;
			}
			return "";
		}

		protected void onPhotoSaved(String result) {
			super.onPostExecute(result);
			// Only a non-empty path turns preview taps back on and opens the crop page.
			if (TextUtils.isEmpty(result)) {
				return;
			}
			previewSurface.setClickable(true);
			showCropPage(result);
		}
	}

	/** 加载相册缩略图 **/
	private class ThumbLoadTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
		@Override
		protected List<HashMap<String, String>> doInBackground(String... params) {
			return loadRecentPhotos(params);
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			showThumbnail(result);
		}

		protected List<HashMap<String, String>> loadRecentPhotos(String... content) {
			return FileUtil.getJpegImageList(getApplication());
		}

		/**
		 * thumbView is checked because onDestroy nulls it and this task can finish later. The
		 * first list entry's data value is shown, or the launcher icon when the list is null or
		 * empty.
		 */
		protected void showThumbnail(List<HashMap<String, String>> result) {
			super.onPostExecute(result);
			if (thumbView != null) {
				if (result != null && !result.isEmpty()) {
					FrescoHelper.loadFile(result.get(0).get("data"), thumbView);
				} else {
					FrescoHelper.loadResource(R.drawable.ic_launcher, thumbView);
				}
			}
		}
	}

	private class AutoFocusListener implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// On success the one-shot preview callback is cleared. On failure a retry is posted,
			// which repeats until focus succeeds or autoFocusCamera finds no usable camera or
			// surface.
			if (success) {
				camera.setOneShotPreviewCallback(null);
			} else {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						autoFocusCamera();
					}
				}, AUTO_FOCUS_RETRY_DELAY);
			}
		}
	}

	/**
	 * After 200 ms, opens CorpPhotoActivity with the image URI in EXTRA_IMG_URL, under request
	 * code 1024.
	 */
	private void showCropPage(final String imagePath) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(getApplication(), CorpPhotoActivity.class);
				intent.putExtra(CorpPhotoActivity.EXTRA_IMG_URL, imagePath);
				startActivityForResult(intent, 1024);
			}
		}, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without an Intent are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {
		case 6:
			// The content URI of the picked gallery image is sent to the crop page.
			showCropPage(data.getData().toString());
			break;
		case 1024:
			// The crop page's result Intent, holding the saved path, is passed unchanged to this
			// activity's caller before closing.
			if (data.getStringExtra(CorpPhotoActivity.EXTRA_IMG_URL) != null) {
				setResult(RESULT_OK, data);
				onBackPressed();
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released while paused, and the panels are moved back in if they are not
		// already.
		releaseCamera();
		if (!panelsHidden) {
			hidePanels();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showPanels();

		// On the first resume the camera is already open from setupViews, so this reopens only
		// after a release, such as after a pause.
		if (camera == null && hasCameraFeature()) {
			camera = openCamera(backCamera);
			startPreview(previewSurface.getHolder());
		}
	}

	@Override
	public void onBackPressed() {
		// Releases the camera and cancels any pending photo task when leaving.
		super.onBackPressed();
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		releaseCamera();
		if (photoTask != null) {
			photoTask.cancel(true);
			photoTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulls these references. ThumbLoadTask checks thumbView for null before using it.
		pictureCallback = null;
		autoFocusCallback = null;
		thumbView = null;
		previewSurface = null;
	}

}
