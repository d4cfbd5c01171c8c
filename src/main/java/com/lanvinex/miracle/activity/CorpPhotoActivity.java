/*
 * Shows the image named by the EXTRA_IMG_URL extra in a ClipImageLayout for cropping, with a
 * two-step confirm. The first OK clips the image and shows a preview; the second saves the clip to
 * the temp file in app storage and returns that path as the result. The auto button switches the
 * layout between fill and scale. Without an image URL, only the cancel button is wired.
 */
package com.lanvinex.miracle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.util.ImageUtil;
import com.lanvinex.miracle.util.StorageUtil;
import com.lanvinex.miracle.view.ClipImageLayout;

/**
 * 剪切图片Activity 此处展示自定义剪切UI
 */
public class CorpPhotoActivity extends BaseUMActivity implements OnClickListener {
    private ClipImageLayout clipLayout;
    private ImageView photoView;
    private TextView okButton;
    private TextView autoButton;
    private TextView titleText;
    private String imgUrl;
    private Bitmap croppedBitmap;

    /**
     * Shared with CameraActivity, which saves its captured square under the same name before this
     * page overwrites it with the crop.
     */
    public static final String TEMP_FILE_NAME = "tmp_file.jpg";
    public static final String EXTRA_IMG_URL = "img_url";
    /**
     * Starts false, so the first press of the auto button turns fill on.
     */
    private boolean autoFill = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.corp_photo_activity);

        imgUrl = getIntent().getStringExtra(EXTRA_IMG_URL);

        // With no image URL the other views are never bound, so only cancel works.
        if (imgUrl == null) {
            findViewById(R.id.bt_edit_photo_cancle).setOnClickListener(this);
        } else {
            initViews();
            bindListeners();
        }
    }

    private void initViews() {
        clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipLayout.setClipImage(imgUrl);
        photoView = (ImageView) findViewById(R.id.edit_photo_img);
        okButton = (TextView) findViewById(R.id.bt_edit_photo_ok);
        autoButton = (TextView) findViewById(R.id.bt_edit_photo_auto);
        titleText = (TextView) findViewById(R.id.bt_edit_photo_title);
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        findViewById(R.id.bt_edit_photo_cancle).setOnClickListener(this);
    }

    // 返回截取好的图片
    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
        case R.id.bt_edit_photo_auto:
            // Flips autoFill, showing corp_fill when it is on and corp_scale when it is off.
            autoFill = !autoFill;
            autoButton.setText(getResources().getString(
                    autoFill ? R.string.corp_fill : R.string.corp_scale));
            clipLayout.setAutoFill(autoFill);
            break;
        case R.id.bt_edit_photo_ok:
            // photoView is null only when the views were never bound or after onBackPressed
            // cleared it.
            if (photoView == null) {
                break;
            }
            // A still-hidden preview means this is the first press: clip now, swap the clip layout
            // for the preview, hide the auto button and turn OK into a confirm.
            if (photoView.getVisibility() == View.GONE) {
                croppedBitmap = clipLayout.clip();

                photoView.setImageBitmap(croppedBitmap);
                photoView.setVisibility(View.VISIBLE);
                clipLayout.setVisibility(View.GONE);

                autoButton.setVisibility(View.GONE);
                okButton.setText(getResources().getString(R.string.dialog_yes));
                titleText.setText(getResources().getString(R.string.corp_title_preview));
            } else {
                // On the second press a missing clip does nothing. Otherwise the clip is saved,
                // detached from the view before it is recycled, and its path is returned with
                // RESULT_OK.
                if (croppedBitmap != null) {
                    String standardImageFilePath = StorageUtil.getStoragePath(getApplication())
                            + TEMP_FILE_NAME;

                    ImageUtil.saveBitmap(croppedBitmap, standardImageFilePath);

                    if (croppedBitmap != null) {
                        photoView.setImageBitmap(null);
                        croppedBitmap.recycle();
                        croppedBitmap = null;
                    }

                    intent = new Intent().putExtra(EXTRA_IMG_URL, standardImageFilePath);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            }

            break;
        case R.id.bt_edit_photo_cancle:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        if (croppedBitmap != null) {
            if (photoView != null) {
                photoView.setImageBitmap(null);
            }
            croppedBitmap.recycle();
            croppedBitmap = null;
        }

        if (clipLayout != null) {
            clipLayout.removeAllViews();
            clipLayout = null;
        }

        photoView = null;
        okButton = null;
        autoButton = null;
    }
}
