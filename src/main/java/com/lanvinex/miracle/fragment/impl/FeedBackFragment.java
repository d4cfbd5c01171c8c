/*
 * Feedback screen that collects a message, a contact that must be a phone number or an email, and
 * an optional square picture, then posts them as a "User.feedback" request. A picture is picked
 * through CameraBaseDialog, which drives the TakePhoto helper. That result, or the result of the
 * intent-based camera, gallery and crop chain in onActivityResult, is written to one fixed cache
 * file, shown in iv_pic and flagged by isChangeHead so that setSumbitBtn attaches it. The
 * TakePhoto object is created lazily and must receive the fragment's onCreate, onSaveInstanceState
 * and onActivityResult calls. Its permission checks go through invoke, which keeps a pending
 * request for onRequestPermissionsResult to resume.
 */
package com.lanvinex.miracle.fragment.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.BitmapUtil;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.photo.TakePhotoUtils;
import com.lanvinex.miracle.view.CameraBaseDialog;
import com.lanvinex.miracle.view.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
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

/**
 * Acts as its own click listener, TakePhoto result listener and permission InvokeListener, so all
 * three kinds of callback arrive at this one object.
 */
public class FeedBackFragment extends SubBasicFragment implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    public EditText feedback_content;
    public EditText feedback_call;
    public Button submit_feedback;
    public TextView textLimit;
    public Context context;
    public ImageView iv_pic;
    public Button backBtn;

    /**
     * Created on first use in showCameraDialog and reused on every later tap.
     */
    private CameraBaseDialog dialog;
    /**
     * The leading slash lets the name be appended to the cache path by plain string concatenation,
     * as in handlePicture and initPhotoBmp, as well as passed as a File child.
     */
    private final String IMG_FEEDBACK_PHOTO_TMP = "/img_feedback_photo.jpg";
    /**
     * Output target of doCameraGetPic; handlePicture only starts a crop for request code 5 when
     * this has been set.
     */
    private File headPhotoFile;
    private FileInputStream headfileInputStream;
    /**
     * PNG bytes of the most recently accepted picture, refreshed by takeSuccess and by the crop
     * branch of handlePicture.
     */
    private byte[] headPhotobyte;
    private LoadingDialog loadingDialog;

    /**
     * Instantiation:实例化
     */
    public static FeedBackFragment getInstance(Bundle args) {
        // Arguments are attached before the fragment is added, so they stay available when the
        // system recreates it.
        FeedBackFragment fragment = new FeedBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        contentView = inflater.inflate(R.layout.fragment_feed_back_layout, null);
        // The context is set before initView runs because the title lookup and the LoadingDialog
        // built in afterView both read it.
        context = getActivity();
        initView();
        return contentView;
    }

    private void initView() {
        textLimit = contentView.findViewById(R.id.text_limit);
        feedback_content = contentView.findViewById(R.id.feedback_content);
        feedback_call = contentView.findViewById(R.id.feedback_call);
        submit_feedback = contentView.findViewById(R.id.submit_feedback);
        iv_pic = contentView.findViewById(R.id.iv_job_pic);
        backBtn = contentView.findViewById(R.id.bt_top_bar_back);
        TextView title = contentView.findViewById(R.id.tv_top_bar_title);
        title.setText(context.getResources().getString(R.string.feed_back));
        afterView();
    }

    public void afterView() {
        // The loading dialog must exist before any submit, since setSumbitBtn calls isShowing on
        // it directly.
        loadingDialog = new LoadingDialog(context);
        setPageValue();
        setListener();
    }

    private void setListener() {
        backBtn.setOnClickListener(this);
        submit_feedback.setOnClickListener(this);
        textLimit.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        feedback_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts on every edit, so the counter follows pastes and deletions as well as
                // typing; typing "hello" shows text_limit formatted with 5.
                afterTextChangedOnHelloTextView(s, feedback_content);
            }
        });
    }


    public void setAbout_us_rl() {
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any other registered view falls through to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;

            case R.id.submit_feedback:
                setSumbitBtn();
                break;

            case R.id.iv_job_pic:
                setHeadpicRl();
                break;

            default:
                break;
        }
    }

    /**
     * Validation runs in order: content, then presence of a contact, then its format. The first
     * failure shows its toast and returns before any request or loading dialog. For example,
     * content "hi" with contact "abc" passes the first two checks, fails both the phone and email
     * checks, and shows input_right_contact.
     */
    public void setSumbitBtn() {
        // TreeMap keeps the form fields sorted by key (content, email, image).
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        // The attachment is the file at the fixed temp path. The crop result and takeSuccess both
        // write to that one file, and it is only added once a photo was chosen on this screen.
        String cachePath = StoragePaths.getCachePath(mContext);
        File file = new File(cachePath, IMG_FEEDBACK_PHOTO_TMP);
        // isChangeHead keeps a file left in the cache by an earlier visit from being attached when
        // no picture was chosen this time.
        if (isChangeHead && file.exists()) {
            treeMap.put("image", file);
        }
        // Content is trimmed first, so text made only of whitespace counts as empty.
        if (!feedback_content.getText().toString().trim().isEmpty()) {
            treeMap.put("content", feedback_content.getText().toString().trim());
            if (!TextUtils.isEmpty(feedback_call.getText().toString().trim())) {

                // Either a phone number or an email is accepted, and both are sent under the
                // single "email" key.
                if (PhoneNumberValidator.isPhoneNumber(feedback_call
                        .getText().toString().trim())
                        || PhoneNumberValidator.isEmail(feedback_call.getText()
                        .toString().trim())) {

                    treeMap.put("email", feedback_call.getText().toString()
                            .trim());
                } else {

                    ToastUtil.showToast(context, getString(R.string.input_right_contact));
                    return;
                }

            } else {

                ToastUtil.showToast(context, getString(R.string.input_contact));
                return;
            }
        } else {

            ToastUtil.showToast(context, getString(R.string.input_feedback_content));
            return;
        }

        // Shown only when not already visible, so a repeated submit does not call show twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // The request runs asynchronously; each callback below closes the loading dialog whatever
        // the outcome.
        NetClient.postAsync(context, "User.feedback", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                loadingDialog.dismiss();
                ToastUtil.showToast(context, R.string.feed_back_submit_success);
                // Navigates back only while still attached to an activity, since the response may
                // arrive after the fragment has been detached.
                if (getActivity() != null) {
                    onBackPressed();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Server errors and transport failures are handled alike: close the dialog and
                // show the returned message.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (context != null) {
                    ToastUtil.showToast(context, msg);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (context != null) {
                    ToastUtil.showToast(context, msg);
                }
            }
        });
    }

    private void setPageValue() {
        // Starts the counter at 0 before the text watcher has fired.
        String remind = String.format(this.getResources().getString(R.string.text_limit), 0);
        textLimit.setText(remind);
    }

    public void setHeadpicRl() {
        showCameraDialog();
    }

    void afterTextChangedOnHelloTextView(Editable s, TextView textView) {
        // Counts the characters of the whole field, not just the edited span in s.
        String remind = String.format(this.getResources().getString(R.string.text_limit), textView.getText().length());
        textLimit.setText(remind);
    }

    public void showCameraDialog() {
        if (dialog == null) {
            dialog = new CameraBaseDialog(context, new CameraBaseDialog.OnDialogBtnClick() {
                @Override
                public void onCamera() {
                    String path = StoragePaths.getCachePath(mContext);
                    // A timestamped name gives each capture its own file in a feedback subfolder
                    // of the cache; the folder is created first so the output can be written.
                    File file = new File(path, "/feedback/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    // Compression and capture options are reapplied before each pick, then the
                    // capture is cropped at a 5:5 ratio; the result arrives in takeSuccess.
                    TakePhotoUtils.applyCompressConfig(takePhoto);
                    TakePhotoUtils.applyTakePhotoOptions(takePhoto);
                    takePhoto.onPickFromCaptureWithCrop(imageUri, TakePhotoUtils.buildCropOptions(5, 5));
                    dialog.dismiss();
                }

                @Override
                public void onPhotoAlbum() {
                    String path = StoragePaths.getCachePath(mContext);
                    File file = new File(path, "/feedback/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    TakePhotoUtils.applyCompressConfig(takePhoto);
                    TakePhotoUtils.applyTakePhotoOptions(takePhoto);
                    // Same steps as onCamera, but the picture comes from the gallery.
                    takePhoto.onPickFromGalleryWithCrop(imageUri, TakePhotoUtils.buildCropOptions(5, 5));
                    dialog.dismiss();
                }

                @Override
                public void onDefault() {
                    dialog.dismiss();
                }
            });
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Pending TakePhoto call saved by invoke while a permission prompt is outstanding, then passed
     * back in onRequestPermissionsResult.
     */
    private InvokeParam invokeParam;

    /**
     * Starts the system camera writing into the fixed temp file under request code 5; returns
     * false if starting it throws, such as when no camera app exists.
     */
    public boolean doCameraGetPic() {
        try {
            String cachePath = StoragePaths.getCachePath(mContext);
            headPhotoFile = new File(cachePath, IMG_FEEDBACK_PHOTO_TMP);
            Uri photoUri = Uri.fromFile(headPhotoFile);
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 5);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens an image picker under request code 6; returns false and shows a toast when no app
     * handles ACTION_PICK.
     */
    public boolean doGalleryGetPic() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 6);
        } catch (ActivityNotFoundException activityNotFoundException) {
            ToastUtil.showToast(mContext, R.string.do_gallery_get_pic_fail);
            return false;
        }
        return true;
    }

    /**
     * Set to true only after initPhotoBmp has decoded and shown a picture; setSumbitBtn reads it
     * to decide whether to attach the file.
     */
    private boolean isChangeHead = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first, so its own requests complete through takeSuccess; the
        // branches below serve the intent chain.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        // request codes: 5 camera, 6 gallery, 7 crop
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                handlePicture(5, data);
            } else if (requestCode == 6) {
                handlePicture(6, data);
            } else if (requestCode == 7) {
                handlePicture(7, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Camera (5) and gallery (6) results are sent on to the crop screen, whose result (7) carries
     * the cropped bitmap in the "data" extra. That bitmap is saved over the fixed temp file, so a
     * later submit uploads the cropped picture.
     */
    private void handlePicture(int check, Intent data) {
        if (check == 5 && headPhotoFile != null) {
            startPhotoZoom(Uri.fromFile(headPhotoFile));
        }
        if (check == 6 && data != null) {
            startPhotoZoom(data.getData());
        }

        // If the intent, its extras or the bitmap is missing, the previous picture and flag stay
        // as they were.
        if (check == 7 && data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
            Bitmap bmp = data.getExtras().getParcelable("data");
            BitmapUtils.saveBitmapToFile(bmp, StoragePaths.getCachePath(mContext) + IMG_FEEDBACK_PHOTO_TMP);
            headPhotobyte = BitmapUtil.getInstance().toPngBytes(bmp);
            initPhotoBmp();
        }

    }

    /**
     * Rereads the saved file rather than reusing the bitmap in memory, so the preview and
     * isChangeHead reflect what was actually written.
     */
    private void initPhotoBmp() {
        String cachePath = StoragePaths.getCachePath(mContext);
        Bitmap bitmap = BitmapFactory.decodeFile(cachePath + IMG_FEEDBACK_PHOTO_TMP);
        // Every pick reuses the same file path, so Fresco's cached copy of the old image is
        // evicted.
        FrescoHelper.evictFromCache(Uri.fromFile(new File(cachePath, IMG_FEEDBACK_PHOTO_TMP)));
        // If decoding fails, the preview and isChangeHead are left unchanged.
        if (bitmap != null) {
            iv_pic.setImageBitmap(bitmap);
            isChangeHead = true;
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 5:5 selection scaled to 300x300 and returned inline
        // (return-data) under request code 7.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 7);
    }

    private TakePhoto takePhoto;


    /**
     * Created lazily; the invocation handler wraps TakePhotoImpl so its calls pass through invoke
     * for permission checks before running.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its state before the fragment's own onCreate, and later callbacks
        // reuse the same instance created here.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto store its pending state so a pick survives the activity being recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void takeSuccess(TResult result) {
        String cachePath = StoragePaths.getCachePath(mContext);
        // The compressed result is decoded by BitmapUtils.decodeCenterSquare, saved over the fixed
        // temp file, kept as PNG bytes and then previewed.
        Bitmap bitmap = BitmapUtils.decodeCenterSquare(result.getImage().getCompressPath());
        BitmapUtils.saveBitmapToFile(bitmap, cachePath + IMG_FEEDBACK_PHOTO_TMP);
        headPhotobyte = BitmapUtil.getInstance().toPngBytes(bitmap);
        initPhotoBmp();
    }


    /**
     * Failure and cancellation leave the current picture and flag unchanged.
     */
    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means a system permission prompt is pending, so the call is stored for later; other
        // outcomes go straight back to TakePhoto.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant result is mapped to a permission type and handed over with the stored
        // invokeParam, so a granted request resumes the original pick.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }
}
