/*
 * Shows the image given in the EXTRA_IMG_URL extra inside a ClipImageLayout, where the user can
 * fill or scale it, rotate it and clip it. Confirm works in two steps. The first press swaps the
 * clip layout for a preview of the clipped bitmap. The second press saves that bitmap to the cache
 * file TMP_FILE_NAME and returns its path under the same extra with RESULT_OK. Cancel asks in a
 * dialog before leaving.
 */
package com.lanvinex.miracle.activity.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.ClipImageLayout;
import com.lanvinex.miracle.view.Dialog;

public class CorpPhotoActivity extends BaseUMActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * CameraActivity writes its processed capture under this same cache file name, and the clipped
	 * result here overwrites it.
	 */
	public static final String TMP_FILE_NAME = "tmp_file.jpg";
	/**
	 * Key for both the input image URL and the saved path in the result.
	 */
	public static final String EXTRA_IMG_URL = "img_url";

	private ClipImageLayout clipLayout;
	private SimpleDraweeView photoView;
	private TextView confirmButton, autoFillButton, titleText;
	private SeekBar rotateSeekBar;
	private RelativeLayout seekBarLayout;
	private TextView seekBarToggle;

	private RelativeLayout seekBarContainer;

	private String imageUrl;
	/**
	 * sourceBitmap first holds the bitmap from the Fresco postprocessor and is then replaced by
	 * the clipped bitmap. rotatedBitmap is rebuilt from it on every seek bar change.
	 */
	private Bitmap sourceBitmap, rotatedBitmap = null;

	private boolean autoFill = false, cropEnabled = true;
	private Matrix rotateMatrix = new Matrix();

	private int angle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageFunction(getResources().getString(R.string.crop_photo_page));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.corp_photo_activity);
		imageUrl = getIntent().getStringExtra(EXTRA_IMG_URL);
		// Without an image, only cancel is wired up and all other views are left without
		// listeners.
		if (imageUrl == null) {
			findViewById(R.id.bt_edit_photo_cancle).setOnClickListener(this);
			return;
		}

		bindViews();
		bindListeners();
	}

	private void bindViews() {
		clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		seekBarLayout = (RelativeLayout) findViewById(R.id.edit_photo_seekbar_rlyt);
		clipLayout.setClipImage(imageUrl);
		photoView = (SimpleDraweeView) findViewById(R.id.edit_photo_img);
		seekBarToggle = (TextView) findViewById(R.id.edit_photo_seekbar_bt);
		seekBarToggle.setOnClickListener(this);
		// The postprocessor keeps a reference to the decoded bitmap, so the seek bar can rotate it
		// before any clip.
		FrescoHelper.attachController(photoView, FrescoHelper.buildPostprocessedController(imageUrl, new BasePostprocessor() {
			@Override
			public void process(Bitmap bitmap) {
				super.process(bitmap);
				sourceBitmap = bitmap;
			}
		}));
		confirmButton = (TextView) findViewById(R.id.bt_edit_photo_ok);
		autoFillButton = (TextView) findViewById(R.id.bt_edit_photo_auto);
		titleText = (TextView) findViewById(R.id.bt_edit_photo_title);
		rotateSeekBar = (SeekBar) findViewById(R.id.edit_photo_seekbar);
		seekBarContainer = (RelativeLayout) findViewById(R.id.edit_photo_seekbar_rlyt);
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		autoFillButton.setOnClickListener(this);
		findViewById(R.id.bt_edit_photo_cancle).setOnClickListener(this);
		rotateSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_edit_photo_ok:
			// A GONE photoView marks the clipping step. The first confirm clips the image, shows
			// the preview and hides the clipping controls.
			if (photoView.getVisibility() == View.GONE) {
				sourceBitmap = clipLayout.clip();
				photoView.setImageBitmap(sourceBitmap);
				photoView.setVisibility(View.VISIBLE);
				clipLayout.setVisibility(View.GONE);
				autoFillButton.setVisibility(View.GONE);
				seekBarContainer.setVisibility(View.GONE);
				confirmButton.setText(getResources().getString(R.string.dialog_yes));
				titleText.setText(getResources().getString(R.string.corp_title_preview));
			} else {
				if (sourceBitmap != null) {
					// The button is turned off so that a second tap cannot save again while the
					// activity closes.
					v.setClickable(false);
					String tempPath = StoragePaths.getCachePath(getApplication()) + TMP_FILE_NAME;
					BitmapUtils.saveBitmapToFile(sourceBitmap, tempPath);
					// The view drops the bitmap before it is recycled, so it never draws a
					// recycled bitmap.
					photoView.setImageBitmap(null);
					if (sourceBitmap != null) {
						sourceBitmap.recycle();
						sourceBitmap = null;
					}
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMG_URL, tempPath));
					onBackPressed();
				}
			}
			break;
		case R.id.bt_edit_photo_auto:
			// Switches between fill and scale mode, and hides the rotate button while filling.
			autoFill = !autoFill;
			autoFillButton.setText(getResources().getString(autoFill ? R.string.corp_fill : R.string.corp_scale));
			seekBarToggle.setVisibility(autoFill ? View.GONE : View.VISIBLE);
			clipLayout.setAutoFill(autoFill);
			break;
		case R.id.edit_photo_seekbar_bt:
			clipLayout.rotate();
			break;
		case R.id.bt_edit_photo_cancle:
			showGiveUpDialog();
			break;
		}
	}

	private void showGiveUpDialog() {
		// Confirming closes the editor without a result. Cancelling keeps editing.
		Dialog.ShowTwoBtnDialog(getApplicationContext(), getString(R.string.warmth_warning), getString(R.string.if_give_up_edit), new Dialog.DialogClickListener() {

			@Override
			public void confirm() {
				onBackPressed();
			}

			@Override
			public void cancel() {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees both bitmaps and clears the clip layout's children when the activity is destroyed.
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (rotatedBitmap != null) {
			rotatedBitmap.recycle();
			rotatedBitmap = null;
		}
		if (clipLayout != null) {
			clipLayout.removeAllViews();
			clipLayout = null;
		}
		photoView = null;
		confirmButton = null;
		autoFillButton = null;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.i("CorpPhotoActivity", progress + "");
		// Rotates the source bitmap by the progress value in degrees, for example progress 45
		// gives 45 degrees. Each change makes a new rotatedBitmap and shows it.
		rotateMatrix.setRotate(progress);
		if (sourceBitmap != null) {
			rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), rotateMatrix, true);
		}
		photoView.setImageBitmap(rotatedBitmap);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
