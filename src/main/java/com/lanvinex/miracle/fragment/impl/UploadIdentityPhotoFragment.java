/*
 * Lets the user capture or pick an identity photo, previews it, and uploads it through NetClient
 * when the submit text is tapped. There are two picture paths. The TakePhoto library flow, started
 * from CameraDialog, ends in takeSuccess. The intent flow of doCameraGetPic and doGalleryGetPic
 * chains request code 5 or 6 into the system crop (7) through onActivityResult and handlePicture.
 * Both paths write the result to the same cache file named by IMG_STU_PHOTO_TMP, which
 * initPhotoBmp reads for the preview and uploadPhoto sends. TakePhoto must be created in onCreate
 * before the dialog is used, because CameraChoiceListener reads the field directly.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.BitmapUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.StatisticsHelper;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.photo.TakePhotoUtils;
import com.lanvinex.miracle.view.CameraDialog;
import com.lanvinex.miracle.view.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.TreeMap;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

public class UploadIdentityPhotoFragment extends AbstractFragment 
	implements View.OnClickListener, TakePhoto.TakeResultListener, 
		InvokeListener{
	/**
	 * One file name in the cache directory, shared by every save, preview and upload step; each
	 * new picture overwrites the previous one.
	 */
	private final String IMG_STU_PHOTO_TMP = "img_stu_photo_tmp.jpg";
	private ImageView ivIdentityPic;
	private Button btnUploadPic;
	private TextView tvSumbit;
	private CameraDialog cameraDialog;
	private File stuPhotoFile;// 图片对象
	private LoadingDialog loadingDialog;
	private Bitmap stuPhotoBitmap;
	private TakePhoto takePhoto;
	/**
	 * Set only while a permission request is pending, so that onRequestPermissionsResult can
	 * resume the parked TakePhoto call.
	 */
	private InvokeParam invokeParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Created and restored before super.onCreate; this also fills the takePhoto field that
		// CameraChoiceListener uses without a null check.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			// The implementation is wrapped by TakePhotoInvocationHandler, so TakePhoto calls pass
			// through invoke below for a permission check first.
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
		return takePhoto;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Resumes or abandons the call saved in invokeParam, depending on what the user granted.
		PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_tv_right:// 上传照片
			uploadPhoto();
			break;
		case R.id.actionbar_back_bt:
			popBack();
			break;
		case R.id.bt_upload_identity:// 拍照或从图库上传图片.
			showCameraDialog();
			break;
		default:
			break;
		}
	}
	
	public static UploadIdentityPhotoFragment getInstance(Bundle bundle) {
		UploadIdentityPhotoFragment fragment = new UploadIdentityPhotoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageFunction(getString(R.string.uoload_identity_page));
		loadingDialog = new LoadingDialog(mContext);
		contentView = inflater.inflate(R.layout.upload_identity_photo_fragment,
				container, false);
		ivIdentityPic = (ImageView) contentView
				.findViewById(R.id.iv_upload_identity_pic);
		btnUploadPic = (Button) contentView.findViewById(R.id.bt_upload_identity);
		tvSumbit = (TextView) contentView.findViewById(R.id.action_bar_tv_right);
		tvSumbit.setVisibility(View.VISIBLE);
		tvSumbit.setText(getString(R.string.forget_psw_commit));
		((TextView) contentView.findViewById(R.id.actionbar_back_tv_title))
				.setText(getString(R.string.upload_identity_text));
		return contentView;
	}

	@Override
	public void setOnListener() {
		tvSumbit.setOnClickListener(this);
		contentView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
		btnUploadPic.setOnClickListener(this);
	}
	
	private void uploadPhoto() {
		loadingDialog.show();
		// The upload reads the file written by takeSuccess or handlePicture; if no picture was
		// saved yet, the dialog is simply closed again.
		String path = StoragePaths.getCachePath(mContext) + IMG_STU_PHOTO_TMP;
		File fileTmp = new File(path);
		if (fileTmp != null && fileTmp.exists()) {
			TreeMap<String, Serializable> mStuPhotoParams = new TreeMap<String, Serializable>();
			mStuPhotoParams.put("file", fileTmp);
			NetClient.postAsync(mContext, "User.UploadStudentPhoto",
					mStuPhotoParams, new HttpCallbackAdapter() {

						@Override
						public void onSuccess(Result<Object> obj) {
							if (mContext == null) {
								return;
							}
							// Stores the photo URL returned by the server in preferences before
							// leaving the page.
							MiraclePrefs.putString(mContext,
									R.string.NewMiracle_strStudentPhoto,
									obj.getStrStudentPhotoUrl());
							ToastUtil.showToast(mContext, R.string.upload_stu_pic_success);
							onBackPressed();
						}

						@Override
						public void onFailure(String msg) {
							Logger.info("ShakeActivity", "onFailure>>>" + msg);
							if (mContext != null) {
								ToastUtil.showToast(mContext, msg);
							}
						}

						@Override
						public void onError(int errorCode, String msg) {
							if (mContext != null) {
								ToastUtil.showToast(mContext, msg);
							}
						}

						@Override
						public void onProgress(long bytesWritten, long totalSize) {
							if (loadingDialog == null)
								return;
							// Percent sent, e.g. 50000 of 200000 bytes gives 25 and shows "25%";
							// at 100 the text switches to the release_now string.
							int progress = (int) (bytesWritten * 100 / totalSize);
							loadingDialog.setTextViewVisible(View.VISIBLE);
							if (progress < 100) {
								loadingDialog.setText(String.valueOf(progress) + "%");
							} else {
								loadingDialog.setText(mContext
										.getString(R.string.release_now));
							}
							super.onProgress(bytesWritten, totalSize);
						}

						@Override
						public void onFinish() {
							// Hides the progress text and closes the dialog once the request has
							// ended.
							if (loadingDialog != null) {
								loadingDialog.setTextViewVisible(View.GONE);
								loadingDialog.dismiss();
							}
							super.onFinish();
						}
					});
		} else {
			if (loadingDialog != null) {
				loadingDialog.setTextViewVisible(View.GONE);
				loadingDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
//===================Camera	============	
	
	private void showCameraDialog() {
		// The dialog is built once and reused; a tap while it is already showing does nothing.
		if (cameraDialog == null) {
			cameraDialog = new CameraDialog(getActivity());
			cameraDialog.setOnCameraDialogClick(new CameraChoiceListener());
		}
		if (!cameraDialog.isShowing()) {
			cameraDialog.show();
		}
	}
	
	@Override
	public void takeSuccess(TResult result) {
		String path = StoragePaths.getCachePath(mContext);
		// The image at the compress path is cut to a centred square, saved over the shared cache
		// file, and then reloaded from there for the preview.
		stuPhotoBitmap = BitmapUtils.decodeCenterSquare(result.getImage().getCompressPath());
		BitmapUtils.saveBitmapToFile(stuPhotoBitmap, path + IMG_STU_PHOTO_TMP);
		initPhotoBmp();
	}
	
	private class CameraChoiceListener implements
		CameraDialog.OnCameraDialogClick {
		
		@Override
		public void onClick(CameraDialog.CameraItem item) {
			// Each pick gets its own timestamped file in a temp folder under the cache directory;
			// the folder is created if it is missing.
			File file = new File(StoragePaths.getCachePath(mContext), "/temp/"
					+ System.currentTimeMillis() + ".jpg");
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			Uri imageUri = Uri.fromFile(file);
			// Compression and options are set on the TakePhoto instance again before every pick.
			TakePhotoUtils.initCompress(takePhoto);
			TakePhotoUtils.initOptions(takePhoto);
			switch (item) {
			case Photo:
				// Gallery and camera both crop with options built from 3 and 4.
				takePhoto.onPickFromGalleryWithCrop(imageUri,  TakePhotoUtils.buildCropOptions(3,4));
				break;
			case Camera:
				takePhoto.onPickFromCaptureWithCrop(imageUri,  TakePhotoUtils.buildCropOptions(3,4));
				break;
			default:
				break;
			}
			cameraDialog.cancel();
		}

	}
	
	// 调用相机拍照
	public boolean doCameraGetPic() {
		try {
			String path = StoragePaths.getCachePath(mContext);
			StatisticsHelper.trackPageJump(mContext, UploadIdentityPhotoFragment.class, MediaStore.class, mContext.getString(R.string.take_photos));
			// The camera writes straight into the shared cache file, and request code 5 brings
			// control back to handlePicture.
			stuPhotoFile = new File(path, IMG_STU_PHOTO_TMP);
			File destPicFile = stuPhotoFile;// 文件 保存拍照的的图片
			// 初始化相机：使用MediaStore.ACTION_IMAGE_CAPTURE这一Action（动作）
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 将拍摄的图片存放到刚刚的文件地址“output字段”
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destPicFile));
			startActivityForResult(intent, 5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// gallery选择图片
	public boolean doGalleryGetPic() {
		try {
			StatisticsHelper.trackPageJump(mContext, UploadIdentityPhotoFragment.class, MediaStore.class, mContext.getString(R.string.from_gallery));
			Intent mIntent = new Intent(Intent.ACTION_PICK, null);
			// 选择Uri图片png，jpg，jpeg
			mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 6 returns the picked image's Uri to handlePicture.
			startActivityForResult(mIntent, 6);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(mContext, R.string.do_gallery_get_pic_fail);
			return false;
		}
		return true;
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 宽高比例为4:3
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// Asks the system crop activity for a 400 by 300 image returned as a Bitmap in the "data"
		// extra, which handlePicture reads under request code 7.
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 7);
	}
	
	@Override
	public void takeFail(TResult result, String msg) {
		
	}

	@Override
	public void takeCancel() {
		
	}
	
	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		// A WAIT result means a permission request is now pending, so the call is parked in
		// invokeParam until the result arrives.
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam
				.getMethod());
		if (PermissionManager.TPermissionType.WAIT.equals(type)) {
			this.invokeParam = invokeParam;
		}
		return type;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// TakePhoto sees every result first; codes 5 to 7 of the intent flow are then handled only
		// when the result is OK.
		getTakePhoto().onActivityResult(requestCode, resultCode, intent);
		if(resultCode == Activity.RESULT_OK) {
			handlePicture(requestCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void handlePicture(final int requestCode, final Intent intent) {
		// The three codes form a chain: camera (5) and gallery (6) both open the crop screen, and
		// crop (7) saves the returned Bitmap.
		if (requestCode == 5 && stuPhotoFile != null) {
			// camera
			Uri uri = Uri.fromFile(stuPhotoFile);
			startPhotoZoom(uri);
		}
		if (requestCode == 6 && intent != null) {
			// gallery
			startPhotoZoom(intent.getData());
		}
		if (requestCode == 7 && intent != null && intent.getExtras() != null && intent.getExtras().getParcelable("data") != null) {
			// 处理返回的data
			Bundle extras = intent.getExtras();
			Bitmap photo = extras.getParcelable("data");
			String path = StoragePaths.getCachePath(mContext);
			stuPhotoBitmap = photo;
			BitmapUtils.saveBitmapToFile(stuPhotoBitmap, path + IMG_STU_PHOTO_TMP);
			initPhotoBmp();
		}
	}
	
	private void initPhotoBmp() {
		String photoPath = StoragePaths.getCachePath(mContext)
				+ IMG_STU_PHOTO_TMP;
		// A missing or undecodable file yields null and leaves the current preview unchanged;
		// otherwise the preview shows the bitmap with corners rounded by 10.
		final Bitmap bmp = BitmapFactory.decodeFile(photoPath);
		if (bmp != null) {
			ivIdentityPic.setImageBitmap(BitmapUtil.roundCorners(bmp, 10));
		}
	}
}
