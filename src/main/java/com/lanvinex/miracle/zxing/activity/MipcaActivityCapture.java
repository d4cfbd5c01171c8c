/*
 * Runs a QR scan screen: it opens the shared camera once the preview surface exists, lets
 * CaptureActivityHandler drive decoding, and receives each decoded text in handleDecode. A text of
 * the form prefix=URL-encoded JSON names a function: joinActivity sends an activity sign-up
 * request and joinCommunity a community join request through NetClient. Both show a loading dialog
 * and close the screen when the reply arrives. Any other text shows a check message and restarts
 * the preview for another scan. The lifecycle order matters: onResume opens the camera directly or
 * waits for surfaceCreated, and onPause quits the handler and closes the camera so the next resume
 * builds both again.
 */
package com.lanvinex.miracle.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.event.ModeEvent;
import com.lanvinex.miracle.fragment.impl.TripToHarbinFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.zxing.camera.CameraManager;
import com.lanvinex.miracle.zxing.decoding.CaptureActivityHandler;
import com.lanvinex.miracle.zxing.decoding.InactivityTimer;
import com.lanvinex.miracle.zxing.view.ViewfinderView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initial the camera
 */
public class MipcaActivityCapture extends BaseUMActivity implements
		SurfaceHolder.Callback {

	/**
	 * Built by initCamera only while null and set back to null in onPause, so each resume gets a
	 * fresh decoding handler.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
	 * camera can be opened at once or must wait for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and passed as is to the CaptureActivityHandler constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private Button backButton;
	/**
	 * Filled by startPreview from the camera's current parameters before the picture and preview
	 * settings are applied.
	 */
	private Camera.Parameters parameters = null;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Camera held by this activity directly, used by startPreview and releaseCamera; scanning
	 * itself goes through CameraManager.
	 */
	private Camera camera;
	/**
	 * Set to this in onCreate; the network callbacks check it for null before touching the UI.
	 */
	public Activity activity;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private LoadingDialog loadingDialog;
	/**
	 * The next four fields are read from the scanned JSON in handleDecode and later read by the
	 * request and page-opening methods.
	 */
	private int activityId;
	private int classifyId;
	private int communityId;
	private String functionName;
	private String title;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zxing_capture);
		MiracleApp app = (MiracleApp) getApplication();
		// Stored screen size used as the target when startPreview picks picture and preview sizes.
		screenWidth = MiracleApp.getStoredScreenWidth();
		screenHeight = MiracleApp.getStoredScreenHeight();
		activity = this;
		// Must run before onResume, which calls CameraManager.get() through initCamera.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		backButton = (Button) findViewById(R.id.bt_top_bar_back);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		loadingDialog = new LoadingDialog(this);
	}

	private Camera openCamera(boolean isFront) {

		// Returns null without touching the held camera when no camera matches, so an existing one
		// is not released needlessly.
		if (findCameraIndex(isFront) == -1) {
			return null;
		}

		// Releases any camera this activity still holds before opening another.
		this.releaseCamera();

		Camera camera = null;

		try {
			// If opening fails, the screen shows the message and finishes, and null is returned.
			camera = Camera.open(findCameraIndex(isFront));
		} catch (Exception e) {
			ToastUtil.show(this, e.getMessage());
			e.printStackTrace();
			finish();
		}

		return camera;
	}

	/**
	 * Returns the index of the first camera whose facing the isFront branch selects, or -1 when no
	 * camera has that facing, including when the device has none.
	 */
	private int findCameraIndex(boolean isFront) {
		int options = -1;

		int numCameras = Camera.getNumberOfCameras();

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (isFront) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					options = i;
					break;
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					options = i;
					break;
				}
			}
		}

		return options;
	}

	private void releaseCamera() {
		// Clears the preview callback and stops the preview before release, then drops the
		// reference so a second call does nothing.
		if (this.camera != null) {
			this.camera.setPreviewCallback(null);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

	private boolean isCameraAvailable() {
		PackageManager pm = this.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private void startPreview(SurfaceHolder holder) {
		// Does nothing without a held camera or a surface.
		if (this.camera != null && holder.getSurface() != null) {
			try {

				// getOptimalSize returns null for a null list, and the resulting
				// NullPointerException is caught below, which releases the camera.
				Camera.Size pictureSize = getOptimalSize(camera.getParameters()
						.getSupportedPictureSizes(), screenWidth, screenHeight);
				Camera.Size preSize = getOptimalSize(camera.getParameters()
						.getSupportedPreviewSizes(), screenWidth, screenHeight);

				// The same angle is used both for JPEG rotation and for the on-screen preview
				// orientation.
				int cameraRotationOffset = getDisplayRotation();

				this.parameters = this.camera.getParameters();
				this.parameters.setPictureFormat(ImageFormat.JPEG);
				this.parameters.setJpegQuality(100);

				this.parameters.setPictureSize(pictureSize.width,
						pictureSize.height);
				this.parameters.setPreviewSize(preSize.width, preSize.height);

				this.parameters.setRotation(cameraRotationOffset);

				this.camera.setParameters(this.parameters);
				this.camera.setPreviewDisplay(holder);
				this.camera.setDisplayOrientation(cameraRotationOffset);
				this.camera.startPreview();

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while configuring or starting the preview leaves the activity with
				// no camera.
				this.releaseCamera();
			}
		}
	}

	/**
	 * 通过对比得到与宽高比最接近的尺寸 （如果有相同尺寸，优先选择当前尺寸、相同宽高比尺寸）
	 * 
	 * @param sizes
	 *            拍摄尺寸
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @return 得到与原宽高比例最接近的尺寸
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, int width,
			int height) {
		// The screen ratio is width/height but each size is measured as height/width, so a
		// portrait screen of 1080x1920 (0.5625) is matched exactly by a landscape size of
		// 1920x1080 (1080/1920 = 0.5625).
		double targetRatio = (double) width / height;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			// The first size is taken as is; each later one replaces it only with a strictly
			// smaller ratio gap, or an equal gap and a height closer to the screen width. An empty
			// list returns null.
			if (null != optimalSize) {
				double nowSizeRatio = (double) size.height / size.width;
				double currentOptimalRatio = (double) optimalSize.height
						/ optimalSize.width;
				double nowRatioDelta = Math.abs(nowSizeRatio - targetRatio);
				double currentOptimatlRatioDelta = Math.abs(currentOptimalRatio
						- targetRatio);
				if (currentOptimatlRatioDelta > nowRatioDelta) {
					optimalSize = size;
				} else if (currentOptimatlRatioDelta == nowRatioDelta) {
					// sizes are landscape while the screen is portrait, so the height is matched against the width
					double nowSizeHeightDelta = Math
							.abs(size.height - width);
					double currentOptimaSizeHeightDelta = Math
							.abs(optimalSize.height - width);
					// Example with width 1080: between 1280x720 and 1920x1080, both 0.5625, the
					// second wins because |1080-1080| = 0 beats |720-1080| = 360.
					if (currentOptimaSizeHeightDelta > nowSizeHeightDelta) {
						optimalSize = size;
					}
				}
			} else {
				optimalSize = size;
			}

		}
		return optimalSize;
	}

	/**
	 * 获得camera相对手机的原始角度
	 * 
	 * @see android.view.Display#getRotation()
	 */
	private int getDisplayRotation() {
		int oritation = 0;
		// Maps ROTATION_0 to 90, ROTATION_180 to 270, ROTATION_270 to 180; ROTATION_90 falls to
		// the default and gives 0.
		switch (getWindowManager().getDefaultDisplay().getRotation()) {

		case Surface.ROTATION_0:
			oritation = 90;
			break;
		case Surface.ROTATION_180:
			oritation = 270;
			break;
		case Surface.ROTATION_270:
			oritation = 180;
			break;
		default:
			break;
		}

		return oritation;
	}

	private void restartPreview() {
		// 重新启动预览
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Reopens the camera on the current surface; the handler's preview restart is only
		// requested when a handler exists.
		initCamera(surfaceHolder);
		if (handler != null) {
			handler.restartPreview();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// Surface already exists (for example after a pause with no surface loss), so the
			// camera can open now; otherwise surfaceCreated will open it.
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is off in silent or vibrate ringer modes; vibration stays on regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Only builds a player when playBeep is true and none exists yet.
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			// Quitting and nulling the handler stops decoding and lets initCamera build a new one
			// on the next resume.
			handler.quit();
			handler = null;
		}
		// Closes the camera even when the surface remains, so onResume must reopen it.
		CameraManager.get().closeCamera();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * handler scan result
	 * @param obj
	 * @param barcode
	 */
	public void handleDecode(com.lanvinex.miracle.model.Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		// Each decoded result first restarts the inactivity timer and gives the beep and
		// vibration, whether or not the text is accepted.
		String resultString = obj.getText();

		// An empty text only shows the check message; unlike scanAgain it does not restart the
		// preview here.
		if (resultString.equals("")) {
			Toast.makeText(MipcaActivityCapture.this,
					getResources().getString(R.string.dimension_code_check),
					Toast.LENGTH_SHORT).show();
		} else {

			// Only the text before the first '=' and the part between the first and second '=' are
			// used; anything after a second '=' is dropped. A result with no '=' shows the check
			// message and restarts the preview.
			String[] data = resultString.split("=");

			if (data.length > 1) {
				// The part before the first '=' must equal this fixed prefix exactly; any other
				// prefix goes to scanAgain.
				if (data[0].equals("http://mobile.qrhost.example/?data")) {

					try {

						String datastring = data[1];
						// The second part is URL-decoded and must then be a JSON object; an
						// invalid object throws JSONException and closes the screen.
						String urlString = URLDecoder.decode(datastring, "UTF-8");

						Logger.debug("data","activity Id urlString = " + urlString);

						JSONObject jsonObject = new JSONObject(urlString);

						// getString throws JSONException when "function" is absent. A function
						// other than the two handled below shows the check message and restarts
						// the preview.
						functionName = jsonObject.getString("function");
						if ("joinActivity".equals(functionName)) {
							
							// The ID must arrive as a JSON string. A JSON number fails the cast
							// and non-digit text fails Integer.valueOf; both are caught below.
							activityId = Integer.valueOf((String) jsonObject
									.get("nActivityID"));
							
							// Example: {"function":"joinActivity","nActivityID":"12"} gives
							// activityId 12 and, with nClassifyID absent or null, one of two fixed
							// classify IDs depending on ServerUrls.isTestServer().
							if(!jsonObject.isNull("nClassifyID")){
								classifyId = Integer.valueOf((String) jsonObject.get("nClassifyID"));
							}else{
								if (ServerUrls.isTestServer()) {
									classifyId = 28;
								} else {
									classifyId = 34;
								}
							}
							
							if(!jsonObject.isNull("strTitle")){
								title = (String)jsonObject.get("strTitle");
							}else{
								// Missing or null strTitle falls back to a string resource.
								title = getString(R.string.trip_to_harbin);
							}

							Logger.debug("data","activity Id code = " + activityId + " nClassifyID = " + classifyId);
							// The IDs and title must be stored in fields before this call, since
							// the request and its callbacks read them.
							applyForActivity(resultString);
							
						} else if ("joinCommunity".equals(functionName)) {
							
							// Both nCommunityID and strTitle are required here; a missing key
							// makes get throw JSONException, and a non-string value fails the
							// cast.
							communityId = Integer.valueOf((String) jsonObject
									.get("nCommunityID"));
							title = (String)jsonObject
									.get("strTitle");
							applyToCommunity();
						} else {
							scanAgain();
						}
					} catch (JSONException e) {
						// 捕获加载异常
						e.printStackTrace();
						// Each failure path closes the screen and then shows the check message.
						finish();
						Toast.makeText(
								MipcaActivityCapture.this,
								getResources().getString(
										R.string.dimension_code_check),
								Toast.LENGTH_SHORT).show();

					} catch (UnsupportedEncodingException | IllegalArgumentException | ClassCastException e) {
						// NumberFormatException from Integer.valueOf is an
						// IllegalArgumentException, so bad ID text also lands here.
						e.printStackTrace();
						finish();
						Toast.makeText(
								MipcaActivityCapture.this,
								getResources().getString(
										R.string.dimension_code_check),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					scanAgain();
				}
			} else {
				scanAgain();
			}
		}
	}

	/** Shows the check message and restarts the preview, so the user can scan again. */
	private void scanAgain() {
		Toast.makeText(MipcaActivityCapture.this,
				getResources().getString(R.string.dimension_code_check),
				Toast.LENGTH_SHORT).show();
		// The handler is null after onPause, in which case only the message is shown.
		if (handler != null) {
			handler.restartPreview();
		}
	}

	/**
	 * 加入社区
	 */
	private void applyToCommunity() {

		// Shows the dialog only once even if a request is started while it is already visible;
		// onFinish dismisses it.
		if (!this.loadingDialog.isShowing())
			this.loadingDialog.show();
		// The request body holds the scanned community ID and the current user ID.
		TreeMap<String, Serializable> param = new TreeMap<String, Serializable>();
		param.put("nOrganizationID", communityId);
		param.put("nUserID", NetClient.getUserId());

		NetClient.request(activity, "Organization.applyOrganization", param,
				new HttpCallbackAdapter() {

					@Override
					public void onFailure(String error) {

						// Each callback returns early when the activity reference is gone.
						if (activity == null)
							return;

						finish();
						Toast.makeText(activity, error, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onError(int errorNo, String strMsg) {

						if (activity == null)
							return;

						finish();
						Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(Result<Object> data) {

						if (activity == null)
							return;

						Toast.makeText(
								activity,
								getString(R.string.publish_topic_like_send_succ),
								Toast.LENGTH_SHORT).show();

						// The community page is started before finish so the new screen replaces
						// this one.
						showCommunityPage();
						finish();
					}

					@Override
					public void onFinish() {
						super.onFinish();

						if (activity != null && loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	private void applyForActivity(final String resultString) {

		// Unlike the community request, the dialog here is dismissed inside each outcome callback
		// rather than in onFinish.
		if (!this.loadingDialog.isShowing())
			this.loadingDialog.show();
		TreeMap<String, Serializable> param = new TreeMap<String, Serializable>();
		param.put("nActivityID", activityId);
		param.put("nUserID", NetClient.getUserId());

		// 确认报名
		NetClient.request(activity, "NewsActivity.activityApply", param,
				new HttpCallbackAdapter() {

					@Override
					public void onFailure(String error) {

						if (activity != null)
							loadingDialog.dismiss();

						// A failed or rejected sign-up still closes the scanner and opens the
						// activity page with the scanned IDs.
						finish();
						Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();

						showActivityPage();
					}

					@Override
					public void onError(int errorNo, String strMsg) {

						if (activity != null)
							loadingDialog.dismiss();

						finish();
						Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT)
								.show();

						showActivityPage();
					}

					@Override
					public void onSuccess(Result<Object> data) {

						// This toast runs before the null check on activity that follows it.
						Toast.makeText(
								activity,
								getString(R.string.activity_user_add_success),
								Toast.LENGTH_SHORT).show();
						
						if(activity != null)
							loadingDialog.dismiss();
						
						// Only the first successful sign-up, tracked by a boolean preference,
						// posts a ModeEvent carrying classifyId and then a SyncEvent instead of
						// opening the page; later ones open the activity page directly.
						if(!MiraclePrefs.getBoolean(activity,
								R.string.is_first_harbin_qrcode)){
							
							MiraclePrefs.putBoolean(activity, R.string.is_first_harbin_qrcode, true);
							
							ModeEvent modeEvent = new ModeEvent();
				            modeEvent.setClassifyId(classifyId);
				            EventBus.getDefault().post(modeEvent);
				            
				            EventBus.getDefault().post(new SyncEvent());
							
						}else{
							showActivityPage();
						}
						// The scanner closes on success in both branches.
						finish();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Open failures are swallowed: the method returns without creating a handler, so no
		// decoding starts.
		try {
			CameraManager.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// A handler that already exists is kept, so a repeated call after the surface returns does
		// not create a second one.
		if (handler == null) {
			handler = new CaptureActivityHandler(MipcaActivityCapture.this,
					decodeFormats, characterSet);
		}
	}

	public void showActivityPage() {

		Bundle bundle = new Bundle();
		// The target screen is chosen by this FragmentID; the activity ID travels as a string and
		// the classify ID as a long.
		bundle.putInt("FragmentID", 67);
		bundle.putString(TripToHarbinFragment.activity_Id_Key, "" + activityId);
		bundle.putLong(TripToHarbinFragment.classfy_Id_Key, classifyId);
		bundle.putString(TripToHarbinFragment.CLASSFY_NAME_KEY,title);
		Intent intent = new Intent(activity, SubActivity.class);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
    public void showCommunityPage() {
		
		Bundle bundle = new Bundle();
		// Same SubActivity host as the activity page but with a different FragmentID and the
		// community ID as an int.
		bundle.putInt("FragmentID", 130);
		bundle.putInt("CommunityIdKey", communityId);
		Intent intent = new Intent(activity, SubActivity.class);
		
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag makes camera setup run once per surface even if this callback and onResume
		// overlap.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Forces the next onResume to wait for surfaceCreated before opening the camera.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Makes the volume keys adjust the music stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				// The descriptor is closed once the player has been given its range of the raw
				// resource.
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a load failure the player is dropped, so playBeepAndVibrate skips the sound
				// but still vibrates.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the next start play the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for VIBRATE_DURATION, 200 milliseconds, each time a result is decoded.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

}
