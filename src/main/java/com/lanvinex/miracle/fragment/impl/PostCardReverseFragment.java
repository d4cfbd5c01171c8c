/*
 * Drives a two-sided postcard editor: the front shows a chosen template with a zoomable photo, and
 * the back collects the recipient's name, province, school, address, phone and message. State is
 * shared through mBundle: the front render is saved to a cache JPEG whose path goes under
 * "post_img", and saveSendPostInfo copies the back-side text and ids in before initPassData reads
 * them back for checks and preview. Camera and gallery photos both land in the same temp file.
 * Province, school and message choices return through onActivityResult by request code. Back
 * navigation asks for confirmation once anything has been entered.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.PostCardSendWordActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Contact;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.ui.main.filter.AreaRadioActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.AbsTemplateView;
import com.lanvinex.miracle.view.CameraDialog;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.TemplateOne;
import com.lanvinex.miracle.view.TemplateThree;
import com.lanvinex.miracle.view.TemplateTwo;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Post card add reverse side Class
 * 
 */
public class PostCardReverseFragment extends AbstractFragment {

    /**
     * Width given to the template; it starts as the stored screen width, and the height is
     * measured once the layout is ready.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    // temple id, start from 1, but not 0.
    private int nTemplateID = 0;
    private MiracleApp app;

    // template's one area
    private AbsTemplateView templateView;

    private LinearLayout llTemplateContent;

    // header view
    private Button btBack;
    private TextView btPre;
    private TextView tvTitle;

    private TextView tvFrontReverse;

    private View ivAdd;

    private LinearLayout llFrontPostCard;

    private LinearLayout llBackPostCard;
    private EditText etName;
    private TextView tvProvince;
    private TextView tvSchool;
    private EditText etAddress;
    private EditText etPhone;
    private TextView tvReverse;
    private EditText etWordContent;

    private TextView tvEditWord;

    private PhotoViewAttacher attacher;

    /**
     * One cache file, reused for the camera output, the compressed gallery copy and the saved
     * front render, so each write replaces the last.
     */
    private File tmpFile;// temp file

    private String strName;
    private String strContent;
    private String strToMobile;
    private String strAddress;
    private String strImg;

    private CameraDialog cameraDialog;

    /**
     * Set when the user flips to the back and cleared by previewPost, so each preview needs a
     * fresh flip first.
     */
    private boolean isReverse = false;

    /**
     * Zero means no province or school has been chosen; checkInfo, checkInfoPassOne and
     * selectAgency all rely on this.
     */
    private int nProvinceID = 0;
    private int nSchoolID = 0;
    private View contentView;

    private SimpleDraweeView ivTemplate = null;

    private File fiImg;

    /**
     * Inflates the layout, finds the front-side and back-side views, and defers building the
     * template until the content area has been measured.
     */
    @Override
    public View init(LayoutInflater layoutInflater, ViewGroup contentContainer, Bundle savedInstanceState) {
        contentView = layoutInflater.inflate(R.layout.post_card_edit_template_fragment_reserver, contentContainer, false);

        app = (MiracleApp) getActivity().getApplication();
        screenWidth = app.getStoredScreenWidth();
        screenHeight = app.getStoredScreenHeight();
        contentWidth = screenWidth;

        tmpFile = new File(StoragePaths.getCachePath(mContext), "template_file.jpg");

        llFrontPostCard = (LinearLayout) contentView.findViewById(R.id.ll_post_card_front);
        llTemplateContent = (LinearLayout) contentView.findViewById(R.id.ll_pc_edit_template_content);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        btPre = (TextView) contentView.findViewById(R.id.tv_top_bar_right);
        btPre.setText(getString(R.string.corp_title_preview));
        tvFrontReverse = (TextView) contentView.findViewById(R.id.tv_post_card_front_reverse);

        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);

        ivAdd = contentView.findViewById(R.id.iv_pc_edit_template_add);

        initBackView();

        tvTitle.setText(getResources().getString(R.string.post_card_title_template_edit));
        setPageFunction(mContext.getResources().getString(R.string.post_card_edit_temp));

        tvFrontReverse.setVisibility(View.VISIBLE);

        // The template size depends on the container's measured height, which is only known at the
        // first pre-draw. The listener removes itself so the template is added once, and returning
        // false cancels that one draw pass so the resized template is drawn in the next pass.
        llTemplateContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                contentHeight = llTemplateContent.getMeasuredHeight();
                initTemplateContent();
                llTemplateContent.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        return contentView;
    }

    private void initBackView() {
        llBackPostCard = (LinearLayout) contentView.findViewById(R.id.ll_post_card_back);
        etName = (EditText) contentView.findViewById(R.id.et_name);
        tvProvince = (TextView) contentView.findViewById(R.id.tv_province);
        tvSchool = (TextView) contentView.findViewById(R.id.tv_school);
        etAddress = (EditText) contentView.findViewById(R.id.et_address);
        etPhone = (EditText) contentView.findViewById(R.id.et_contact);
        tvReverse = (TextView) contentView.findViewById(R.id.tv_template_reverse);
        tvEditWord = (TextView) contentView.findViewById(R.id.tv_edit_send_word);
        etWordContent = (EditText) contentView.findViewById(R.id.et_word_content);
    }

    /**
     * Adds the template view and fits it to the container at a fixed 0.625 width-to-height ratio,
     * shrinking both sides when the height would overflow. For example, with width 1080 and height
     * 1500, h = 1080 / 0.625 = 1728 > 1500, so h becomes 1500 and w becomes 937; the params are
     * then set to 1500 x 937.
     */
    private void initTemplateContent() {
        templateView = initTemplateView();

        llTemplateContent.addView(templateView);

        int w = contentWidth;
        // 0.625 is Image width/height
        int h = (int) (w / 0.625f);

        if (h > contentHeight) {
            h = contentHeight;
            w = (int) (h * 0.625f);
        }

        // the template view is rotated by 90 degrees, so width and height are swapped
        ViewGroup.LayoutParams params = templateView.getLayoutParams();
        params.width = h;
        params.height = w;
        templateView.setLayoutParams(params);
    }

    /**
     * Builds the template for the "template_key" in the bundle (1, 2 or 3), shows its background
     * through Fresco, and attaches PhotoViewAttacher so the photo can be zoomed and panned, never
     * below scale 1.
     */
    private AbsTemplateView initTemplateView() {

        AbsTemplateView ret = null;

        int key = mBundle.getInt("template_key");

        switch (key) {
            case 1:
                ret = new TemplateOne(getActivity().getApplication());
                ivTemplate = (SimpleDraweeView) ret.findViewById(R.id.iv_pc_template_one_bg);
                FrescoHelper.displayResource(R.drawable.template_bg_two, ivTemplate);
                break;
            case 2:
                ret = new TemplateTwo(getActivity().getApplication());
                ivTemplate = (SimpleDraweeView) ret.findViewById(R.id.iv_pc_template_two_bg);
                FrescoHelper.displayResource(R.drawable.template_bg_three, ivTemplate);
                break;
            case 3:
                ret = new TemplateThree(getActivity().getApplication());
                ivTemplate = (SimpleDraweeView) ret.findViewById(R.id.iv_pc_template_three_bg);
                FrescoHelper.displayResource(R.drawable.template_bg_one, ivTemplate);
                break;
        }

        attacher = new PhotoViewAttacher(ivTemplate);
        // Lets the parent take over the touch once the image is dragged to its edge.
        attacher.setAllowParentInterceptOnEdge(true);
        attacher.setMinimumScale(1f);

        // Template 2 is turned the other way from templates 1 and 3; dealBitmap uses the same key
        // to rotate photos to match.
        if (key == 2) {
            ret.setRotation(-90);
        } else {
            ret.setRotation(90);
        }
        return ret;
    }

    @Override
    public void setOnListener() {

        btBack.setOnClickListener(this);
        btPre.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvFrontReverse.setOnClickListener(this);
        tvReverse.setOnClickListener(this);
        tvEditWord.setOnClickListener(this);
        contentView.findViewById(R.id.rl_province).setOnClickListener(this);
        contentView.findViewById(R.id.rl_school).setOnClickListener(this);
    }

    /**
     * Routes each click; the top-right button is the preview action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back: {
                onBackPressed();
            }
                break;
            case R.id.tv_top_bar_right: {
                // The front is rendered to the temp file first, so the preview uses the latest
                // photo and layout.
                savePostCard();
                previewPost();
                // init locale according language setting
                initTypeface();
            }
                break;
            case R.id.iv_pc_edit_template_add: {
                showCameraDialog();
            }
                break;

            case R.id.tv_post_card_front_reverse: {
                // Flipping to the back saves the current front render, then arms isReverse so the
                // next preview is allowed.
                savePostCard();
                reversePostCard();
                isReverse = true;
                // init locale according language setting
                initTypeface();
            }
                break;
            case R.id.tv_template_reverse: {
                reverseFrontPost();
                // init locale according language setting
                initTypeface();
            }
                break;
            case R.id.rl_province: {
                startAreaFilter();
            }
                break;
            case R.id.rl_school: {
                selectAgency();
            }
                break;
            case R.id.tv_edit_send_word: {
                navigationToSendWord();
            }
                break;
            default:
                break;
        }
    }

    /**
     * Renders the template to a bitmap, writes it to tmpFile, and records that path under
     * "post_img". The bitmap is recycled right after writing because only the file is kept.
     */
    private void savePostCard() {
        mBundle.putString("post_img", tmpFile.getAbsolutePath());
        Bitmap temp = templateView.saveBitmap();
        BitmapUtils.saveBitmap(temp, tmpFile.getAbsolutePath());
        if (temp != null) {
            temp.recycle();
        }
    }

    /**
     * Preview reads the stored data, clears the flip flag even when validation fails, and adds the
     * preview fragment only when every check passes. Without a flip since the last preview, it
     * only shows a toast.
     */
    private void previewPost() {

        if (isReverse) {
            initPassData();
            isReverse = false;
            if (checkInfo()) {
                addFragment(PostCardPreviewFragment.getInstance(mBundle), R.id.fm_post_card_content);
            }
        } else {
            ToastUtil.showText(getActivity(), getString(R.string.not_message_is_sent));
        }

    }

    /**
     * Loads every postcard field from mBundle into the local fields. It also compresses the saved
     * image in place, so the file path stays the same.
     */
    private void initPassData() {
        nProvinceID = mBundle.getInt("post_province");
        nSchoolID = mBundle.getInt("post_school");
        strName = mBundle.getString("post_name");
        strContent = mBundle.getString("post_content");
        strToMobile = mBundle.getString("post_contact");
        strAddress = mBundle.getString("post_address");
        strImg = mBundle.getString("post_img");
        nTemplateID = mBundle.getInt("template_key");

        BitmapUtils.compressImage(strImg, strImg);

        fiImg = new File(strImg);
    }

    /**
     * Checks in a fixed order, stopping at the first failure with its own toast: message, name,
     * province, address, phone present, then phone format. The school is not checked.
     */
    private boolean checkInfo() {
        if (TextUtils.isEmpty(strContent)) {
            ToastUtil.showTextRes(mContext, R.string.err_post_card_input_content);
            return false;
        }

        if (TextUtils.isEmpty(strName)) {
            ToastUtil.showTextRes(mContext, R.string.error_post_card_recipients_name_null);
            return false;
        }

        if (nProvinceID == 0) {
            ToastUtil.showTextRes(mContext, R.string.error_post_card_recipients_province_null);
            return false;
        }

        if (TextUtils.isEmpty(strAddress)) {
            ToastUtil.showTextRes(mContext, R.string.error_post_card_recipients_address_detail_null);
            return false;
        }
        if (TextUtils.isEmpty(strToMobile)) {
            ToastUtil.showTextRes(mContext, R.string.error_post_card_recipients_contast_null);
            return false;
        }

        if (!PhoneNumberValidator.isValid(strToMobile)) {
            ToastUtil.showTextRes(mContext, R.string.error_phonenum_format_not_right);
            return false;
        }

        return true;
    }

    /**
     * The dialog is created once and reused; it is shown only when it is not already open.
     */
    private void showCameraDialog() {
        if (cameraDialog == null) {
            cameraDialog = new CameraDialog(getActivity());
            cameraDialog.setOnCameraDialogClick(new CameraItemListener());
        }
        if (!cameraDialog.isShowing()) {
            cameraDialog.show();
        }
    }

    /**
     * Asks a camera app to write its picture straight into tmpFile under request code 5. Any
     * exception while starting the camera makes this return false.
     */
    public boolean doCameraGetPic() {
        boolean canUseCamera = true;
        try {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            startActivityForResult(intent, 5);
            return canUseCamera;
        } catch (Exception e1) {
            canUseCamera = false;
            e1.printStackTrace();
        }
        return canUseCamera;
    }

    /**
     * Opens an image picker under request code 6. Only ActivityNotFoundException is caught, and it
     * shows a toast and returns false.
     */
    public boolean doGalleryGetPic() {
        boolean hasGalleryApp = true;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 6);
        } catch (ActivityNotFoundException e) {
            hasGalleryApp = false;
            ToastUtil.showTextRes(mContext, R.string.do_gallery_get_pic_fail);
        }
        return hasGalleryApp;
    }

    /**
     * The back side is shown in landscape; reverseFrontPost returns to portrait.
     */
    private void reversePostCard() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        llFrontPostCard.setVisibility(View.GONE);

        llBackPostCard.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the back-side editors from the bundle before the base class runs, so earlier entries
     * reappear when the fragment is rebuilt.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        String name = mBundle.getString("post_name");
        String content = mBundle.getString("post_content");
        String contact = mBundle.getString("post_contact");
        String address = mBundle.getString("post_address");
        strImg = mBundle.getString("post_img");

        etName.setText(name);
        etAddress.setText(address);
        etPhone.setText(contact);
        etWordContent.setText(content);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks and selections leave all state unchanged.
        // Request codes used here are: 5 camera, 6 gallery, 1 school, 18 province, 19 contact, 21
        // send word.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri newUri = null;
        Area area = null;
        if (requestCode == 6 && data != null && data.getData() != null) {

            Uri uri = data.getData();

            String path;

            // A content URI is resolved to a file path through the media DATA column. Any failure
            // leaves the path null before compressing.
            if (uri.getScheme().equals("content")) {
                ContentResolver resolver = mContext.getContentResolver();
                try {

                    String[] proj = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);

                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    cursor.moveToFirst();

                    path = cursor.getString(index);

                } catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                }

            } else {
                path = data.getData().getPath();
            }

            // The picked image is compressed into tmpFile rather than used in place, so both
            // sources end up at the same file.
            BitmapUtils.compressImage(path, tmpFile.getAbsolutePath());
            newUri = Uri.fromFile(tmpFile);
            String uriString = newUri.toString();

            Uri photoUri = Uri.parse("file://" + tmpFile.getAbsolutePath());
            // The image is always shown from the same file path, so the cached copy is evicted
            // first; otherwise Fresco would show the previous picture.
            FrescoHelper.evictFromCache(photoUri);
            FrescoHelper.displayFile(tmpFile.getAbsolutePath(), ivTemplate);
        } else if (requestCode == 5) {
            String path = tmpFile.getAbsolutePath();
            // The camera already wrote into tmpFile, so it is compressed in place.
            BitmapUtils.compressImage(path, path);
            newUri = Uri.fromFile(tmpFile);
            String uriString = newUri.toString();

            Uri photoUri = Uri.parse("file://" + tmpFile.getAbsolutePath());
            FrescoHelper.evictFromCache(photoUri);
            FrescoHelper.displayFile(tmpFile.getAbsolutePath(), ivTemplate);
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                Agency school = (Agency) data.getSerializableExtra("AGENCY");

                // The school label is updated only when the returned id differs from the current
                // one.
                int schoolID = school.getTempId();

                if (schoolID != nSchoolID) {
                    nSchoolID = schoolID;
                    tvSchool.setText(school.getName());
                    tvSchool.setTextColor(mContext.getResources().getColor(R.color.text_recipients_black));
                }
            }
        }

        if (requestCode == 18 && data != null && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("AREA_PROVINCE")) {
                area = (Area) data.getSerializableExtra("AREA_PROVINCE");
            }
            if (area != null) {
                // A different province clears the chosen school, because schools are picked within
                // a province.
                if (area.getId() != nProvinceID) {
                    nSchoolID = 0;
                    tvSchool.setText("");
                }
                nProvinceID = area.getId();
                tvProvince.setText(area.getName());
                tvProvince.setTextColor(mContext.getResources().getColor(R.color.text_recipients_black));
            }
        }

        // Request 19 copies only the mobile number from the returned Contact into the phone field.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("select_contact")) {
            Serializable contactsInfo = data.getSerializableExtra("select_contact");

            if (contactsInfo instanceof Contact) {
                Contact cp = (Contact) contactsInfo;
                etPhone.setText(cp.getStrMobile());
            }
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            // Request 21 replaces the message with the text returned by the send-word page.
            if (requestCode == 21) {
                String content = data.getStringExtra("post_content");
                etWordContent.setText(content);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Photo starts doCameraGetPic and Camera starts doGalleryGetPic; the dialog closes after
     * either choice.
     */
    private class CameraItemListener implements CameraDialog.OnCameraDialogClick {

        @Override
        public void onClick(CameraDialog.CameraItem item) {
            switch (item) {
                case Photo:
                    doCameraGetPic();
                    break;
                case Camera:
                    doGalleryGetPic();
                    break;
            }
            cameraDialog.cancel();
        }
    }

    /**
     * Rotates and scales a bitmap to cover the image view, then shows it centred. Here realHeight
     * starts as the bitmap width and realWidth as its height, and they are compared with the
     * view's width (realPx) and height (realPy).
     */
    public void dealBitmap(Bitmap bitmap) {
        int realHeight, realWidth, realPx, realPy;

        Matrix matrix = new Matrix();

        realHeight = bitmap.getWidth();

        realWidth = bitmap.getHeight();

        realPx = attacher.getImageView().getWidth();

        realPy = attacher.getImageView().getHeight();

        // If the view and the bitmap have opposite orientations, the bitmap is turned a quarter
        // turn, and the two sizes are swapped to their post-rotation meaning. The direction is
        // opposite for template 2. Example: a 600x1000 bitmap in an 800x500 view matches the first
        // condition and is rotated, giving realHeight 1000 and realWidth 600.
        if ((realPx > realPy && realHeight < realWidth) || ((realPx < realPy && realHeight > realWidth))) {

            realHeight = bitmap.getHeight();

            realWidth = bitmap.getWidth();

            int key = mBundle.getInt("template_key");

            if (key == 2) {
                matrix.postRotate(90);
            } else {
                matrix.postRotate(-90);
            }

        }

        float computScaleX = 1, computScaleY = 1;

        float scaleXY = 1;

        // Picks one uniform scale. When one side is short of the view and the other is long, the
        // short side is scaled up to fit. Otherwise the larger of the two per-side ratios is used,
        // so the bitmap covers the view. Continuing the example, 800/1000 = 0.8 and 500/600 ≈
        // 0.833, so the scale is 0.833 and the result is about 833x500.
        if (realHeight < realPx && realWidth > realPy) {

            scaleXY = ((float) realPx) / realHeight;

        } else if (realWidth <= realPy && realHeight > realPx) {

            scaleXY = ((float) realPy) / realWidth;

        } else if ((realHeight < realPx && realWidth <= realPy) || (realHeight > realPx && realWidth >= realPy) || (realHeight == realPx && realWidth > realPy)) {

            if (realHeight < realPx) {
                computScaleX = ((float) realPx) / realHeight;
            } else if (realHeight > realPx) {
                computScaleX = ((float) realPx) / realHeight;
            }

            if (realWidth < realPy) {
                computScaleY = ((float) realPy) / realWidth;
            } else if (realWidth > realPy) {
                computScaleY = ((float) realPy) / realWidth;
            }

            scaleXY = Math.max(computScaleX, computScaleY);

        }

        matrix.postScale(scaleXY, scaleXY);

        Bitmap dealedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was produced.
        if (dealedBitmap != bitmap) {
            bitmap.recycle();
        }

        attacher.getImageView().setImageBitmap(dealedBitmap);
        attacher.setScaleType(ImageView.ScaleType.CENTER);

    }

    /**
     * Detaches the views and listeners and cleans up the attacher so the fragment's view tree can
     * be released.
     */
    @Override
    public void releaseRes() {
        if (llTemplateContent != null) {
            llTemplateContent.removeAllViews();
            llTemplateContent = null;
        }

        if (templateView != null) {
            templateView.removeAllViews();
            templateView = null;
        }

        if (ivAdd != null) {
            ivAdd.setOnClickListener(null);
            ivAdd = null;
        }

        if (btBack != null) {
            btBack.setOnClickListener(null);
            btBack = null;
        }

        if (attacher != null) {
            attacher.cleanup();
            attacher = null;
        }

        tvTitle = null;
        etName = null;
        tvProvince = null;
        tvSchool = null;
        etAddress = null;
        etPhone = null;

        etWordContent = null;
    }

    /**
     * jump to area filter page
     */
    private void startAreaFilter() {
        // Opens the province-only area picker in landscape under request code 18.
        Intent intent = new Intent(mContext, AreaRadioActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isJustChooseProVince", true);
        bundle.putBoolean("is_landscape", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 18);
    }

    /**
     * select school
     */
    private void selectAgency() {
        // A school can only be chosen after a province, because the picker is filtered by the
        // province id.
        if (nProvinceID == 0) {
            ToastUtil.showTextRes(mContext, R.string.error_post_card_recipients_province_null);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("is_landscape", true);
        intent.setClass(getActivity(), AgencyRadioActivity.class);
        intent.putExtra("PRIOVICE_ID", nProvinceID);
        startActivityForResult(intent, 1);
    }

    private void navigationToSendWord() {
        Intent intent = new Intent(mContext, PostCardSendWordActivity.class);
        startActivityForResult(intent, 21);
    }

    /**
     * Stores the back-side entries, returns to portrait with the front visible, and hides the
     * keyboard that the back-side fields may have opened.
     */
    private void reverseFrontPost() {
        saveSendPostInfo();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        llFrontPostCard.setVisibility(View.VISIBLE);
        llBackPostCard.setVisibility(View.GONE);
        KeyboardUtil.hideSoftInput(mContext, etPhone);
    }

    /**
     * Name, address and phone are trimmed, but the message is kept as typed. The local fields
     * update even when there is no bundle to store them in.
     */
    private void saveSendPostInfo() {
        strName = etName.getText().toString().trim();
        strAddress = etAddress.getText().toString().trim();
        strToMobile = etPhone.getText().toString().trim();
        strContent = etWordContent.getText().toString();
        if (mBundle == null) {
            return;
        }
        mBundle.putInt("post_province", nProvinceID);
        mBundle.putInt("post_school", nSchoolID);
        mBundle.putString("post_name", strName);
        mBundle.putString("post_address", strAddress);
        mBundle.putString("post_contact", strToMobile);
        mBundle.putString("post_content", strContent);
    }

    /**
     * Shows the front like reverseFrontPost does, but leaves the screen orientation alone.
     */
    public void showFrontground() {
        llBackPostCard.setVisibility(View.GONE);
        llFrontPostCard.setVisibility(View.VISIBLE);
        saveSendPostInfo();
    }

    /**
     * True while the back side is visible.
     */
    public boolean isBackground() {
        return llBackPostCard.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation when any field was entered or a temp image exists; otherwise it
        // leaves at once. The fields are only up to date after a flip back to the front or a
        // preview.
        if (checkInfoPassOne() || (tmpFile != null && tmpFile.exists())) {
            toBack();
        } else {
            super.onBackPressed();
        }
    }

    private boolean checkInfoPassOne() {
        // True as soon as any one of the checked fields is set; the school is not considered.
        if (!TextUtils.isEmpty(strContent) || !TextUtils.isEmpty(strName) || nProvinceID != 0 || !TextUtils.isEmpty(strAddress) || !TextUtils.isEmpty(strToMobile)) {
            return true;
        }
        return false;
    }

    /**
     * to give up message posted
     */
    private void toBack() {
        // Confirming leaves through the base class's back handling, not this override, so the
        // dialog does not open again.
        Dialog.ShowTwoBtnDialog(mContext, getString(R.string.warmth_warning), getString(R.string.if_give_up_publish), new Dialog.DialogClickListener() {

            @Override
            public void confirm() {
                // init locale according language setting
                initTypeface();
                PostCardReverseFragment.super.onBackPressed();
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * init locale according language setting
     */
    private void initTypeface() {

        // Maps the stored language index to a locale: 0 or any unknown value uses the system
        // default, 1 Simplified Chinese, 2 English, 3 Taiwan. It then writes that locale into the
        // shared Resources configuration.
        int iLanguageIndex = MiraclePrefs.getInt(mContext, R.string.language);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        switch (iLanguageIndex) {
            case 0:
                configuration.locale = Locale.getDefault();
                break;
            case 1:
                configuration.locale = Locale.SIMPLIFIED_CHINESE;

                break;
            case 2:
                configuration.locale = Locale.ENGLISH;
                break;
            case 3:
                configuration.locale = Locale.TAIWAN;
                break;
            default:
                configuration.locale = Locale.getDefault();
                break;

        }

        getResources().updateConfiguration(configuration, dm);

    }

}
