/*
 * Registration screen that collects a nickname, gender, an optional avatar, an agency and a
 * department. It submits these together with the mobile number, verification code and password
 * taken from the launching intent's extras. The avatar comes from the TakePhoto crop flow:
 * takeSuccess saves a centre square to a cache file and stores it in photoFile, and RegisterTask
 * uploads that file with the form. The agency is picked either from a picker activity or from a
 * nearby-location search, and each new pick clears the department. When the server reports
 * success, the screen logs in with the same mobile and password and then opens either the main
 * screen or the recommendation screen.
 */
package com.lanvinex.miracle.ui.main.register;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.activity.impl.ProtocolActivity;
import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.model.db.FiveParameter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.ui.main.filter.FiveParameterSingleActivity;
import com.lanvinex.miracle.ui.main.user.LoginManager;
import com.lanvinex.miracle.ui.record.RecordEditFragment;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.StatisticsHelper;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.util.location.AgencyListener;
import com.lanvinex.miracle.util.location.PoiSearchController;
import com.lanvinex.miracle.util.photo.TakePhotoUtils;
import com.lanvinex.miracle.view.CameraDialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NearByAgencySelectDialog;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

/*
 * 注册页面控制类
 */
public class RegisterInfoActivity extends BaseUMActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		ViewInitializer,
		AgencyListener,
		TakePhoto.TakeResultListener,
		InvokeListener    {
	private LoadingDialog loadingDialog;
	private LoadingDialog cancelLoadingDialog;
	private TextView titleView;
	private Button backButton;
	private Button rightButton;
	private ImageView headImage;
	private EditText nickNameEdit;
	private ImageView headPicButton;
	private CameraDialog cameraDialog;
	private RelativeLayout agencyLayout;
	private RelativeLayout departmentLayout;
	private TextView agencyText;
	private TextView departmentText;
	private ImageView locationButton;
	private String agencyName;
	private String departmentName;
	private RadioGroup sexGroup;
	private EditText passwordEdit;
	private RadioButton maleRadio;
	private CheckBox pwdCheckBox;
	/**
	 * Evaluates to the runtime class's simple name plus ".jpg", e.g. "RegisterInfoActivity.jpg",
	 * so every saved avatar overwrites the same file in the cache directory.
	 */
	public final String imageFileName =  getClass().getSimpleName()+".jpg";
	/**
	 * Request codes for startActivityForResult; onActivityResult handles the agency and department
	 * codes itself and passes any other code to handlePhotoResult.
	 */
	private static final int RESULT_CODE_AGENCY = 0x01;
	private static final int RESULT_CODE_DEPARTMENT = 0x04;
	private static final int RESULT_CODE_CAMERA = 5;
	private static final int RESULT_CODE_GALLERY = 6;
	private static final int RESULT_CODE_CROP_IMAGE = 7;

	/**
	 * Sent as nAgencyID even when no agency was picked (0), and compared with a newly picked
	 * agency's tempId to detect a change.
	 */
	private int agencyId = 0;

	/**
	 * -1 means no department is chosen; submitRegister then leaves nMajorID out, and any agency
	 * change sets it back to -1.
	 */
	private int departmentId = -1;
	/**
	 * When this is set and the file exists, RegisterTask uploads it as the avatar; otherwise it
	 * registers without an image.
	 */
	private File photoFile;
	/**
	 * Filled from the intent extras at submit time; after a successful registration, startLogin
	 * reuses mobile and password.
	 */
	private String mobile = null;
	private String mobileCode = null;
	private String pendingCode = null;
	private String pendingToken = null;
	private String password = null;
	private Bitmap headBitmap;
	private Bundle extras;
	/**
	 * Kept so that a new submit can cancel a registration that is still running.
	 */
	private RegisterTask registerTask;
	/**
	 * Created in startLogin; the cancel listener of cancelLoadingDialog calls cancel() on it.
	 */
	private LoginManager loginHelper;
	private LoginManager.LoginCallback loginCallback;

	/***
	 * 调用拍照框架
	 */
	private TakePhoto takePhoto;
	/**
	 * Stored by invoke() while a permission is pending, so onRequestPermissionsResult can hand it
	 * back to PermissionManager.
	 */
	private InvokeParam invokeParam;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The photo helper is given the saved state before the activity's own onCreate, so it can
		// restore its state when the activity is recreated.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_info_activity);
		overridePendingTransition(R.anim.register_transition_start_in,
				R.anim.register_transition_strat_out);

		initViews();
		initData();
	}

	/**
	 * Created lazily on first use: TakePhotoImpl is wrapped in a proxy bound to this activity as
	 * InvokeListener, so the framework's calls pass through invoke() for permission checks.
	 */
	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
					.bind(new TakePhotoImpl(this, this));
		}
		return takePhoto;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Lets the photo helper save its own state alongside the activity's.
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the stored invokeParam back, so a photo action that was waiting for permission
		// can continue once the user answers.
		PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
	}

	/***
	 * 初始化视图
	 */
	@Override
	public void initViews() {
		// loadingDialog covers the location search and the registration request;
		// cancelLoadingDialog is handed to LoginManager, and cancelling it aborts the login.
		loadingDialog = new LoadingDialog(this);
		cancelLoadingDialog = new LoadingDialog(this);
		sexGroup = (RadioGroup) findViewById(R.id.sex_radio_register);
		maleRadio = (RadioButton) findViewById(R.id.checkbox_male_register);
		pwdCheckBox = (CheckBox) findViewById(R.id.cb_pwd);

		titleView = (TextView) findViewById(R.id.tv_top_bar_title);
		backButton = (Button) findViewById(R.id.bt_top_bar_back);
		rightButton = (Button) findViewById(R.id.bt_top_bar_right);
		headImage = (ImageView) findViewById(R.id.riv_info_head_pic);
		nickNameEdit = (EditText) findViewById(R.id.et_nick_name_register);
		passwordEdit = (EditText) findViewById(R.id.et_register_password);
		headPicButton = (ImageView) findViewById(R.id.info_head_pic_btn);
		agencyLayout = (RelativeLayout) findViewById(R.id.rl_agency_register);
		departmentLayout = (RelativeLayout) findViewById(R.id.rl_department_register);
		locationButton = (ImageView) findViewById(R.id.iv_location_register);
		agencyText = (TextView) findViewById(R.id.tv_agency_register);
		departmentText = (TextView) findViewById(R.id.tv_department_register);
		setListener();

	}

	/***
	 * 初始化数据
	 */
	@Override
	public void initData() {
		titleView.setText(R.string.register_register);
		// The top-bar right button is used as the submit button for registration.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getResources().getString(R.string.forget_psw_commit));
		rightButton.setPadding(0,0,0,0);
		// Male is checked by default, so submitRegister sends nGender "1" unless the user changes
		// it.
		maleRadio.setChecked(true);
	}

	/***
	 * 设置数据监听
	 */
	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		headPicButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		agencyLayout.setOnClickListener(this);
		departmentLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		findViewById(R.id.tv_register_agreement).setOnClickListener(this);
		findViewById(R.id.bt_goto_identity).setOnClickListener(this);
		pwdCheckBox.setOnCheckedChangeListener(this);
		// If the user cancels the login progress dialog, any running login is cancelled as well.
		cancelLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (loginHelper != null) {
					loginHelper.cancel();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so that the closing animation replaces the default
		// one.
		overridePendingTransition(R.anim.top_back_transition_start_in,
				R.anim.top_back_transition_start_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_top_bar_back:
				onBackPressed();
				break;
			case R.id.info_head_pic_btn:
				showCameraDialog();
				break;
			case R.id.iv_location_register:
				// This dialog is closed in success(), which the location search calls through
				// AgencyListener.
				loadingDialog.show();
				new PoiSearchController(getApplicationContext(), this).start();
				break;
			case R.id.rl_agency_register:
				openAgencyPicker();
				break;
			case R.id.rl_department_register:
				openDepartmentPicker();
				break;
			case R.id.bt_top_bar_right:
				submitRegister();
				break;
			case R.id.tv_register_agreement: {
				Intent intent = new Intent();
				intent.setClass(this, ProtocolActivity.class);
				intent.putExtra("protocol_type", 2);
				startActivity(intent);
				break;
			}
			case R.id.bt_goto_identity: {
				Intent intent = new Intent();
				intent.setClass(this, SubActivity.class);
				Bundle bundle = new Bundle();
				// SubActivity reads the "FragmentID" key to choose what to show; this path passes
				// 99.
				bundle.putInt("FragmentID", 99);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton src, boolean isChecked) {
		// Checked shows the password as plain text; unchecked restores the text class with the
		// password variation, which hides it again.
		passwordEdit.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/***
	 * 打开机构选择
	 */
	private void openAgencyPicker() {
		Intent intent = new Intent();
		intent.setClass(this, AgencyRadioActivity.class);
		startActivityForResult(intent, RESULT_CODE_AGENCY);
	}

	/***
	 * 打开科室选择
	 */
	private void openDepartmentPicker() {
		Intent intent = new Intent();
		intent.setClass(this, FiveParameterSingleActivity.class);
		Bundle bundle = new Bundle();
		// The current agencyId goes to the department picker (0 if no agency was chosen yet).
		bundle.putInt("agencyid", agencyId);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_CODE_DEPARTMENT);
	}

	/***
	 * 提交注册信息
	 */
	private void submitRegister() {
		String nickName = nickNameEdit.getText().toString();
		// A nickname that is empty or one character long is rejected with a toast and a shake;
		// e.g. "A" fails and "Al" passes.
		if (TextUtils.isEmpty(nickName)) {
			ToastUtil.show(this,
					R.string.info_error_nick_name_null);
			ViewShakeUtil.shake(nickNameEdit);
			return;
		} else if (nickName.length() < 2) {
			ToastUtil.show(this,
					R.string.info_error_nick_name_last_two);
			ViewShakeUtil.shake(nickNameEdit);
			return;
		}
		// The extras are read at submit time, not in onCreate, so mobile, code and password always
		// come from the current intent.
		extras = getIntent().getExtras();
		if (extras != null) {
			mobile = extras.getString("strMobile");
			mobileCode = extras.getString("strMobileCode");
			password = extras.getString("strPassWord");
		}
		String sexId ;
		// Gender is coded as "1" for male and "2" for anything else.
		if (maleRadio.isChecked()) {
			sexId = "1";
		} else {
			sexId = "2";
		}
		// Without a mobile number and code from the launching intent, submission stops with an
		// exception instead of a toast.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(mobileCode)) {
			throw new NullPointerException("please set params strMobile,"
					+ " strMobileCode");
		}

		// Only one registration runs at a time; an unfinished earlier task is cancelled before the
		// new one starts.
		if (registerTask != null
				&& registerTask.getStatus() != AsyncTask.Status.FINISHED) {
			registerTask.cancel(true);
		}

		Logger.info(RegisterInfoActivity.class.getSimpleName(),"nGender--"+sexId+ "   "+sexGroup.getCheckedRadioButtonId()+"  "+R.id.checkbox_male_register+maleRadio.isChecked()+nickName);
		// A TreeMap keeps the parameter names in sorted key order when the request is built.
		TreeMap<String, String> keyValues =new TreeMap<>();
		keyValues.put("strMobile",mobile);
		keyValues.put("strPassWord",password);
		keyValues.put("strMobileCode",mobileCode);
		keyValues.put("nGender",sexId);
		keyValues.put("strNickName",nickName);
		keyValues.put("nAgencyID",String.valueOf(agencyId));
		// The major ID is sent only when a department was actually chosen.
		if (departmentId != -1) {
			keyValues.put("nMajorID",String.valueOf(departmentId));
		}
		loadingDialog.show();
		registerTask = new RegisterTask();
		registerTask.execute(keyValues);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the photo helper first so it can handle its own requests; then any
		// result other than OK is passed to super and ignored here.
		getTakePhoto().onActivityResult(requestCode,resultCode,data);
		if (Activity.RESULT_OK != resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (data != null) {
			if (requestCode == RESULT_CODE_AGENCY) {

				// The department is cleared only when the picked agency's tempId differs from the
				// current one; picking the same agency again keeps the department.
				Agency mapAgency = (Agency) data
						.getSerializableExtra("AGENCY");
				int tempId = mapAgency.getTempId();

				if (tempId != agencyId) {
					agencyName = mapAgency.getName();
					agencyId = tempId;
					agencyText.setText(agencyName);
					departmentId = -1;
					departmentName = "";
					departmentText.setText("");
				}

			} else if (requestCode == RESULT_CODE_DEPARTMENT) {

				FiveParameter mapItem = (FiveParameter) data
						.getSerializableExtra("mapItem");
				// A missing item or an id of 0 leaves the current department unchanged.
				if (mapItem != null && mapItem.getId() != 0) {
					departmentName =mapItem.getName();
					departmentId =mapItem.getId();
					departmentText.setText(departmentName);
				}
			} else {
				// Any other request code is handled as a camera, gallery or crop result.
				handlePhotoResult(requestCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***
	 * 显示拍照等控制框
	 */
	private void showCameraDialog() {

		// The dialog is created once and reused; show() is skipped when it is already visible.
		if (cameraDialog == null) {
			cameraDialog = new CameraDialog( this);
			cameraDialog.setOnCameraDialogClick(new CameraClickListener());
		}

		if (!cameraDialog.isShowing()) {
			cameraDialog.show();
		}

	}

	/***
	 * 拍照监听控制器
	 */
	private  class CameraClickListener implements CameraDialog.OnCameraDialogClick {

		@Override
		public void onClick(CameraDialog.CameraItem val) {
			// Each choice gets a new file named by timestamp under the cache "temp" folder, and
			// the folder is created if it is missing.
			String path = StoragePaths.getCachePath(mContext);
			File file = new File(path, "/temp/" + System.currentTimeMillis() + ".jpg");
			if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
			Uri imageUri = Uri.fromFile(file);
			// Compression and photo options are applied to the helper before every pick.
			TakePhotoUtils.applyCompressConfig(takePhoto);
			TakePhotoUtils.applyTakePhotoOptions(takePhoto);
			switch (val) {
				case Photo:
					// Gallery and camera both crop, using options built from 3 and 4; the result
					// comes back through takeSuccess.
					takePhoto.onPickFromGalleryWithCrop(imageUri,TakePhotoUtils.buildCropOptions(3,4));
					break;
				case Camera:
					takePhoto.onPickFromCaptureWithCrop(imageUri,TakePhotoUtils.buildCropOptions(3,4));
					break;
				default:
					break;
			}
			// The dialog closes after any choice, including an unhandled one.
			cameraDialog.cancel();
		}
	}

	@Override
	public void success(String result, List<Agency> obj) {
		// Closes the dialog shown by the location button; a null list means no selection dialog
		// appears.
		loadingDialog.cancel();
		if (obj == null) return;
		new NearByAgencySelectDialog( this, new NearByAgencySelectDialog.OnSelectedListener() {
			@Override
			public void onSelected(Agency agency) {
				// Picking a nearby agency always resets the department, even if the agency is the
				// same as before.
				agencyId = agency.getTempId();
				agencyText.setText(agency.getName());
				departmentId = -1;
				departmentText.setText("");
			}
		}).showByList(obj);
	}

	@Override
	public void takeSuccess(TResult result) {
		// The compressed image is cut to a centre square and saved over imageFileName; the
		// temporary bitmap is recycled, the old avatar bitmap is freed, and the new one is decoded
		// from the saved file. photoFile then points at this file, so the next submit uploads it.
		String path = StoragePaths.getCachePath(this);
		/***
		 * result.getImage().getCompressPath()拍照后压缩图片的路径
		 */
		Bitmap bitmap=BitmapUtils.decodeCenterSquare(result.getImage().getCompressPath());
		String filePath = BitmapUtils.saveBitmapToFile(bitmap,path + imageFileName);
		if(bitmap!=null){
			bitmap.recycle();
		}
		if (headBitmap != null) {
			headBitmap.recycle();
			headBitmap = null;
		}

		headBitmap = BitmapFactory.decodeFile(path + imageFileName);
		headImage.setImageBitmap(headBitmap);
		photoFile = new File(filePath);

	}

	@Override
	public void takeFail(TResult result, String msg) {

	}

	@Override
	public void takeCancel() {

	}

	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		// Asks PermissionManager whether the requested photo method may run; on WAIT the
		// parameters are kept until the permission result arrives.
		PermissionManager.TPermissionType permissionType = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
		if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
			this.invokeParam = invokeParam;
		}
		return permissionType;
	}

	/***
	 * 开始登录
	 */
	public void startLogin(String phone, String closeCode) {
		// After login, the user id is bound to the statistics agent. An already-recommended user
		// goes to MainActivity and the rest go to RecommendActivity; both paths finish this
		// screen.
		this.loginCallback = new LoginManager.LoginCallback() {
			@Override
			public void onSuccess() {
				com.wbtech.ums.UmsAgent.bindUserIdentifier(RegisterInfoActivity.this, Integer.toString(MiracleApp.getUserId(RegisterInfoActivity.this)));
				if (MiracleApp.isRecommended(getApplicationContext())) {
					Intent intent = new Intent(RegisterInfoActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.register_transition_start_in, R.anim.register_transition_strat_out);
					finish();
				} else {
					openRecommend();
				}
			}
		};
		// The helper is created before the empty checks, so the cancel listener has a target even
		// when no login starts.
		this.loginHelper = new LoginManager(RegisterInfoActivity.this, loginCallback, cancelLoadingDialog);
		// An empty phone or code skips the login and leaves the user on this screen.
		if ("".equals(phone)) {
			return;
		}
		if ("".equals(closeCode)) {
			return;
		}
		loginHelper.login(phone, closeCode);
	}

	/***
	 * 打开子页面
	 */
	private void openSubFragmentAndFinish() {
		// Opens SubActivity with FragmentID 2 and closes this screen.
		Intent intent = new Intent();
		intent.setClass(this, SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("FragmentID", 2);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/***
	 * 打开推荐显示页
	 */
	private void openRecommend() {
		// Opens the recommendation screen and closes this one.
		Intent intent = new Intent();
		intent.setClass(this, RecommendActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends the form on a background thread and handles the parsed result on the UI thread.
	 */
	private class RegisterTask extends
			AsyncTask<TreeMap<String, String>, Void, com.lanvinex.miracle.model.Result<Object>> {

		@Override
		protected com.lanvinex.miracle.model.Result<Object> doInBackground(TreeMap<String, String>... params) {
			
			com.lanvinex.miracle.model.Result<Object> result;
			// With an existing avatar file, the form is uploaded with that file under a
			// timestamped remote name; otherwise the same call is made with null file arguments.
			if (photoFile != null && photoFile.exists()) {
				result = ResultParser.parseResult(NetClient.uploadFile(RegisterInfoActivity.this,
						"User.registerNew", params[0],
						photoFile.getAbsolutePath(),
						System.currentTimeMillis() + ".jpg"));
			} else {
				result = ResultParser.parseResult(NetClient.uploadFile(RegisterInfoActivity.this,
						"User.registerNew", params[0], null, null));
			
			}
			return result;
			
		}

		@Override
		protected void onPostExecute(com.lanvinex.miracle.model.Result<Object> result) {
			onRegisterResult(result);
		}

		protected void onRegisterResult(com.lanvinex.miracle.model.Result<Object> result) {
			loadingDialog.dismiss();
			// A flag of 1 means registration succeeded and login starts with the submitted mobile
			// and password; any other flag shows the server's error text.
			if (result.getnFlag()==1) {
				startLogin(mobile, password);
			} else {
				ToastUtil.show(RegisterInfoActivity.this,
						result.getStrError());
			}
			super.onPostExecute(result);
		}

	}

	/***
	 * 处理自定义路径返回
	 */
	private void handlePhotoResult(int requestCode, Intent data) {
		
		// A camera result crops photoFile, a gallery result crops the picked URI, and a crop
		// result with a "data" bitmap is saved and shown the same way as in takeSuccess.
		if (requestCode == RESULT_CODE_CAMERA && photoFile != null) {
			cropImage(Uri.fromFile(photoFile));
			
		} if(requestCode == RESULT_CODE_GALLERY && data != null){
			cropImage(data.getData());
			
		}if (requestCode == RESULT_CODE_CROP_IMAGE && data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
			Bitmap bitmap = data.getExtras().getParcelable("data");
			String path = StoragePaths.getCachePath(this);
			String filePath = BitmapUtils.saveBitmapToFile(bitmap,
					path + imageFileName);
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (headBitmap != null) {
				headBitmap.recycle();
				headBitmap = null;
			}
			
			headBitmap = BitmapFactory.decodeFile(path + imageFileName);
			headImage.setImageBitmap(headBitmap);
			photoFile = new File(filePath);
		}
	}
	
	/***
	 * 调用相机
	 */
	public boolean openCamera() {
		try {
			// The capture is written to a fixed cache file named imageFileName and stored in
			// photoFile, which handlePhotoResult then crops; any exception is logged and false is
			// returned.
			String cache =  StoragePaths.getCachePath(getApplicationContext()); 
			StatisticsHelper.trackPageJump(getApplicationContext(),
					RecordEditFragment.class,
					MediaStore.class,
					"相机拍照");
			photoFile = new File(cache, imageFileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, RESULT_CODE_CAMERA);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/***
	 * 调用相册
	 */
	public boolean openGallery() {
		try {
			// Picks from the external image store; if no app can handle the intent, a toast is
			// shown and false is returned.
			StatisticsHelper.trackPageJump(this,
					RecordEditFragment.class,
					MediaStore.class,
					"图库中选取");
			Intent intent = new Intent(
					Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, RESULT_CODE_GALLERY);
			return true;
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(RegisterInfoActivity.this,
					R.string.do_gallery_get_pic_fail);
		}
		return false;
	}

	/***
	 * 图片裁切
	 */
	public void cropImage(Uri uri) {
		// Requests a square crop (aspect 5:5) scaled to 300×300 and returned inline as the "data"
		// extra, which handlePhotoResult reads under RESULT_CODE_CROP_IMAGE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CODE_CROP_IMAGE);
	}

}
