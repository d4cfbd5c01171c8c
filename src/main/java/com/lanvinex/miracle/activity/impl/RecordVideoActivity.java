/*
 * Records a video while the shoot button is held down, then opens SubActivity to preview the
 * recorded file. ACTION_DOWN starts MovieRecorderView recording. ACTION_UP either keeps the clip
 * when the time count exceeds 30, or deletes the file and stops. Both the release path and the
 * recorder's finish callback set recordLimitReached and post message 1 to finishHandler, which
 * calls goToPreview. navigateOnFinish decides whether goToPreview really leaves the screen;
 * onSaveInstanceState clears it so a save only stops the recorder.
 */
package com.lanvinex.miracle.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.MovieRecorderView;

/**
 * 拍摄视频
 */
public class RecordVideoActivity extends BaseUMActivity implements View.OnClickListener {

	private LinearLayout recordBtnLayout;

	private ImageButton cancelButton;
	private ImageButton rotateButton;
	private ImageButton flashButton;
	private Button shootButton;

	private MovieRecorderView movieRecorderView;

	/**
	 * When false, goToPreview neither stops the recorder nor starts the preview, it only clears
	 * recordLimitReached; cleared in onSaveInstanceState and set back to true by a long enough
	 * release.
	 */
	private boolean navigateOnFinish = true;

	/**
	 * Set by whichever of the release handler or the recorder callback first decides the clip is
	 * done, so the other path skips posting; finishHandler navigates only while it is true and
	 * goToPreview resets it.
	 */
	private boolean recordLimitReached = false;
	// 是否为前置摄像头
	private boolean isFrontCamera = false;
	// 是否开启了闪光灯
	private boolean flashOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		movieRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		movieRecorderView.setActivity(this);
		recordBtnLayout = (LinearLayout) findViewById(R.id.record_btn_ll);
		MiracleApp application = (MiracleApp) getApplicationContext();
		// Assumes the recorder view's parent is a RelativeLayout, otherwise this cast throws.
		RelativeLayout.LayoutParams layoutPrams = (RelativeLayout.LayoutParams) movieRecorderView.getLayoutParams();
		// Height is getStoredScreenWidth() plus 8dp converted to pixels. At density 2.0, a value of 600
		// gives 600 + 16 = 616px.
		layoutPrams.height = MiracleApp.getStoredScreenWidth()
				+ DensityUtil.dipToPx(this, 8.0F);
		movieRecorderView.setLayoutParams(layoutPrams);
		cancelButton = (ImageButton) findViewById(R.id.bt_camera_cancle);
		rotateButton = (ImageButton) findViewById(R.id.bt_camera_rotate);
		flashButton = (ImageButton) findViewById(R.id.bt_camera_flasher);
		shootButton = (Button) findViewById(R.id.shoot_button);
		// Returning true consumes every touch event, so recording is driven only by the down and
		// up actions below.
		shootButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.debug("data", "MotionEvent.ACTION_DOWN");
                    shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot_select);
                    movieRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {
                        @Override
                        public void onRecordFinish() {
                            if (!recordLimitReached) {
                                // The recorder callback triggers the preview only when no trigger
                                // has happened yet and the count is below 100; for example a count
                                // of 120 at finish leaves navigation to the release handler.
                                if (movieRecorderView.getTimeCount() < 100) {
                                    recordLimitReached = true;
                                    finishHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                    });

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot);
                    Logger.debug("data", "MotionEvent.ACTION_UP");
                    // A count of 31 keeps the clip and goes to preview, while 30 or less discards
                    // it; navigateOnFinish is set back to true here in case a state save had
                    // cleared it.
                    if (movieRecorderView.getTimeCount() > 30) {
                        if (!recordLimitReached) {
                            recordLimitReached = true;
                            navigateOnFinish = true;
                            finishHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // 录制时间太短，丢弃已录制的文件
                        recordLimitReached = false;
                        if (movieRecorderView.getmVecordFile() != null) {
                            movieRecorderView.getmVecordFile().delete();
                        }
                        movieRecorderView.stopRecord();
                        Toast.makeText(RecordVideoActivity.this, getString(R.string.record_time_too_short),
                                Toast.LENGTH_SHORT).show();

                    }
                }
                return true;
            }
        });
		initClickListeners();
	}

	private void initClickListeners() {
		cancelButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 取消
		case R.id.bt_camera_cancle:
			onBackPressed();
			break;

		// 旋转摄像头
		case R.id.bt_camera_rotate:
			// Passes the toggled value to the view first, then flips the field so the next tap
			// switches back.
			movieRecorderView.setRoateCamera(isFrontCamera ? false : true);
			isFrontCamera = isFrontCamera ? false : true;
			break;

		// 闪光灯模式
		case R.id.bt_camera_flasher:
			// The flag is flipped before use, so the recorder and the icon both get the new state.
			flashOn = flashOn ? false : true;
			movieRecorderView.setFlashEnable(flashOn);
			flashButton.setBackgroundDrawable(getResources().getDrawable(
					flashOn ? R.drawable.bright_press : R.drawable.bright));
			break;
		}
	}

	public interface RecordCallback {
		public void onRecordDone();

		public void onRecordResult(String time, int second);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Clearing both flags makes a message 1 still queued for finishHandler do nothing, and
		// stop() halts the recorder.
		navigateOnFinish = false;
		recordLimitReached = false;

		movieRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created as a field during activity construction, so handleMessage runs on the main thread;
	 * the flag is checked again because onSaveInstanceState may have cleared it after the message
	 * was posted.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (recordLimitReached) {
				goToPreview();
			}
		}
	};

	private void goToPreview() {
		if (navigateOnFinish) {
			// Recording is stopped before the file object is put in the bundle; SubActivity gets
			// FragmentID 100 and the file as the "video" extra.
			movieRecorderView.stop();
			Intent intent = new Intent(RecordVideoActivity.this, SubActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("FragmentID", 100);
            bundle.putSerializable("video", movieRecorderView.getmVecordFile());
            intent.putExtras(bundle);
			startActivity(intent);
			// Finishing removes the recorder screen, so going back from the preview does not
			// return here.
			finish();
		}
		// Reset in every case, so that a later trigger can post message 1 again.
		recordLimitReached = false;
	}
}
