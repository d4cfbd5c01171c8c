/*
 * Collects a user's profile details (nickname, real name, agency, department, class, gender) and a
 * student photo, then submits them to the server. Each text change and gender change is written to
 * MiraclePrefs at once, and initData reads the form back from there. Agency and department come
 * from picker activities (request codes 1 and 4) or from a nearby-place dialog, and the department
 * picker needs an agency ID first. A photo arrives either through the TakePhoto callbacks or
 * through the camera, gallery and crop request codes 5, 6 and 7; both paths save a bitmap to one
 * cache file, upload it and show it. A successful submit refetches user info, then opens the
 * recommend screen or closes this one.
 */
package com.lanvinex.miracle.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.CloseEvent;
import com.lanvinex.miracle.event.ResizeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UserInfoState;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.model.db.FiveParameter;
import com.lanvinex.miracle.model.IdNamePair;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.AgencyListCallback;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.ui.main.filter.FiveParameterSingleActivity;
import com.lanvinex.miracle.ui.record.RecordEditFragment;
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

import de.greenrobot.event.EventBus;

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
 * The fragment is its own listener for clicks, the gender radio group, nearby-place results,
 * TakePhoto results and TakePhoto permission checks, so all of these callbacks land on the same
 * fields declared below.
 */
public class AddInfoFragment extends SubBasicFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewInitializer, AgencyListCallback, AgencyListener, TakePhoto.TakeResultListener, InvokeListener {

    private SharedPreferences preferences;

    private EditText etNickName;
    private EditText etRealName;
    private EditText etClass;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;
    private RadioGroup sexRadioGroup;
    private TextView tvAgency;
    private TextView tvDepartment;
    private ImageView btnHeadPic;
    private Button btnIdentity;
    private Button actionBarBackBtn;
    private Button actionBarRightBtn;
    private TextView actionBarTitleTv;
    private SimpleDraweeView ivHeadPhoto;
    private SimpleDraweeView stuImg;
    private LoadingDialog loadingDialog;
    private CameraDialog cameraDialog;
    private ListDialog listDialog;

    /**
     * -1 means no agency chosen, and onClick refuses to open the department picker while it holds
     * -1. initData overwrites this default with the stored value, and both agency pickers replace
     * it.
     */
    private int nAgencyID = -1;
    private String strAgency;
    /**
     * Set to -1 whenever the agency changes, so a department from the old agency is never sent.
     * submitInfo sends it as nMajorID.
     */
    private int nDepartment;
    private String strDepartment;

    /**
     * Cache file name shared by every photo path: takeSuccess and handlePicture write to it,
     * uploadPicTask and submitInfo read it, and doCameraGetPic has the camera write to it.
     */
    public static final String IMG_STU_PHOTO = "img_head_photo.jpg";
    private final int STUDENT_PHOTO_ID = 1;
    /**
     * Set only by doCameraGetPic; handlePicture reads it for request code 5 to start the crop of
     * the captured image.
     */
    private File stuPhotoFile;
    /**
     * The most recent photo produced in this fragment. The old bitmap is recycled before it is
     * replaced. Whether it is null decides if submitInfo attaches the photo file and if
     * resetUserInfoStat shows the local image.
     */
    private Bitmap stuPhotoBitmap;

    private TakePhoto takePhoto;
    /**
     * Holds the pending TakePhoto call when the permission check answers WAIT, so
     * onRequestPermissionsResult can pass it on once the user has answered.
     */
    private InvokeParam invokeParam;

    /**
     * Created once and bound through TakePhotoInvocationHandler, so TakePhoto calls pass through
     * invoke() for a permission check first. onCreate calls this, so the takePhoto field is set
     * before CameraDialogClickListener uses the field directly.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * TakePhoto gets the saved bundle so it can restore its own state, and this call also ensures
     * the takePhoto field exists for the rest of the fragment's life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Lets TakePhoto store its state in the same bundle the fragment saves.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    /**
     * The order matters: the old bitmap is freed, the compressed result is decoded, and it is
     * written to the cache file before uploadPicTask runs, because the upload reads that file.
     * initCard then reads the same file back into the head photo view until the upload replaces it
     * with the server URL.
     */
    @Override
    public void takeSuccess(TResult result) {
        if (stuPhotoBitmap != null) {
            stuPhotoBitmap.recycle();
            stuPhotoBitmap = null;
        }
        stuPhotoBitmap = BitmapUtils.decodeCenterSquare(result.getImage().getCompressPath());
        String imgPath = StoragePaths.getCachePath(mContext);
        BitmapUtils.saveBitmapToFile(stuPhotoBitmap, imgPath + IMG_STU_PHOTO);
        uploadPicTask();
        initCard();
    }

    /**
     * A failed or cancelled pick leaves the current bitmap, cache file and views as they were.
     */
    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    /**
     * TakePhoto asks here before each call. WAIT means a system permission prompt is open, so the
     * call is kept in invokeParam to be resumed later; the type is returned either way so
     * TakePhoto can decide whether to go on.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Converts the grant results to a permission type and hands it, with the stored invokeParam,
     * back to TakePhoto so it can continue the waiting call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    /**
     * Factory that attaches the caller's arguments before the fragment is added.
     */
    public static AddInfoFragment getInstance(Bundle bundle) {
        AddInfoFragment addInfoFragment = new AddInfoFragment();
        addInfoFragment.setArguments(bundle);
        return addInfoFragment;
    }

    /**
     * initViews must run before initData, because initData writes stored values into the views
     * that initViews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.addinfo_fragment, container, false);
        initViews();
        initData();
        return contentView;
    }

    @Override
    public void initViews() {
        // The loading dialog is made once here and shared by all three network calls. onDetach
        // sets it to null, which is why every callback checks it first.
        loadingDialog = new LoadingDialog(mContext);
        etNickName = (EditText) contentView.findViewById(R.id.et_nick_name);
        etRealName = (EditText) contentView.findViewById(R.id.et_real_name);
        tvAgency = (TextView) contentView.findViewById(R.id.iv_location);
        tvDepartment = (TextView) contentView.findViewById(R.id.tv_department);
        etClass = (EditText) contentView.findViewById(R.id.et_class);
        sexRadioGroup = (RadioGroup) contentView.findViewById(R.id.sex_radio);
        maleRadioButton = (RadioButton) contentView.findViewById(R.id.checkbox_male);
        femaleRadioButton = (RadioButton) contentView.findViewById(R.id.checkbox_female);

        stuImg = (SimpleDraweeView) contentView.findViewById(R.id.img_stu_photo);
        ivHeadPhoto = (SimpleDraweeView) contentView.findViewById(R.id.riv_info_head_pic);
        btnHeadPic = (ImageView) contentView.findViewById(R.id.info_head_pic_btn);

        btnIdentity = (Button) contentView.findViewById(R.id.bt_goto_identity);

        // The shared top bar's right button is turned into the submit button. onClick sends it to
        // submitInfo.
        actionBarRightBtn = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        actionBarRightBtn.setVisibility(View.VISIBLE);
        actionBarRightBtn.setText(getResources().getString(R.string.forget_psw_commit));
        actionBarRightBtn.setPadding(0, 0, 0, 0);
        actionBarRightBtn.setTextColor(getResources().getColor(R.color.bg_top_bar));

        actionBarBackBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        actionBarBackBtn.setText("");
        actionBarTitleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);

        setListener();
    }

    /**
     * Runs from onCreateView and again after getUserInfoMethod has saved fresh server data, so it
     * rebinds the whole form from prefs both times. Because setListener has already added the text
     * watchers, each setText here also writes the same trimmed value back to prefs.
     */
    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.add_info_page));
        preferences = mContext.getSharedPreferences(getString(R.string.NewMiracle), Context.MODE_PRIVATE);

        etNickName.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strNickName));
        etRealName.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strRealName));
        tvAgency.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strAgencyName));
        tvDepartment.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strDepartemt));
        etClass.setText(MiraclePrefs.getString(getActivity(), R.string.NewMiracle_strClass));

        // The IDs are reloaded along with the text, so a later department pick or submit uses the
        // stored agency rather than the -1 default.
        nAgencyID = MiraclePrefs.getInt(getActivity(), R.string.NewMiracle_nAgency);
        nDepartment = MiraclePrefs.getInt(getActivity(), R.string.NewMiracle_nDepartment);

        // Both buttons are set explicitly from the stored gender. Changing the check fires
        // onCheckedChanged, which writes the same gender back to prefs.
        maleRadioButton.setChecked(isMale());
        femaleRadioButton.setChecked(!isMale());

        actionBarTitleTv.setText(R.string.info_add);

        FrescoHelper.loadResource(R.drawable.icon_surface_loading, ivHeadPhoto);

        // Runs last so the student photo area reflects the state loaded above.
        resetUserInfoStat();
    }

    /**
     * Shows the review state of the student photo. A PASSED user sees the photo at the stored
     * server URL. Any other state shows the local bitmap with the label hidden if one exists, or a
     * gray placeholder with the label visible.
     */
    private void resetUserInfoStat() {
        TextView tvStuPhotoState = (TextView) contentView.findViewById(R.id.tv_stu_photo_state);
        UserInfoState userInfoStat = MiracleApp.getUserInfoState(getActivity());
        tvStuPhotoState.setText(getResources().getString(userInfoStat == UserInfoState.PASSED ? R.string.user_state_passed : R.string.user_state_passing));
        // Maps each known state to its label. Any state not listed falls back to the passed label.
        int photoState;
        if (userInfoStat == UserInfoState.PASSED) {
            photoState = R.string.user_state_passed;
        } else if (userInfoStat == UserInfoState.PASSING) {
            photoState = R.string.user_state_passing;
        } else if (userInfoStat == UserInfoState.NO_PASSED) {
            photoState = R.string.user_state_no_pass;
        } else if (userInfoStat == UserInfoState.NOT_UPLOAD_STU_PHOTO) {
            photoState = R.string.user_state_no_upload;
        } else {
            photoState = R.string.user_state_passed;
        }
        tvStuPhotoState.setText(photoState);
        // The stored URL is used only in the PASSED branch below.
        String strStuPhotoUrl = MiraclePrefs.getString(mContext, R.string.NewMiracle_strStudentPhoto);
        if (userInfoStat == UserInfoState.PASSED) {
            FrescoHelper.loadUrl(strStuPhotoUrl, stuImg);
        } else {
            if (stuPhotoBitmap != null) {
                tvStuPhotoState.setVisibility(View.GONE);
                stuImg.setImageBitmap(stuPhotoBitmap);
            } else {
                tvStuPhotoState.setVisibility(View.VISIBLE);
                stuImg.setImageResource(R.color.text_color_gray);
            }
        }
    }

    /**
     * 设置事件监听
     */
    @Override
    public void setListener() {
        // Every click target, including the agency text view itself, goes to this fragment's
        // onClick, so onClick's switch must list each ID added here.
        actionBarBackBtn.setOnClickListener(this);
        actionBarRightBtn.setOnClickListener(this);

        btnHeadPic.setOnClickListener(this);
        btnIdentity.setOnClickListener(this);

        contentView.findViewById(R.id.img_agency).setOnClickListener(this);
        contentView.findViewById(R.id.img_department).setOnClickListener(this);
        sexRadioGroup.setOnCheckedChangeListener(this);
        stuImg.setOnClickListener(this);

        contentView.findViewById(R.id.iv_location).setOnClickListener(this);
        // Each watcher saves the trimmed text on every change, so a typed value is already in
        // prefs before submit. Clearing the field stores an empty string.
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = etNickName.getText().toString().trim();
                MiraclePrefs.putString(mContext, R.string.NewMiracle_strNickName, text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = etRealName.getText().toString().trim();
                MiraclePrefs.putString(mContext, R.string.NewMiracle_strRealName, text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etClass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = etClass.getText().toString().trim();
                MiraclePrefs.putString(mContext, R.string.NewMiracle_strClass, text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view ID. The integer request codes used below (1 and 4) are the ones
        // onActivityResult matches.
        switch (v.getId()) {
            // SubActivity receives FragmentID 99 in its extras and reads it to decide what to
            // show.
            case R.id.bt_goto_identity:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 99);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            // All five values are trimmed first, so text made only of spaces counts as empty in
            // submitInfo. Agency and department are checked by their displayed text, not by their
            // IDs.
            case R.id.bt_top_bar_right:
                submitInfo(etNickName.getText().toString().trim(), etRealName.getText().toString().trim(), tvAgency
                        .getText().toString().trim(), tvDepartment.getText().toString().trim(), etClass.getText()
                        .toString().trim());
                break;
            // The chosen Agency comes back in onActivityResult under request code 1 with the extra
            // "AGENCY".
            case R.id.img_agency:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), AgencyRadioActivity.class);
                startActivityForResult(intent1, 1);
                break;
            case R.id.img_department:
                // A department list depends on the agency, so with no agency (-1) the user gets a
                // hint instead and no picker opens.
                if (nAgencyID == -1) {
                    ToastUtil.show(getActivity(), getString(R.string.resume_school_hint));
                    break;
                }
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), FiveParameterSingleActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("agencyid", nAgencyID);
                intent2.putExtras(bundle2);
                // The picker gets the current agency ID and answers under request code 4 with a
                // FiveParameter in "mapItem".
                startActivityForResult(intent2, 4);
                break;
            case R.id.img_stu_photo:
                // A photo that is under review or already passed gets the list dialog, which asks
                // before re-uploading; otherwise the camera dialog opens directly.
                UserInfoState userInfoStat = MiracleApp.getUserInfoState(getActivity());
                if (userInfoStat == UserInfoState.PASSING || userInfoStat == UserInfoState.PASSED) {
                    showListDialog();
                } else {
                    showCameraDialog();
                }
                break;
            case R.id.info_head_pic_btn:
                showCameraDialog();
                break;
            case R.id.iv_location:
                // A new search controller is made per tap; its results come back through success()
                // below.
                PoiSearchController poiSearchController = new PoiSearchController(mContext, this);
                poiSearchController.start();
                break;
            default:
                break;
        }
    }

    /**
     * Called with nearby agencies. A null list is ignored. Picking one sets the agency ID from
     * getTempId, the same ID the agency picker uses, and resets the department.
     */
    @Override
    public void success(String mapCity, List<Agency> result) {
        if (result == null) {
            return;
        }
        NearByAgencySelectDialog nearByAgencySelectDialog = new NearByAgencySelectDialog(mContext, new NearByAgencySelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(Agency agency) {
                nAgencyID = agency.getTempId();
                tvAgency.setText(agency.getName());
                // A nearby pick changes the agency, so the department goes back to -1, its text is
                // cleared and the "can select" prompt shows as a hint.
                nDepartment = -1;
                tvDepartment.setText("");
                tvDepartment.setHint(getString(R.string.register_can_select));
            }
        });
        nearByAgencySelectDialog.showByList(result);
    }

    /**
     * Reads the group's current checked ID rather than checkedId and stores 1 for the male button
     * and 2 for anything else. For example, tapping female stores 2 right away, before any submit.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int gender = sexRadioGroup.getCheckedRadioButtonId() == R.id.checkbox_male ? 1 : 2;
        MiraclePrefs.putInt(mContext, R.string.NewMiracle_nGender, gender);
    }

    /**
     * Only a stored gender of exactly 1 counts as male; 2 or any other value checks the female
     * button in initData.
     */
    private boolean isMale() {
        int nGender = MiraclePrefs.getGender(getActivity());
        return nGender == 1;
    }

    /**
     * Decodes the cached photo file into the head photo view. If the file is missing or cannot be
     * decoded, the view keeps what it showed.
     */
    private void initCard() {
        String filePath = StoragePaths.getCachePath(mContext) + IMG_STU_PHOTO;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            ivHeadPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Checks nickname, agency and department in that order; the first empty one shows a toast,
     * shakes its view and stops, so only one error is shown per tap. Real name and class may be
     * empty: real name is still sent, class is left out when empty.
     */
    private void submitInfo(String nickName, String realName, String strAgencyName, String strDepartment, String mclass) {
        if (nickName == null || "".equals(nickName)) {
            ToastUtil.show(mContext, R.string.info_error_nick_name_null);
            ViewShakeUtil.shake(etNickName);
        } else if (strAgencyName == null || "".equals(strAgencyName)) {
            ToastUtil.show(mContext, R.string.info_error_agency_null);
            ViewShakeUtil.shake(contentView.findViewById(R.id.img_agency));
        } else if (strDepartment == null || "".equals(strDepartment)) {
            ToastUtil.show(mContext, R.string.info_error_department_null);
            ViewShakeUtil.shake(contentView.findViewById(R.id.img_department));
        } else {
            // Gender comes from the radio group at submit time, as the string "1" or "2".
            String nGender = sexRadioGroup.getCheckedRadioButtonId() == R.id.checkbox_male ? "1" : "2";
            loadingDialog.show();
            // Values are Serializable so a File can go in the same map as the strings.
            TreeMap<String, Serializable> treeMap = new TreeMap<>();
            treeMap.put("strNickName", nickName);
            treeMap.put("strRealName", realName);
            treeMap.put("strAgencyName", strAgencyName);
            treeMap.put("strDepartemt", strDepartment);
            if (!TextUtils.isEmpty(mclass)) {
                treeMap.put("strClass", mclass);
            }
            treeMap.put("nGender", nGender);
            // IDs go as strings and are "-1" when nothing is selected.
            treeMap.put("nAgencyID", String.valueOf(nAgencyID));
            treeMap.put("nMajorID", String.valueOf(nDepartment));
            // The photo file is attached only when a bitmap was made in this fragment instance and
            // the cache file exists; a leftover cache file alone is not sent.
            if (stuPhotoBitmap != null) {
                String filePath = StoragePaths.getCachePath(mContext) + IMG_STU_PHOTO;
                File file = new File(filePath);
                if (null != file && file.exists()) {
                    treeMap.put("file", file);
                }
            }

            // On success the update flag is set to 1 and getUserInfoMethod refetches the profile,
            // which decides where the user goes next. Failure shows the server message; an error
            // shows a generic upload failure.
            NetClient.postAsync(getActivity(), "User.eituserinfo", treeMap, new HttpCallbackAdapter() {
                @Override
                public void onSuccess(Result<Object> result) {
                    if (null != loadingDialog) {
                        loadingDialog.setTextViewVisible(View.GONE);
                        loadingDialog.dismiss();
                    }

                    ToastUtil.show(mContext, R.string.info_add_succ);
                    MiraclePrefs.putInt(mContext, R.string.Info_nUpdata, 1);
                    getUserInfoMethod();
                }

                @Override
                public void onFailure(String mesg) {
                    if (null != loadingDialog) {
                        loadingDialog.setTextViewVisible(View.GONE);
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(mContext, mesg);
                }

                @Override
                public void onError(int languageId, String mesg) {
                    if (null != loadingDialog) {
                        loadingDialog.setTextViewVisible(View.GONE);
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showError(mContext, mContext.getString(R.string.upload_fail));
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (loadingDialog == null) {
                        return;
                    }
                    final int percent = (int) (bytesWritten * 100 / totalSize);
                    loadingDialog.setTextViewVisible(View.VISIBLE);
                    if (percent < 100) {
                        loadingDialog.setText(percent + "%");
                    } else {
                        loadingDialog.setText(mContext.getString(R.string.release_now));
                    }
                    super.onProgress(bytesWritten, totalSize);
                }
            });
        }
    }

    /**
     * The loading dialog is shown before the file check. If the cache file is missing, the method
     * only logs and dismisses the dialog, and no request is made.
     */
    private void uploadPicTask() {
        loadingDialog.show();
        String filePath = StoragePaths.getCachePath(mContext) + IMG_STU_PHOTO;
        File file = new File(filePath);
        if (null != file && file.exists()) {
            TreeMap<String, Serializable> treeMap = new TreeMap<>();
            treeMap.put("file", file);
            NetClient.postAsync(getActivity(), "User.upload_photo", treeMap, new HttpCallbackAdapter() {
                @Override
                public void onSuccess(Result<Object> result) {
                    if (null != loadingDialog) {
                        loadingDialog.setTextViewVisible(View.GONE);
                        loadingDialog.dismiss();
                    }
                    // The server's photo URL is stored and loaded into the head photo view. This
                    // happens after initCard has already put the local file there, so the server
                    // copy replaces the local preview.
                    MiraclePrefs.putString(mContext, R.string.NewMiracle_strPhoto, result.getStrPhotoUrl());
                    FrescoHelper.loadUrl(result.getStrPhotoUrl(), ivHeadPhoto);
                    MiraclePrefs.putInt(mContext, R.string.Info_nUpdata, 1);
                    ToastUtil.show(mContext, R.string.upload_surface_suc);
                }

                @Override
                public void onFailure(String mesg) {
                    if (null != loadingDialog) {
                        loadingDialog.setTextViewVisible(View.GONE);
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(mContext, mesg);
                }

                @Override
                public void onError(int languageId, String mesg) {
                    if (null != loadingDialog) {
                        loadingDialog.setTextViewVisible(View.GONE);
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showError(mContext, mContext.getString(R.string.upload_fail));
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (loadingDialog == null) {
                        return;
                    }
                    // Same progress rule as in submitInfo: the percentage is computed from bytes
                    // written over total size, and the release text replaces it at 100.
                    final int percent = (int) (bytesWritten * 100 / totalSize);
                    loadingDialog.setTextViewVisible(View.VISIBLE);
                    if (percent < 100) {
                        loadingDialog.setText(percent + "%");
                    } else {
                        loadingDialog.setText(mContext.getString(R.string.release_now));
                    }
                    super.onProgress(bytesWritten, totalSize);
                }
            });
        } else {
            Log.i("Record", "file:file is not exist");
            if (null != loadingDialog) {
                loadingDialog.setTextViewVisible(View.GONE);
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * TakePhoto sees every result first so it can finish its own capture and crop flow. After
     * that, only RESULT_OK is handled here: codes 1 and 4 are the pickers, and every other code
     * goes to handlePicture, which acts only on 5, 6 and 7.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                Agency agency = (Agency) data.getSerializableExtra("AGENCY");
                int nID = agency.getTempId();
                // Picking the same agency again keeps the current department; a different ID
                // replaces the agency and resets the department to -1 with empty text.
                if (nID != nAgencyID) {
                    nAgencyID = nID;
                    strAgency = agency.getName();
                    tvAgency.setText(strAgency);
                    nDepartment = -1;
                    strDepartment = "";
                    tvDepartment.setText("");
                }
            } else if (requestCode == 4 && data != null) {
                FiveParameter fiveParameter = (FiveParameter) data.getSerializableExtra("mapItem");
                // An ID of 0 is treated as no selection, so the current department stays.
                if (fiveParameter != null && fiveParameter.getId() != 0) {
                    nDepartment = fiveParameter.getId();
                    strDepartment = fiveParameter.getName();
                    tvDepartment.setText(strDepartment);
                }
            } else {
                handlePicture(requestCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Frees the photo bitmap and drops view and dialog references. Network callbacks that arrive
     * later find loadingDialog null and skip it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (stuPhotoBitmap != null) {
            stuPhotoBitmap.recycle();
            stuPhotoBitmap = null;
        }
        stuPhotoFile = null;

        etNickName = null;
        etRealName = null;
        etClass = null;
        sexRadioGroup = null;
        maleRadioButton = null;
        femaleRadioButton = null;
        tvAgency = null;
        tvDepartment = null;
        actionBarRightBtn = null;
        actionBarTitleTv = null;
        actionBarBackBtn = null;
        loadingDialog = null;

        cameraDialog = null;
        listDialog = null;
        stuImg = null;

        strAgency = null;
        strDepartment = null;
        preferences = null;
    }

    /**
     * Called only after a successful submit. It sends no parameters; on success it saves the
     * returned data, rebinds the form through initData and then chooses the next screen. The
     * mContext check stops the work when the fragment no longer has a context.
     */
    private void getUserInfoMethod() {
        NetClient.postAsync(mContext, "User.getinfo", null, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> result) {
                if (null != loadingDialog) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }
                if (mContext == null) {
                    return;
                }
                MiraclePrefs.saveUserData(mContext, result.getData());

                initData();

                // A user not yet marked as recommended goes to RecommendActivity. Otherwise
                // CloseEvent and ResizeEvent are posted to subscribers and this screen is closed
                // with onBackPressed.
                if (!MiracleApp.isRecommended(mContext)) {
                    navigationToRecommend();
                } else {
                    EventBus.getDefault().post(new CloseEvent());
                    EventBus.getDefault().post(new ResizeEvent());
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(String mesg) {
                if (null != loadingDialog) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }

                ToastUtil.show(mContext, mesg);
            }

            @Override
            public void onError(int languageId, String mesg) {
                if (null != loadingDialog) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }

                ToastUtil.showError(mContext, mContext.getString(R.string.upload_fail));
            }
        });
    }

    /**
     * Finishes the host activity after starting RecommendActivity, so going back does not return
     * to this form.
     */
    private void navigationToRecommend() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RecommendActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The first item reopens the camera dialog to pick a new photo; any other item just closes the
     * list.
     */
    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listDialog.cancel();
            if (position == 0) {
                showCameraDialog();
            }
        }
    }

    /**
     * The dialog is built once and reused, so its title is fixed by the review state at first
     * show. Each item's id holds a resolved color value, not a resource ID. The loop indexes
     * color2 with the same i as the strings, pairing the first with red and the second with gray.
     */
    private void showListDialog() {
        if (listDialog == null) {
            List<IdNamePair> itemlist = new ArrayList<>();
            List<String> list2 = Arrays.asList(getActivity().getResources().getStringArray(R.array.dialog_camera_item_2));
            int[] color2 = new int[]{R.color.red, R.color.text_top_gray};
            for (int i = 0; i < list2.size(); i++) {
                IdNamePair item = new IdNamePair();
                item.setName(list2.get(i));
                item.setId(getResources().getColor(color2[i]));
                itemlist.add(item);
            }
            listDialog = new ListDialog(getActivity(), itemlist);
            listDialog.setTitle(getResources().getString(MiracleApp.getUserInfoState(getActivity()) == UserInfoState.PASSED ? R.string.is_uploaded : R.string.is_re_upload));
            listDialog.setOnItemClickListener(new ListItemClickListener());
        }
        if (!listDialog.isShowing()) {
            listDialog.show();
        }
    }

    /**
     * Built once and reused; the isShowing check keeps a second tap from showing it twice.
     */
    private void showCameraDialog() {
        if (cameraDialog == null) {
            cameraDialog = new CameraDialog(getActivity());
            cameraDialog.setOnCameraDialogClick(new CameraDialogClickListener());
        }
        if (!cameraDialog.isShowing()) {
            cameraDialog.show();
        }
    }

    /**
     * Clears every stored preference but keeps the phone and password by reading them first and
     * writing them back after clearAll.
     */
    private void handlerPreference() {
        // 清空记录数据
        String strPhone = MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhone);
        String strPswd = MiraclePrefs.getString(mContext, R.string.NewMiracle_strPswd);

        MiraclePrefs.clearAll(mContext);

        MiraclePrefs.putString(mContext, R.string.NewMiracle_strPhone, strPhone);
        MiraclePrefs.putString(mContext, R.string.NewMiracle_strPswd, strPswd);
    }

    /**
     * Each pick gets its own timestamped file under temp in the cache path, and the folder is
     * created if missing. The compress and pick options are applied before the call, and both
     * sources crop at 3:4. The result comes back through takeSuccess.
     */
    private class CameraDialogClickListener implements CameraDialog.OnCameraDialogClick {
        @Override
        public void onClick(CameraDialog.CameraItem item) {
            String path = StoragePaths.getCachePath(mContext);
            File file = new File(path, "/temp/" + System.currentTimeMillis() + ".jpg");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            Uri imageUri = Uri.fromFile(file);

            TakePhotoUtils.applyCompressConfig(takePhoto);
            TakePhotoUtils.applyTakePhotoOptions(takePhoto);
            switch (item) {
                case Photo:
                    /**从相册选择图片*/
                    takePhoto.onPickFromGalleryWithCrop(imageUri, TakePhotoUtils.buildCropOptions(3, 4));
                    break;
                case Camera:
                    /**打开摄像头拍照*/
                    takePhoto.onPickFromCaptureWithCrop(imageUri, TakePhotoUtils.buildCropOptions(3, 4));
                    break;
            }
            cameraDialog.cancel();
        }
    }

    /**
     * Has the camera write the capture straight into the cache photo file and answers under
     * request code 5. Any exception, for example when no camera app can handle the intent, returns
     * false.
     */
    @Override
    public boolean doCameraGetPic() {
        try {
            String cachePath = StoragePaths.getCachePath(mContext);
            StatisticsHelper.trackPageJump(mContext, RecordEditFragment.class, MediaStore.class, mContext.getString(R.string.take_photos));
            stuPhotoFile = new File(cachePath, IMG_STU_PHOTO);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(stuPhotoFile));
            startActivityForResult(intent, 5);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the image picker under request code 6. Only a missing picker activity is caught; it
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
            ToastUtil.show(mContext, R.string.do_gallery_get_pic_fail);
            return false;
        }
        return true;
    }

    /**
     * Asks the system crop activity for a 4:3 crop scaled to 400x300, returned as a bitmap in the
     * result extras under "data" (request code 7). This ratio differs from the 3:4 used by the
     * TakePhoto path.
     */
    @Override
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 7);
    }

    /**
     * Chains the legacy flow: a camera capture (5) or gallery pick (6) starts a crop, and the crop
     * result (7) is handled like takeSuccess by freeing the old bitmap, saving the new one to the
     * cache file, uploading it and showing it. A null crop result leaves everything unchanged.
     */
    private void handlePicture(int requestCode, Intent data) {// 处理图像
        if (requestCode == 5) {
            // 拍照的情况
            if (stuPhotoFile != null) {
                startPhotoZoom(Uri.fromFile(stuPhotoFile));
            }
        }
        if (requestCode == 6) { // 从相册选择
            if (data != null) {
                startPhotoZoom(data.getData());
            }
        }
        if (requestCode == 7) { // 剪切图片返回
            Bundle extras = data != null ? data.getExtras() : null;
            Bitmap cropped = extras != null ? (Bitmap) extras.getParcelable("data") : null;
            if (cropped != null) {
                if (stuPhotoBitmap != null) {
                    stuPhotoBitmap.recycle();
                    stuPhotoBitmap = null;
                }
                stuPhotoBitmap = cropped;
                String imgPath = StoragePaths.getCachePath(mContext);
                BitmapUtils.saveBitmapToFile(stuPhotoBitmap, imgPath + IMG_STU_PHOTO);
                uploadPicTask();
                initCard();
            }
        }
    }
}
