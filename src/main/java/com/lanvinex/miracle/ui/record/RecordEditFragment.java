/*
 * Lets the user edit their profile, loading the current values from MiraclePrefs, picking the
 * agency and department through other activities or a nearby-place search, and capturing a student
 * photo and a head photo. Photos come either from the TakePhoto library (takeSuccess) or from
 * manual camera, gallery and crop intents (onActivityResult and handlePicture), and the shared
 * field photoSelect decides which of the two slots a result fills. A head photo is uploaded as
 * soon as it is taken. The student photo waits in a cache file until Save, when submitUserInfo
 * posts the whole form and then getUserInfoMethod refreshes the stored user data and leaves the
 * page. The isBack flag blocks back navigation while a save is in flight.
 */
package com.lanvinex.miracle.ui.record;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.IdNamePair;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UserInfoState;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.model.db.FiveParameter;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.AgencyListCallback;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.ui.main.filter.FiveParameterSingleActivity;
import com.lanvinex.miracle.util.BitmapUtil;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.StatisticsHelper;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.location.AgencyListener;
import com.lanvinex.miracle.util.location.PoiSearchController;
import com.lanvinex.miracle.util.photo.TakePhotoUtils;
import com.lanvinex.miracle.view.CameraDialog;
import com.lanvinex.miracle.view.ListDialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NearByAgencySelectDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Desc: 编辑个人资料页面
 */
public class RecordEditFragment extends AbstractFragment implements AgencyListCallback, AgencyListener, TakePhoto.TakeResultListener, InvokeListener {

	/**
	 * TakePhoto restores its own pending-capture state from the bundle before the fragment's super
	 * call runs; getTakePhoto creates the instance here if needed, so it exists before any result
	 * or permission callback arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);

	}

	/**
	 * Lazily creates the TakePhoto instance once and caches it in takePhoto. The implementation is
	 * wrapped by TakePhotoInvocationHandler bound to this fragment as the InvokeListener, so its
	 * calls are routed through invoke() for the permission check.
	 */
	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
		return takePhoto;
	}

	/**
	 * 学生照
	 */
	private final String IMG_STU_PHOTO_TMP="img_stu_photo_tmp.jpg";
	
	/**
	 * 头像
	 */
	private final String IMG_HEAD_PHOTO_TMP="img_head_photo.jpg";
	
	/**
	 * Target file of a camera capture started in doCameraGetPic; handlePicture crops it after
	 * request 5 and skips the crop while it is still null.
	 */
	private File stuPhotoFile;
	
	private File headPhotoFile;
	
	/**
	 * STUDENT_PHOTO_ID and HEAD_PHOTO_ID are the two values photoSelect takes.
	 */
	private final int STUDENT_PHOTO_ID=1;
	
	private final int HEAD_PHOTO_ID=2;
	
	/**
	 * Which slot the next picture result fills. onClick sets it before any photo dialog opens, and
	 * takeSuccess, handlePicture, the crop ratios, doCameraGetPic and uploadPicTask read it. It
	 * starts as the student slot.
	 */
	private int photoSelect = STUDENT_PHOTO_ID;
	
	private SimpleDraweeView stuPhotoImg,headPhotoImg;
	
	private EditText etNickName;
	
	private EditText etRealName;
	
	private EditText etClass;
	
	private RadioGroup sexRadioGroup;
	
	private RadioButton maleRadioButton, femaleRadioButton;
	
	private CameraDialog cameraDialog;
	
	/**
	 * Both dialogs are built on first use and reused afterwards.
	 */
	private ListDialog listDialog, saveDialog;
	
	private Button actionBarRightBtn, actionBarBackBtn;
	
	private TextView actionBarTitleTv;

	/**
	 * nAgencyID starts at -1 and is overwritten from prefs in initInfo. nDepartment is reset to -1
	 * whenever a different agency is chosen, and the two are sent as nAgencyID and nMajorID on
	 * save.
	 */
	private int nAgencyID = -1, nDepartment;

	private TextView tvAgency;

	private TextView tvDepartment;
	
	private RelativeLayout uploadStudentCardRl;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * 照片
	 */
	private Bitmap stuPhotoBitmap;
	
	/**
	 * PNG bytes of the latest head photo; uploadPicTask only proceeds when this is non-null and
	 * non-empty.
	 */
	private byte[] headPhotobyte;

	/**
	 * Gate checked by onBackPressed: submitUserInfo sets it to false before posting, and it is set
	 * back to true on a save failure or error, or by getUserInfoMethod's callbacks.
	 */
	private boolean isBack = true;

	/**
	 * Creates the fragment and attaches the caller's bundle as its arguments.
	 */
	public static RecordEditFragment getInstance(Bundle bundle) {
		RecordEditFragment f = new RecordEditFragment();
		f.setArguments(bundle);

		return f;
	}

	/**
	 * Inflates the layout, binds the views and turns the top-bar right button into a black Save
	 * button. It also makes the head-photo row visible, then fills every field from prefs through
	 * initInfo.
	 */
	@Override
	public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setPageFunction("编辑个人资料页面");
		
		contentView = inflater.inflate(R.layout.recordedit_info_fragment, container, false);
		loadingDialog = new LoadingDialog(mContext);

		etNickName = (EditText)contentView.findViewById(R.id.et_nick_name);
		etRealName = (EditText)contentView.findViewById(R.id.et_real_name);
		tvAgency = (TextView)contentView.findViewById(R.id.tv_agenct);
		tvDepartment = (TextView)contentView.findViewById(R.id.tv_department);
		etClass = (EditText)contentView.findViewById(R.id.et_class);
		sexRadioGroup = (RadioGroup)contentView.findViewById(R.id.sex_radio);
		maleRadioButton = (RadioButton)contentView.findViewById(R.id.checkbox_male);
		femaleRadioButton = (RadioButton)contentView.findViewById(R.id.checkbox_female);
		stuPhotoImg = (SimpleDraweeView)contentView.findViewById(R.id.img_stu_photo);
		headPhotoImg = (SimpleDraweeView)contentView.findViewById(R.id.img_head_photo);
		actionBarRightBtn = (Button)contentView.findViewById(R.id.bt_top_bar_right);
		actionBarRightBtn.setVisibility(View.VISIBLE);
		actionBarRightBtn.setText(getResources().getString(R.string.top_right_save));
		actionBarRightBtn.setTextColor(getResources().getColor(R.color.black));
		actionBarRightBtn.setPadding(0, 0, 0, 0);
		actionBarBackBtn = (Button)contentView.findViewById(R.id.bt_top_bar_back);
		actionBarTitleTv = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
		actionBarTitleTv.setText(getResources().getString(R.string.menu_edit_info));
		uploadStudentCardRl = (RelativeLayout)contentView.findViewById(R.id.upload_student_card_rl);
		
		contentView.findViewById(R.id.rl_head_photo).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.line_head_photo).setVisibility(View.VISIBLE);

		initInfo();

		return contentView;
	}

	/**
	 * Fills the text fields and IDs from MiraclePrefs. Both radio buttons are set from isMale(),
	 * so exactly one ends up checked. The head photo is loaded from its stored URL, and
	 * resetUserInfoStat then updates the student-photo area.
	 */
	private void initInfo() {
		etNickName.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strNickName));
		etRealName.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strRealName));
		tvAgency.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strAgencyName));
		tvDepartment.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strDepartemt));
		etClass.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strClass));
		nAgencyID = MiraclePrefs.getInt(getActivity(), R.string.NewMiracle_nAgency);
		nDepartment = MiraclePrefs.getInt(getActivity(), R.string.NewMiracle_nDepartment);

		maleRadioButton.setChecked(isMale());
		femaleRadioButton.setChecked(!isMale());
		
		FrescoHelper.loadUrl(MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto), headPhotoImg);
		
		resetUserInfoStat();
	}
	/**
	 * Refreshes the previews from the cache temp files. A slot is only updated when its file
	 * decodes to a non-null bitmap, so a missing or unreadable file leaves the current image. The
	 * decoded bitmap is set at once, and the same path is then loaded through Fresco.
	 */
	private void initPhotoBmp(){
		String stuPhotoTmpFile= StoragePaths.getCachePath(mContext);
		Bitmap bitmap = BitmapFactory.decodeFile(stuPhotoTmpFile+IMG_STU_PHOTO_TMP);
		Bitmap headPhotobmp = BitmapFactory.decodeFile(stuPhotoTmpFile+IMG_HEAD_PHOTO_TMP);
		if(bitmap!=null){
			stuPhotoImg.setImageBitmap(bitmap);
			FrescoHelper.loadFile(stuPhotoTmpFile+IMG_STU_PHOTO_TMP, stuPhotoImg);
		}
		if(headPhotobmp!=null){
			headPhotoImg.setImageBitmap(headPhotobmp);
			FrescoHelper.loadFile(stuPhotoTmpFile+IMG_HEAD_PHOTO_TMP, headPhotoImg);
		}
	}
	/**
	 * Maps the review state to a label; any state not matched keeps the default "passed" text. The
	 * stored student-photo URL is shown only when the state is PASSED, and every other state gets
	 * a gray placeholder. It returns early if the view has not been inflated.
	 */
	private void resetUserInfoStat() {
		if (contentView == null) {
			return;
		}

		TextView userStat = (TextView)contentView.findViewById(R.id.tv_stu_photo_state);
		UserInfoState state = MiracleApp.getUserInfoState(getActivity());
		int res = R.string.user_state_passed;

		if (state == UserInfoState.PASSED) {
			res = R.string.user_state_passed;
		}
		else if (state == UserInfoState.PASSING){
			res = R.string.user_state_passing;
		}
		else if (state == UserInfoState.NO_PASSED) {
			res = R.string.user_state_no_pass;
		}
		else if (state == UserInfoState.NOT_UPLOAD_STU_PHOTO) {
			res = R.string.user_state_no_upload;
		}
		userStat.setText(res);
		
		String strPhoto = MiraclePrefs.getString(mContext, R.string.NewMiracle_strStudentPhoto);
		if(state == UserInfoState.PASSED){
			FrescoHelper.loadUrl(strPhoto, stuPhotoImg);
		} else {
			stuPhotoImg.setImageResource(R.color.text_color_gray);
		}

	}

	/**
	 * Registers this fragment as the click handler for the top bar, head photo, agency and
	 * department pickers, location icon and student-card row.
	 */
	@Override
	public void setOnListener() {
		actionBarBackBtn.setOnClickListener(this);
		actionBarRightBtn.setOnClickListener(this);
		headPhotoImg.setOnClickListener(this);
		contentView.findViewById(R.id.img_agency).setOnClickListener(this);
		contentView.findViewById(R.id.img_department).setOnClickListener(this);
		contentView.findViewById(R.id.iv_location).setOnClickListener(this);
		uploadStudentCardRl.setOnClickListener(this);
	}

	/**
	 * Dispatches clicks by view id, and each photo branch sets photoSelect before opening a dialog
	 * so the later result lands in the right slot.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_top_bar_right:
			showSaveDialog();
			break;
		case R.id.img_agency:
			selectAgency();
			break;
		case R.id.img_department:
			setlectDepartment();
			break;
		// A student photo that is under review or already passed first gets a confirmation list;
		// otherwise the camera/gallery choice opens directly.
		case R.id.img_stu_photo:
			UserInfoState state = MiracleApp.getUserInfoState(getActivity());
			photoSelect = STUDENT_PHOTO_ID;
			if(state == UserInfoState.PASSING || state == UserInfoState.PASSED) {
				showListDialog();
			}else{
				showCameraDialog();
			}
			break;
		case R.id.img_head_photo:
			photoSelect = HEAD_PHOTO_ID;
			showCameraDialog();
			break;
		case R.id.iv_location:
			new PoiSearchController(mContext, this).start();
			break;
		// Opens SubActivity with FragmentID 99 in its extras.
		case R.id.upload_student_card_rl:
			Intent uploadStudentCardIntent = new Intent(getActivity(), SubActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("FragmentID", 99);
			uploadStudentCardIntent.putExtras(bundle);
			mContext.startActivity(uploadStudentCardIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * AgencyListener callback from the PoiSearchController started by the location icon; a null
	 * list is ignored. Picking a nearby agency clears the department, since department choices are
	 * loaded per agency (see setlectDepartment).
	 */
	@Override
	public void success(final String requestId, final List<Agency> result) {
		if (result == null) {
			return ;
		}

		// 弹出附近机构选择框
		new NearByAgencySelectDialog(mContext, new NearByAgencySelectDialog.OnSelectedListener() {
			@Override
			public void onSelected(Agency agency) {
				nAgencyID = agency.getTempId();
				tvAgency.setText(agency.getName());
				nDepartment = -1;
				tvDepartment.setText("");
			}
		}).showByList(result);
	}

	/**
	 * 选择培训机构
	 */
	private void selectAgency() {
		// Request code 1 is handled in onActivityResult, which reads the chosen Agency from the
		// "AGENCY" extra.
		Intent intent = new Intent();
		intent.setClass(getActivity(), AgencyRadioActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * 选择组织架构
	 */
	private void setlectDepartment() {
		// Passes the current nAgencyID as "agencyid" so the picker lists that agency's
		// departments; the result returns under request code 4.
		Intent intent = new Intent();
		intent.setClass(getActivity(), FiveParameterSingleActivity.class);
		Bundle b = new Bundle();
		b.putInt("agencyid", nAgencyID);
		intent.putExtras(b);

		startActivityForResult(intent, 4);
	}

	/**
	 * Lets TakePhoto save its pending state before the fragment's own state is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Converts the system result into a TakePhoto permission type and resumes or drops the call
	 * saved in invokeParam, which invoke() stored when the check returned WAIT.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 处理动态权限结果

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode,
				permissions, grantResults);
		PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
	}

	private TakePhoto takePhoto;
	private InvokeParam invokeParam;

	/**
	 * Called by TakePhoto with the cropped and compressed image, and trimmed to a centered square.
	 * For the student slot the bitmap is kept for submitUserInfo, written to the temp file, and
	 * the state label is hidden once a bitmap exists. For the head slot it is written to its temp
	 * file, converted to PNG bytes and uploaded at once. Afterwards initPhotoBmp reloads both
	 * previews from the files.
	 */
	@Override
	public void takeSuccess(TResult result) {
		String stuPhotoTmpFile= StoragePaths.getCachePath(mContext);
		
		Bitmap bitmap = BitmapUtils.decodeCenterSquare(result.getImage().getCompressPath());
		switch(photoSelect){
			case STUDENT_PHOTO_ID:
				stuPhotoBitmap = bitmap;
				BitmapUtils.saveBitmapToFile(stuPhotoBitmap, stuPhotoTmpFile+IMG_STU_PHOTO_TMP);
				TextView userStat = (TextView)contentView.findViewById(R.id.tv_stu_photo_state);
				userStat.setVisibility(stuPhotoBitmap == null ? View.VISIBLE : View.GONE);
				break;
			case HEAD_PHOTO_ID:
				BitmapUtils.saveBitmapToFile(bitmap, stuPhotoTmpFile+IMG_HEAD_PHOTO_TMP);
				headPhotobyte = BitmapUtil.getInstance().toPngBytes(bitmap);
				if (headPhotobyte != null) {
					uploadPicTask();
				}
				break;
		}
		initPhotoBmp();
	}
	/**
	 * takeFail and takeCancel leave every field and preview unchanged.
	 */
	@Override
	public void takeFail(TResult result, String msg) {

	}
	@Override
	public void takeCancel() {

	}
	/**
	 * Runs before each proxied TakePhoto call; on WAIT the parameters are kept so
	 * onRequestPermissionsResult can finish the call once the user answers.
	 */
	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
		if(PermissionManager.TPermissionType.WAIT.equals(type)){
			this.invokeParam = invokeParam;
		}
		return type;
	}
	/**
	 * Chooses the output file by photoSelect and asks the camera app to write straight into it
	 * through EXTRA_OUTPUT (request code 5). Any exception, including a missing camera app,
	 * returns false.
	 */
	@Override
	public boolean doCameraGetPic() {
		try {
			String stuPhotoTmpFile= StoragePaths.getCachePath(mContext);
			File f = null;
			StatisticsHelper.trackPageJump(mContext, RecordEditFragment.class, MediaStore.class, mContext.getString(R.string.take_photos));
			if(photoSelect == HEAD_PHOTO_ID){
				headPhotoFile = new File(stuPhotoTmpFile, IMG_HEAD_PHOTO_TMP);
				f = headPhotoFile;
			}else {
				stuPhotoFile = new File(stuPhotoTmpFile, IMG_STU_PHOTO_TMP);
				f = stuPhotoFile;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(intent, 5);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Opens the image picker under request code 6; only a missing picker app is caught, which
	 * shows a toast and returns false.
	 */
	@Override
	public boolean doGalleryGetPic() {
		try {
			StatisticsHelper.trackPageJump(mContext, RecordEditFragment.class, MediaStore.class, mContext.getString(R.string.from_gallery));
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 6);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(mContext, R.string.do_gallery_get_pic_fail);
			return false;
		}
		return true;
    }

	/**
	 * Launches the system crop activity under request code 7 with "return-data" set, so the
	 * cropped bitmap comes back in the "data" extra. The head photo is 5:5 at 300x300 and the
	 * student photo 4:3 at 400x300.
	 */
	@Override
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", photoSelect==HEAD_PHOTO_ID ? 5 : 4);
		intent.putExtra("aspectY", photoSelect==HEAD_PHOTO_ID ? 5 : 3);
		intent.putExtra("outputX", photoSelect==HEAD_PHOTO_ID ? 300 : 400);
		intent.putExtra("outputY", photoSelect==HEAD_PHOTO_ID ? 300 : 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 7);
	}

	/**
	 * TakePhoto sees every result first so it can finish its own capture and crop flows. Agency
	 * (1) and department (4) results are only read when the result is OK and data is non-null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 1) {
                // A different agency replaces the department with -1 and clears its label; picking
                // the same agency again keeps the department.
                Agency agency = (Agency)data.getSerializableExtra("AGENCY");

                int agencyID = agency.getTempId();
                if (agencyID != nAgencyID) {
                    nAgencyID = agencyID;
                    tvAgency.setText(agency.getName());

                    nDepartment = -1;
                    tvDepartment.setText("");
                }
			}

			if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
				FiveParameter item = (FiveParameter)data.getSerializableExtra("mapItem");
				// A null item or an id of 0 is ignored, so the previous department stays.
				if (item != null && item.getId() != 0) {
					nDepartment = item.getId();
					tvDepartment.setText(item.getName());	
				}
			}
		}

		// Picture results are passed on even when data is null, because a camera capture into
		// EXTRA_OUTPUT can return without an Intent; handlePicture checks data itself for codes 6
		// and 7.
		if (resultCode == Activity.RESULT_OK) {
			handlePicture(requestCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理拍照、图片裁剪
	 * @param requestCode
	 * @param data
	 */
	private void handlePicture (int requestCode, Intent data) {
		// Code 5 means the camera wrote the file chosen in doCameraGetPic; that file is sent to
		// the crop step for the current slot.
		if (requestCode ==5) { // 拍照
			switch(photoSelect){
				case STUDENT_PHOTO_ID:
					if (stuPhotoFile != null) {
						startPhotoZoom(Uri.fromFile(stuPhotoFile));
					}
					break;
				case HEAD_PHOTO_ID:
					if (headPhotoFile != null) {
						startPhotoZoom(Uri.fromFile(headPhotoFile));
					}
					break;
			}
		}

		// Code 6 crops the content URI returned by the gallery picker.
		if (requestCode == 6 && data != null) { // 从相册中取照片
			startPhotoZoom(data.getData());
		}

		// Code 7 handles the crop result the same way takeSuccess handles a TakePhoto image,
		// except the bitmap comes from the crop extras and is not squared.
		if (requestCode == 7 && data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) { // 剪切照片成功

			Bitmap bitmap = data.getExtras().getParcelable("data");

			String headPhotoPath=StoragePaths.getCachePath(mContext);
			switch(photoSelect){
				case STUDENT_PHOTO_ID:
					stuPhotoBitmap = bitmap;
					BitmapUtils.saveBitmapToFile(stuPhotoBitmap, headPhotoPath+IMG_STU_PHOTO_TMP);
					TextView userStat = (TextView) contentView.findViewById(R.id.tv_stu_photo_state);
					userStat.setVisibility(stuPhotoBitmap == null ? View.VISIBLE : View.GONE);
					break;
				case HEAD_PHOTO_ID:
					BitmapUtils.saveBitmapToFile(bitmap, headPhotoPath+ IMG_HEAD_PHOTO_TMP);
					headPhotobyte = BitmapUtil.getInstance().toPngBytes(bitmap);
					if (headPhotobyte != null) {
						uploadPicTask();
					}
					break;
			}
			initPhotoBmp();
		}
	}

	/**
	 * 提交资料
	 */
	private void submitUserInfo() {
		// Validates in this order, stopping at the first failure with a toast: nickname, then
		// agency, then department (nickname also shakes its field). Real name and class may be
		// empty.
		String strNickName = ((EditText)contentView.findViewById(R.id.et_nick_name)).getText().toString();
		if (TextUtils.isEmpty(strNickName)) {
			ToastUtil.showToast(mContext, R.string.info_error_nick_name_null);
			ViewShakeUtil.shake(etNickName);
			return ;
		}
		String strRealName = ((EditText)contentView.findViewById(R.id.et_real_name)).getText().toString();
		String strAgencyName = ((TextView)contentView.findViewById(R.id.tv_agenct)).getText().toString();
		if (TextUtils.isEmpty(strAgencyName)) {
			ToastUtil.showToast(mContext, R.string.info_error_agency_null);
			return ;
		}
		String strDepartemt = ((TextView)contentView.findViewById(R.id.tv_department)).getText().toString();
		if (TextUtils.isEmpty(strDepartemt)) {
			ToastUtil.showToast(mContext, R.string.info_error_department_null);
			return ;
		}
		String strClass = ((EditText)contentView.findViewById(R.id.et_class)).getText().toString();
		// Gender is "1" only when the male button is checked; otherwise it is "2".
		String strGender = "2";
        if (sexRadioGroup.getCheckedRadioButtonId() == R.id.checkbox_male) {
        	strGender = "1";
        }
        loadingDialog.show();
        
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        params.put("strNickName", strNickName);
        params.put("strRealName", strRealName);
        params.put("strAgencyName", strAgencyName);
        params.put("strDepartemt", strDepartemt);
        params.put("strClass", strClass);
        params.put("nGender", strGender);
        params.put("nAgencyID", String.valueOf(nAgencyID));
        params.put("nMajorID", String.valueOf(nDepartment));
		// The student photo is attached only if one was taken in this session (stuPhotoBitmap set)
		// and its temp file still exists.
		if(stuPhotoBitmap != null){		
			String stuPhotoPath = StoragePaths.getCachePath(mContext)+IMG_STU_PHOTO_TMP;
			File file = new File(stuPhotoPath);
			if(file!=null && file.exists()){
		        params.put("file", file);
			}
		}
        
		// Back navigation is blocked from here until the callbacks below or getUserInfoMethod set
		// the flag back.
		isBack = false;
		NetClient.postAsync(getActivity(), "User.eituserinfo", params, new HttpCallbackAdapter() {

			@Override
			public void onSuccess(com.lanvinex.miracle.model.Result<Object> result) {
				if(mContext != null){
					ToastUtil.showToast(mContext, R.string.info_add_succ);
				}
				MiraclePrefs.putInt(mContext, R.string.Info_nUpdata, 1);
                getUserInfoMethod();
			}

			@Override
			public void onFailure(String str) {
				isBack = true;
				if (loadingDialog != null) {
					loadingDialog.setTextViewVisible(View.GONE);
					loadingDialog.dismiss();
				}
				ToastUtil.showToast(mContext, str);
			}

			@Override
			public void onError(int statusCode, String content) {
				isBack = true;
				if (loadingDialog != null) {
					loadingDialog.setTextViewVisible(View.GONE);
					loadingDialog.dismiss();
				}
				ToastUtil.showToastLong(mContext, mContext.getString(R.string.upload_fail));
			}

			// Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
			// 2048 = 25, shown as "25%". At 100 the release_now text is shown instead.
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (loadingDialog == null) {
					return;
				}
				int progress = (int)((bytesWritten * 100) / totalSize);
				loadingDialog.setTextViewVisible(View.VISIBLE);
				if (progress < 100) {
					loadingDialog.setText("" + progress + "%");
				}
				else {
					loadingDialog.setText(mContext.getString(R.string.release_now));
				}
				super.onProgress(bytesWritten, totalSize);
			}


		});
		
	}
	/**
	 * Uploads the temp file for the slot given by photoSelect under the "file" key. The callers
	 * here only reach it from the head-photo branches, right after headPhotobyte is set. On
	 * success the returned URL is stored and shown, and Info_nUpdata is set to 1. If the file is
	 * missing, the method only logs and closes the loading dialog.
	 */
	private void uploadPicTask(){
		if(headPhotobyte != null && headPhotobyte.length!=0){
			loadingDialog.show();
			File file;
			if(photoSelect == HEAD_PHOTO_ID){
				String headPhotoPath=StoragePaths.getCachePath(mContext)+IMG_HEAD_PHOTO_TMP;
				file = new File(headPhotoPath);
			}else{
				String stuPhotoPath = StoragePaths.getCachePath(mContext)+IMG_STU_PHOTO_TMP;
				file = new File(stuPhotoPath);				
			}
			if(file!=null && file.exists()){
				TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
				params.put("file", file);
				NetClient.postAsync(getActivity(), "User.upload_photo", params, new HttpCallbackAdapter() {
					
					@Override
					public void onSuccess(com.lanvinex.miracle.model.Result<Object> result) {
						if (loadingDialog != null) {
							loadingDialog.setTextViewVisible(View.GONE);
							loadingDialog.dismiss();
						}
						MiraclePrefs.putString(mContext, R.string.NewMiracle_strPhoto, result.getStrPhotoUrl());
						FrescoHelper.loadUrl(result.getStrPhotoUrl(), headPhotoImg);
						MiraclePrefs.putInt(mContext, R.string.Info_nUpdata, 1);
						ToastUtil.showToast(mContext, R.string.upload_surface_suc);
					}
					
					@Override
					public void onFailure(String str) {
						if (loadingDialog != null) {
							loadingDialog.setTextViewVisible(View.GONE);
							loadingDialog.dismiss();
						}
						ToastUtil.showToast(mContext, str);
					}
					
					@Override
					public void onError(int statusCode, String content) {
						if (loadingDialog != null) {
							loadingDialog.setTextViewVisible(View.GONE);
							loadingDialog.dismiss();
						}
						ToastUtil.showToastLong(mContext, mContext.getString(R.string.upload_fail));
					}
					
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						if (loadingDialog == null) {
							return;
						}
						int progress = (int)((bytesWritten * 100) / totalSize);
						loadingDialog.setTextViewVisible(View.VISIBLE);
						if (progress < 100) {
							loadingDialog.setText("" + progress + "%");
						}
						else {
							loadingDialog.setText(mContext.getString(R.string.release_now));
						}
						super.onProgress(bytesWritten, totalSize);
					}

					
				});
			}else{
				Log.i("Record", "file:file is not exist");
				if (loadingDialog != null) {
					loadingDialog.setTextViewVisible(View.GONE);
					loadingDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * 显示拍照、从手机相册获取照片
	 */
	private void showListDialog() {
		// Built once: each string in the array becomes an item coloured from colorId at the same
		// index, so the array is expected to hold at most two entries. The title is chosen from
		// the review state only when the dialog is first built. Position 0 opens the camera choice
		// and any other position just closes the list.
		if (listDialog == null) {
			List<IdNamePair> lstMap = new ArrayList<IdNamePair>();

			List<?> name = Arrays.asList(getActivity().getResources().getStringArray(R.array.dialog_camera_item_2));
			int[] colorId = new int[]{R.color.red,R.color.text_top_gray};
			
			for (int i = 0; i < name.size(); i++) {
				IdNamePair map = new IdNamePair();
				map.setName((String) name.get(i));
				map.setId(getResources().getColor(colorId[i]));

				lstMap.add(map);
			}
	        listDialog = new ListDialog(getActivity(), lstMap);
			UserInfoState state = MiracleApp.getUserInfoState(getActivity());
	        listDialog.setTitle(getResources().getString(state == UserInfoState.PASSED ? R.string.is_uploaded : R.string.is_re_upload));
			listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					listDialog.cancel();
					if (position == 0) {
						showCameraDialog();
					}
				}

			});
	        
		}
        
        if (!listDialog.isShowing()) {
        	listDialog.show();
        }
        
	}

	/**
	 * 显示保存/取消的弹出框
	 */
	private void showSaveDialog() {
		// Built once like the list dialog, with the same two colours; position 0 submits the form
		// and any other position only closes it.
		if (saveDialog == null) {
			List<IdNamePair> lstMap = new ArrayList<IdNamePair>();

			List<?> name = Arrays.asList(getActivity().getResources().getStringArray(R.array.ok_cancle_item));
			int[] colorId = new int[]{R.color.red,R.color.text_top_gray};
			
			for (int i = 0; i < name.size(); i++) {
				IdNamePair map = new IdNamePair();
				map.setName((String) name.get(i));
				map.setId(getResources().getColor(colorId[i]));

				lstMap.add(map);
			}
			saveDialog = new ListDialog(getActivity(), lstMap);
			saveDialog.setTitle(getResources().getString(R.string.change_should_review));
			saveDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					saveDialog.cancel();

					if (position == 0) { // 保存资料
						submitUserInfo();
					} 
				}
				
			});
		}

		if (!saveDialog.isShowing()) {
			saveDialog.show();
		}
	}
	
	/**
	 * 拍照、手机相册获取
	 */
	private void showCameraDialog() {
		// Created once and reused; the listener needs takePhoto, which onCreate has already
		// created.
		if (cameraDialog == null) {
			cameraDialog = new CameraDialog(getActivity());
			cameraDialog.setOnCameraDialogClick(new PhotoSourceListener());
		}
		
		if (!cameraDialog.isShowing()) {
			cameraDialog.show();
		}
	}
	
	/**
	 * Runs after a successful save. On success it stores the returned user data and leaves the
	 * page, setting isBack to true just before onBackPressed so that call is not blocked. onFinish
	 * clears the gate for every outcome.
	 */
	private void getUserInfoMethod() {
        HttpCallbackAdapter callback = new HttpCallbackAdapter() {

			@Override
			public void onSuccess(com.lanvinex.miracle.model.Result<Object> result) {
				if (loadingDialog != null) {
					loadingDialog.setTextViewVisible(View.GONE);
					loadingDialog.dismiss();
				}

				MiraclePrefs.saveUserData(mContext,result.getData());
				isBack = true;
				onBackPressed();
			}

			@Override
			public void onFailure(String str) {
				if (loadingDialog != null) {
					loadingDialog.setTextViewVisible(View.GONE);
					loadingDialog.dismiss();
				}
				ToastUtil.showToast(mContext, str);
			}

			@Override
			public void onError(int statusCode, String content) {
				if (loadingDialog != null) {
					loadingDialog.setTextViewVisible(View.GONE);
					loadingDialog.dismiss();
				}
				ToastUtil.showToastLong(mContext, mContext.getString(R.string.upload_fail));
			}

			@Override
			public void onFinish() {
				isBack = true;
				super.onFinish();
			}
        };

        NetClient.postAsync(mContext, "User.getinfo", null , callback);
    }
	
	/**
	 * Each choice gets a new file named by the current time in milliseconds under a temp folder in
	 * the cache path, creating the folder if needed. Compression and capture options are applied
	 * before the gallery or camera crop starts. The crop ratio arguments are 5,5 for the head
	 * photo and 3,4 otherwise, and the dialog closes afterwards.
	 */
	private class PhotoSourceListener implements CameraDialog.OnCameraDialogClick {
		@Override
		public void onClick(CameraDialog.CameraItem item) {
			String headPhotoPath=StoragePaths.getCachePath(mContext);
			final File file = new File(headPhotoPath, "/temp/" + System.currentTimeMillis() + ".jpg");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			final Uri imageUri = Uri.fromFile(file);
			TakePhotoUtils.applyCompressConfig(takePhoto);
			TakePhotoUtils.applyTakePhotoOptions(takePhoto);
			switch (item) {
				case Photo:
					takePhoto.onPickFromGalleryWithCrop(imageUri,TakePhotoUtils.buildCropOptions(photoSelect==HEAD_PHOTO_ID ? 5 : 3,photoSelect==HEAD_PHOTO_ID ? 5 : 4));
					break;
				case Camera:
					takePhoto.onPickFromCaptureWithCrop(imageUri,TakePhotoUtils.buildCropOptions(photoSelect==HEAD_PHOTO_ID ? 5 : 3,photoSelect==HEAD_PHOTO_ID ? 5 : 4));
					break;
				default:
					break;
			}
			cameraDialog.cancel();
		}
	}
	/**
	 * Posts a signed "User.getinfo" request on a background thread and parses it with
	 * ResultParser, then handles the result on the UI thread.
	 */
	private class GetUserInfoTask extends AsyncTask<Integer, Void, Result<Object> > {
		@Override
		protected Result<Object> doInBackground(final Integer... params) {
			Result<Object> result;
			String response = null;

			response = NetClient.postSignedRequest(mContext, "User.getinfo");
			result = ResultParser.parseResult(response);
			return result;
		}
		@Override
		protected void onPostExecute(Result<Object> result) {
			handleUserInfoResult(result);
		}

		/**
		 * An nFlag of 1 stores the user data, refills the fields and leaves the page; any other
		 * flag shows the server's error text. The loading dialog is dismissed in both cases.
		 */
		protected void handleUserInfoResult(Result<Object> result) {
			int nFlag = result.getnFlag();
			loadingDialog.dismiss();

			if (nFlag == 1) {
				MiraclePrefs.saveUserData(mContext,result.getData());
				initInfo();
				onBackPressed();
			}
			else {
				ToastUtil.showToast(mContext, result.getStrError());
			}

			super.onPostExecute(result);
		}
	}
	/**
	 * Frees the student bitmap and cancels the NetClient requests tied to this context before the
	 * fragment detaches.
	 */
	@Override
	public void onDetach() {
		if (stuPhotoBitmap != null) {
			stuPhotoBitmap.recycle();
			stuPhotoBitmap = null;
		}
		NetClient.cancelRequests(mContext);
		super.onDetach();
	}

	/**
	 * Ignores back presses while isBack is false, so the page cannot close during a save.
	 */
	@Override
	public void onBackPressed() {
		if (isBack) {
			super.onBackPressed();
		}
	}
}
