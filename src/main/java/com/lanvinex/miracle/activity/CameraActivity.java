/*
 * Runs an in-app square camera. It opens the device camera directly, draws the preview into a
 * SurfaceView, and lets the user switch cameras, cycle the flash, tap to focus, take a photo or
 * pick a gallery image instead. A capture passes from PictureHandler to PhotoProcessTask, which
 * rotates, scales and crops the JPEG to a screenWidth square, saves it to the shared temp file and
 * opens CorpPhotoActivity; a gallery pick goes to the same crop page. The camera, backCamera and
 * the screen size are shared by every step. The camera is released on pause, surface loss and
 * back, and reopened in onResume.
 */
package com.lanvinex.miracle.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.ImageQueryUtil;
import com.lanvinex.miracle.util.ImageUtil;
import com.lanvinex.miracle.util.StorageUtil;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * CameraActivity 直接使用Camera 而不通过系统Action去调用
 * 
 */
public class CameraActivity extends BaseUMActivity implements OnClickListener {

	private SurfaceView previewSurface;
	private ImageView thumbImage;
	private View thumbView;
	private TextView flashText;
	
	private Camera camera;
	
	PictureHandler pictureCallback;
	private AutoFocusHandler autoFocusCallback;
	
	private RelativeLayout topBar;
	private RelativeLayout bottomBar;
	
	/**
	 * The latest save task, kept so that a new capture or a back press can cancel one still
	 * running.
	 */
	private PhotoProcessTask saveTask;
	
	private final int animDuration = 200;
	
	/**
	 * Set true when the panels slide in and false as soon as the slide-out is started; onPause
	 * only slides the panels in while this is false.
	 */
	private boolean animating = false;
	
	private Camera.Parameters cameraParameters = null;
	
	/**
	 * The current camera facing. It starts true, is flipped in onClick only after a switch
	 * succeeds, and the capture task reads it to choose the rotation.
	 */
	private boolean backCamera = true;

	/**
	 * Screen size read from the application in initCamera; it stays 0 until then, and every
	 * layout, size choice and crop step reads it.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the no-title and full-screen
		// settings come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_activity);
		initCamera();
	}

	private void initCamera() {
		// Without a camera feature the camera stays null but setup still runs; each camera method
		// below returns early on a null camera.
		if (hasCameraFeature()) {
			try {
				// The no-argument open takes the first back-facing camera. A failure, such as the
				// camera already being in use, shows the message and closes the activity.
				camera = Camera.open();
			} catch (Exception e) {
				ToastUtil.show(this, e.getMessage());
				e.printStackTrace();
				finish();
				return;
			}
		}

		autoFocusCallback = new AutoFocusHandler();
		pictureCallback = new PictureHandler();

		MiracleApp app = ((MiracleApp) this.getApplication());
		screenWidth = app.getScreenWidth();
		screenHeight = app.getScreenHeight();

		// UI绑定
		View previewView = findViewById(R.id.view_camera_float);
		thumbImage = (ImageView) findViewById(R.id.img_camera_thumb);
		thumbView = findViewById(R.id.img_camera_thumb);
		flashText = (TextView) findViewById(R.id.tv_camera_flash);
		previewSurface = (SurfaceView) findViewById(R.id.surface_camera_thumb);
		
		// 设置对齐问题
		ViewGroup.LayoutParams lp = previewView.getLayoutParams();
		// The preview area is made square, screenWidth by screenWidth, matching the square that
		// the capture task crops.
		lp.width = screenWidth;
		lp.height = screenWidth;
		previewView.setLayoutParams(lp);

		// 外用配置
		previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The push-buffer surface type is what camera preview needs on old platform versions;
		// keep-screen-on stops the display sleeping during preview.
		previewSurface.getHolder().setKeepScreenOn(true);
		
		initLayout();
		
		// Loads the newest gallery image off the main thread and shows it as the gallery button's
		// thumbnail.
		new LatestThumbTask().execute();
		// The surface callback added here starts the preview once the surface exists, which is why
		// onCreate does not start it.
		bindListeners();
	}

	private void initLayout() {
		topBar = (RelativeLayout) findViewById(R.id.rl_top);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
		
		RelativeLayout.LayoutParams topBarLp = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
		RelativeLayout.LayoutParams bottomBarLp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
		
		// Each bar is half a screen width tall, the same distance the slide animations move it, so
		// a bar that has slid out sits just off screen.
		topBarLp.height = screenWidth / 2;
		bottomBarLp.height = screenWidth / 2;
		
		topBar.setLayoutParams(topBarLp);
		bottomBar.setLayoutParams(bottomBarLp);
		
		topBar.setAlpha(0.8f);
		bottomBar.setAlpha(0.8f);
	}
	
	private void slideInPanels(){
		// Moves each bar from half a screen width beyond its edge back to its layout position over
		// animDuration: the top bar comes from above, the bottom bar from below.
		ObjectAnimator.ofFloat(topBar, "translationY", new float[]{ - (screenWidth / 2), 0}).setDuration(animDuration).start();
		ObjectAnimator.ofFloat(bottomBar, "translationY", new float[]{ (screenWidth / 2), 0}).setDuration(animDuration).start();
		animating = true;
	}
	
	private void slideOutPanels(){
		// Both slide-outs start after a 1500 ms delay, so the bars cover the preview for a moment
		// after the activity resumes.
		com.nineoldandroids.animation.Animator topCaSet = ObjectAnimator.ofFloat(topBar, "translationY", new float[]{ 0, - (screenWidth / 2)});
		topCaSet.setStartDelay(1500);
		topCaSet.setDuration(animDuration);
		
		com.nineoldandroids.animation.Animator bottomCaSet = ObjectAnimator.ofFloat(bottomBar, "translationY", new float[]{ 0, (screenWidth / 2)});
		bottomCaSet.setStartDelay(1500);
		bottomCaSet.setDuration(animDuration);
		
		topCaSet.start();
		bottomCaSet.start();
		
		// Cleared at once, not when the delayed slide ends.
		animating = false;
	}

	private void bindListeners() {
		previewSurface.getHolder().addCallback(new PreviewSurfaceCallback());

		thumbImage.setOnClickListener(this);
		flashText.setOnClickListener(this);
		previewSurface.setOnClickListener(this);
		findViewById(R.id.bt_camera_cancle).setOnClickListener(this);
		findViewById(R.id.bt_camera_rotate).setOnClickListener(this);
		findViewById(R.id.bt_camera_capture).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surface_camera_thumb:
			autoFocusCamera();
			break;
		case R.id.img_camera_thumb:
			pickFromGallery();
			break;
		case R.id.tv_camera_flash:
			// The flash is changed only on the back camera.
			if (backCamera) {
				toggleFlash();
			}
			break;
		case R.id.bt_camera_cancle:
			onBackPressed();
			break;
		case R.id.bt_camera_rotate:
			// Does nothing when the device has no camera facing the other way, so backCamera flips
			// only after a real switch.
			if (findCameraId(!backCamera) == -1) {
				break;
			}
			// openCamera releases the current camera before opening the other one, because only
			// one camera can be open at a time.
			camera = openCamera(!backCamera);
			startPreview(previewSurface.getHolder());
			backCamera = !backCamera;
			// Autofocus runs only for the back camera, matching takePhoto, which focuses before
			// shooting only on that camera.
			if (backCamera) {
				autoFocusCamera();
			}
			break;
		case R.id.bt_camera_capture:
			takePhoto();
			break;
		default:
			break;
		}
	}

	private Camera openCamera(boolean opBackCamera) {
		// Returns null and leaves the current camera open when no camera faces the asked way.
		if (findCameraId(opBackCamera) == -1) {
			return null;
		} else {
			releaseCamera();
			return Camera.open(findCameraId(opBackCamera));
		}
	}

	/**
	 * Returns the index of the first camera facing the asked way, or -1 if there is none. With a
	 * back camera at 0 and a front camera at 1, false gives 1. One CameraInfo is reused for every
	 * index.
	 */
	private int findCameraId(boolean backCamera) {
		int cameraNum = Camera.getNumberOfCameras();
		int cameraId = -1;

		CameraInfo cameraInfo = new CameraInfo();

		for (int i = 0; i < cameraNum; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (backCamera) {
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					break;
				}
			} else {
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					break;
				}
			}
		}
		
		return cameraId;
	}
	
	/**
	 * Cycles the flash from auto to torch to off and back to auto, showing the matching label. A
	 * camera that reports no flash mode is left unchanged.
	 */
	private void toggleFlash() {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			String flashMode = parameters.getFlashMode();
			if (flashMode == null) {
				return;
			}
			String nextFlashMode = null;
			
			if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
				nextFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
				flashText.setText(getResources().getString(R.string.camera_flash_torch));
			} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				nextFlashMode = Camera.Parameters.FLASH_MODE_OFF;
				flashText.setText(getResources().getString(R.string.camera_flash_off));
			} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
				nextFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
				flashText.setText(getResources().getString(R.string.camera_flash_auto));
			}

			parameters.setFlashMode(nextFlashMode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Maps the display rotation to degrees for setRotation and setDisplayOrientation: ROTATION_0
	 * (portrait) gives 90, ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180.
	 */
	private int getDisplayRotation() {
		int rotation = 0;
		
		int displayRotation = getWindowManager().getDefaultDisplay().getRotation();

		switch (displayRotation) {
		case Surface.ROTATION_0:
			rotation = 90;
			break;
		case Surface.ROTATION_90:
			rotation = 0;
			break;
		case Surface.ROTATION_180:
			rotation = 270;
			break;
		case Surface.ROTATION_270:
			rotation = 180;
			break;
		}
		
		return rotation;
	}

	/**
	 * Stops the callback and the preview before release, then nulls the field, so repeated calls
	 * do nothing and other methods see no camera.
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
	 * Needs both an open camera and a live surface. It is called from surfaceCreated,
	 * surfaceChanged, the switch button and onResume, and whichever call first has both ready
	 * starts the preview.
	 */
	private void startPreview(SurfaceHolder holder) {
		if (camera == null || holder.getSurface() == null) {
			return;
		}

		Size pictureSize = chooseBestSize(camera.getParameters().getSupportedPictureSizes(), screenWidth, screenHeight);
		Size previewSize = chooseBestSize(camera.getParameters().getSupportedPreviewSizes(), screenWidth, screenHeight);

		try {
			int droation = getDisplayRotation();
			cameraParameters = camera.getParameters();
			cameraParameters.setPictureFormat(ImageFormat.JPEG);
			cameraParameters.setJpegQuality(100);
			cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
			cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
			// The same degrees set the saved JPEG's rotation here and the on-screen orientation
			// below.
			cameraParameters.setRotation(droation);

			camera.setParameters(cameraParameters);
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(droation);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
			releaseCamera();
		}
	}

	private boolean hasCameraFeature() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	final void autoFocusCamera() {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			// Switches to auto focus mode only when the camera supports it, but calls autoFocus in
			// either case.
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(params);
			}
			camera.autoFocus(autoFocusCallback);
		}
	}

	// 前置摄像头直接拍照，后置摄像头先对焦再拍照
	private void takePhoto() {
		if (camera != null) {
			if (!backCamera) {
				camera.takePicture(null, null, pictureCallback);
			} else {
				camera.autoFocus(new CaptureFocusCallback(this));
			}
		}
	}
	
	private class PreviewSurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			startPreview(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (holder.getSurface() == null) {
				return;
			}

			// The preview is stopped and restarted so that the new surface takes effect; a failure
			// to stop is only logged.
			try {
				if (camera != null) {
					camera.stopPreview();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			startPreview(holder);
			autoFocusCamera();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			releaseCamera();
		}
	}

	/**
	 * Picks the size whose height/width ratio is nearest to width/height. For a 1080 by 1920
	 * screen the target is 0.5625; a 1920x1080 size gives 1080/1920 = 0.5625, a difference of 0,
	 * so it beats 1280x960 at 0.75. On an equal difference, the size whose height is closer to
	 * width wins. A null or empty list returns null.
	 */
	private Camera.Size chooseBestSize(List<Camera.Size> sizes, int width, int height) {
		double sizePercent = (double) width / height;

		Camera.Size bestSize = null;

		if (sizes != null) {
			for (Camera.Size s : sizes) {
				if (bestSize == null) {
					bestSize = s;
				} else {
					double curPercent = (double) s.height / s.width;
					double bestPercent = (double) bestSize.height / bestSize.width;

					if (Math.abs(bestPercent - sizePercent) > Math.abs(curPercent - sizePercent)) {
						bestSize = s;
					} else if (Math.abs(bestPercent - sizePercent) == Math.abs(curPercent - sizePercent)) {
						if (Math.abs(s.height - width) < Math.abs(bestSize.height - width)) {
							bestSize = s;
						}
					}
				}
			}
		}

		return bestSize;
	}

	private class AutoFocusHandler implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean focused, Camera camera) {
			// On success this clears any one-shot preview callback. On failure it calls
			// autoFocusCamera again, which keeps retrying until the camera reports focus.
			if (focused) {
				camera.setOneShotPreviewCallback(null);
			} else {
				autoFocusCamera();
			}
		}
	}

	public static final int PICK_IMAGE = 6;

	class PictureHandler implements Camera.PictureCallback {
		private PictureHandler() {
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// A capture made while an earlier save is still running cancels that save before
			// starting the new one.
			if (saveTask != null && saveTask.getStatus() != PhotoProcessTask.Status.FINISHED) {
				saveTask.cancel(true);
			}
			
			// Preview taps stay blocked and the bars stay in until the save ends and onPhotoSaved
			// turns taps back on.
			previewSurface.setClickable(false);
			slideInPanels();
			
			saveTask = new PhotoProcessTask(data);
			saveTask.execute();
		}
	}
	
	/**
	 * Turns the raw JPEG into a screenWidth square, saves it to the shared temp file and returns
	 * its file URI for the crop page.
	 */
	private class PhotoProcessTask extends AsyncTask<String, Integer, String> {

		private byte[] jpegData;
		
		public PhotoProcessTask(byte[] jpegData) {
			this.jpegData = jpegData;
		}
		
		@Override
		protected String doInBackground(String... params) {
			int droation = getDisplayRotation();
			
			Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

			int oldWidth = bitmap.getWidth();
			int oldHeight = bitmap.getHeight();
			
			// 缩放倍率
			float scale = 1f;
			
			// 1. 转置
			Matrix matrix = new Matrix();
			
			// An image narrower than it is tall is only scaled to the screen width, and turned 180
			// degrees for the front camera. A wider one is scaled so its height becomes
			// screenWidth and turned by the display rotation, plus 180 for the front camera. For
			// example, 1920 by 1080 with screenWidth 1080 on a portrait display gives scale 1 and
			// a 90 degree turn, giving 1080 by 1920.
			if (oldWidth < oldHeight) {
				scale = (float) screenWidth / oldWidth;
				if (!backCamera) {
					matrix.postRotate(180f);
				}
			} else {
				scale = (float) screenWidth  / oldHeight;
				if (!backCamera) {
					matrix.postRotate(droation + 180);
				} else {
					matrix.postRotate(droation);
				}
			} 
			
			// 2. 缩放到 screenWidth = newHeight
			matrix.postScale(scale, scale);
			
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					oldWidth,
					oldHeight,
					matrix, true);
			
			// createBitmap can return the source bitmap itself, so the source is recycled only
			// when a new bitmap was made.
			if (scaledBitmap != bitmap && bitmap != null) {
				bitmap.recycle();
			}
			
			// 3. 截取正方向 width * widht
			bitmap = Bitmap.createBitmap(
			scaledBitmap,
			0,
			(int) (thumbView.getHeight() * scale),
			
			scaledBitmap.getWidth(),
			scaledBitmap.getWidth());
			
			// The square cut above starts thumbView's height times scale from the top and is as
			// tall as the scaled width. For example, an 80 px view at scale 1 takes rows 80 to
			// 1159 of a 1080 by 1920 image. The scaled bitmap is no longer needed after that.
			if (scaledBitmap != null) {
				scaledBitmap.recycle();
			}
			
			// save image
			String standardImageFilePath = StorageUtil.getStoragePath(getApplication())
					+ CorpPhotoActivity.TEMP_FILE_NAME;

			// Uses the same temp file name that CorpPhotoActivity writes its crop to, so each
			// capture overwrites the file.
			ImageUtil.saveBitmap(bitmap, standardImageFilePath);
			
			if (bitmap != null) {
				bitmap.recycle();
			}
			
			return "file:///" + standardImageFilePath;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			onPhotoSaved(result);
		}
		
		/**
		 * Runs on the main thread after the save; it turns preview taps back on and opens the crop
		 * page.
		 */
		protected void onPhotoSaved(String result) {
			previewSurface.setClickable(true);
			openCropPage(result);
		}
		
	}

	private class LatestThumbTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

		@Override
		protected List<HashMap<String, String>> doInBackground(String... params) {
			return ImageQueryUtil.queryImages(getApplication());
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			// Shows the "data" value of the first entry through ImageLoader; a null or empty
			// result leaves the button's default image.
			showThumbnail(result);
		}
		
		protected void showThumbnail(List<HashMap<String, String>> result) {
			super.onPostExecute(result);
			
			if (result == null || result.isEmpty()) {
				return;
			}
			
			HashMap<String, String> macroWall = result.get(0);
			ImageLoader.getInstance().displayImage(macroWall.get("data"), thumbImage);
		}
		
	}

	/**
	 * Opens an app that can pick an image, and its result comes back to onActivityResult as
	 * PICK_IMAGE. If no such app exists, it shows a toast and returns false.
	 */
	public boolean pickFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			
			startActivityForResult(intent, PICK_IMAGE);
			return true;
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(this, R.string.do_gallery_get_pic_fail);
			return false;
		}
	}

	private void openCropPage(final String path) {
		// Runs animDuration (200 ms) later, the same length as the panel slide. The crop page
		// reports back with request code 1024.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(CameraActivity.this, CorpPhotoActivity.class);
				
				intent.putExtra(CorpPhotoActivity.EXTRA_IMG_URL, path);
				startActivityForResult(intent, 1024);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
			}
		}, animDuration);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Canceled results from either page are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_IMAGE:
				// A gallery pick sends its content URI string straight to the crop page, skipping
				// the capture task.
				openCropPage(data.getData().toString());
				break;
				
			case 1024:
				// Only a crop that returned an image path is passed on as this activity's result,
				// and then this activity closes too.
				if (data.getStringExtra(CorpPhotoActivity.EXTRA_IMG_URL) != null) {
					setResult(RESULT_OK, data);
					onBackPressed();
				}
				
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Released here so the camera is free while paused; onResume opens it again.
		releaseCamera();
		
		if (!animating) {
			slideInPanels();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		slideOutPanels();
		
		// Reopens the camera with the current facing after a pause. An open that throws shows the
		// message and closes the activity; a missing facing makes openCamera return null, and the
		// preview is simply not started.
		if (camera == null && hasCameraFeature()) {
			try {
				camera = openCamera(backCamera);
			} catch (Exception e) {
				ToastUtil.show(this, e.getMessage());
				e.printStackTrace();
				finish();
				return;
			}
			startPreview(previewSurface.getHolder());
		}
	}

	@Override
	public void onBackPressed() {
		// Closes first, then releases the camera, cancels any save still running and drops the
		// callbacks and views.
		super.onBackPressed();
		
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		
		releaseCamera();
		
		if (saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
		
		pictureCallback = null;
		autoFocusCallback = null;
		
		thumbImage = null;
		previewSurface = null;
		
	}
}
