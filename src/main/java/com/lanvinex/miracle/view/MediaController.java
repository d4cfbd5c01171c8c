/*
 * A playback control bar made of a current-time label, a total-time label, a seek bar and a
 * play/pause button, driven through the MediaPlayerControl set by setPlayerControl. show makes the
 * bar visible and starts an UPDATE_PROGRESS loop on the handler. Each tick reads position,
 * duration and buffer level from the control, moves the seek bar in thousandths of the duration,
 * and reschedules itself while the bar is shown and not being dragged. Dragging suspends that loop
 * and previews the target time, and releasing the thumb seeks. The handler holds the controller
 * weakly, and onDestroy drops both the control and the handler.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvinex.miracle.R;

import java.lang.ref.WeakReference;

public class MediaController extends LinearLayout implements Handler.Callback, View.OnClickListener {
    private static final int UPDATE_PROGRESS = 0;
    private static final int FADE_OUT = 1;
    private static final int DEFAULT_TIMEOUT = 3000;

    private boolean isDragging = false;
    private boolean mShowing = false;
    /**
     * Set on the first button click and never cleared in this class; after that, setProgress no
     * longer overwrites the current-time label with "00:00".
     */
    private boolean imgPlayPauseClick = false;
    /**
     * True only while a pause came from the button, so updatePlayPauseImg can tell a user pause
     * from a stopped player and keep the progress.
     */
    private boolean isPause = false;
    /**
     * Duration in milliseconds from the last setProgress tick; the seek bar listener turns
     * progress back into a position with it, so it stays 0 until a tick has run.
     */
    private long mDuration;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private SeekBar seekBar;
    private ImageView imgPlayPause;

    private MediaPlayerControl mPlayerControl;
    /**
     * Messages are dispatched back to handleMessage through MyHandler's weak reference; onDestroy
     * sets this to null, which is why most uses check it first.
     */
    private MyHandler handler = new MyHandler(this);

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.media_controller_layout, this);
        tvCurrentTime = (TextView) findViewById(R.id.tv_media_current_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_media_total_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar_media);
        imgPlayPause = (ImageView) findViewById(R.id.img_media_play_pause);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        imgPlayPause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == imgPlayPause.getId()) {
            imgPlayPauseClick = true;
            doPauseResume();
        }
    }

    public void setPlayerControl(MediaPlayerControl control) {
        mPlayerControl = control;
        updatePlayPauseImg();
    }

    /**
     * Shows the pause icon while the control reports playing and the play icon otherwise. When
     * playback is not running and was not paused by the button, the player is treated as stopped,
     * so progress and time go back to zero.
     */
    private void updatePlayPauseImg() {
        if (mPlayerControl == null) {
            return;
        }
        imgPlayPause.setImageResource(mPlayerControl.isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
        if (!mPlayerControl.isPlaying() && !isPause) {
            seekBar.setProgress(0);
            tvCurrentTime.setText("00:00");
        }
    }

    private void doPauseResume() {
        if (mPlayerControl == null) {
            return;
        }
        if (mPlayerControl.isPlaying()) {
            mPlayerControl.pause(true);
            isPause = true;
        } else {
            mPlayerControl.start();
            isPause = false;
        }
        updatePlayPauseImg();
    }

    /**
     * Returns the position in milliseconds, or 0 while dragging or with no control. Example:
     * position 30000 and duration 120000 give 1000*30000/120000 = 250. A zero duration skips the
     * seek bar update to avoid dividing by zero.
     */
    private long setProgress() {
        if (mPlayerControl == null || isDragging) {
            return 0;
        }
        long position = mPlayerControl.getCurrentPosition();
        long duration = mPlayerControl.getDuration();
        if (duration > 0) {
            long pos = 1000L * position / duration;
            seekBar.setProgress((int) pos);
        }
        int percent = mPlayerControl.getBufferPercentage();
        // The buffer percentage is scaled to the same thousandths, so 40 becomes 400.
        seekBar.setSecondaryProgress(percent * 10);

        mDuration = duration;
        //总时长
        String totalTime = generateTime(mDuration);
        // An unknown duration formats as "00:00" and is skipped, so a total already shown stays in
        // place.
        if (!totalTime.equals("00:00")) {
            tvTotalTime.setText(totalTime);
        }
        String time = generateTime(position);
        if (!imgPlayPauseClick || !time.equals("00:00")) {
            tvCurrentTime.setText(time);
        }

        return position;
    }

    /**
     * Restarts the fade timer on every call. A timeout of 0 schedules no FADE_OUT, so the bar
     * stays until hide is called.
     */
    private void show(int timeout) {
        setVisibility(View.VISIBLE);
        mShowing = true;
        updatePlayPauseImg();
        if (handler != null) {
            handler.sendEmptyMessage(UPDATE_PROGRESS);
        }
        if (timeout != 0 && handler != null) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(handler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void hide() {
        if (mShowing) {
            handler.removeMessages(UPDATE_PROGRESS);
            setVisibility(View.GONE);
            mShowing = false;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Whole seconds only. For example, 3725000 ms gives 3725 s, which formats as "01:02:05", and
     * 125000 ms gives "02:05", because the hours field appears only when it is nonzero.
     */
    public static String generateTime(long position) {
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Blocks setProgress so the ticking position cannot move the thumb under the user's
            // finger.
            isDragging = true;
            // A one-hour timeout keeps the bar visible for the whole drag.
            show(3600000);
            if (handler != null) {
                handler.removeMessages(UPDATE_PROGRESS);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser)
                return;
            // Preview only, with no seek yet. With mDuration 120000 and progress 500, the position
            // is 60000 ms, shown as "01:00".
            long newPostion = (mDuration * progress) / 1000L;
            String time = generateTime(newPostion);
            tvCurrentTime.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once, when the user lets go, using the same per-mille mapping as the preview.
            long newPosition = (mDuration * seekBar.getProgress()) / 1000L;
            mPlayerControl.seekTo(newPosition);
            show(DEFAULT_TIMEOUT);
            if (handler != null) {
                handler.removeMessages(UPDATE_PROGRESS);
            }
            isDragging = false;
            if (handler != null) {
                // The first progress read after the seek is delayed by 900 ms instead of running
                // at once.
                handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 900);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_PROGRESS:
                long pos = setProgress();
                if (!isDragging && mShowing) {
                    msg = handler.obtainMessage(UPDATE_PROGRESS);
                    // Aligns ticks to whole seconds of playback. At pos 2300 the next tick comes
                    // after 1000 - 300 = 700 ms.
                    handler.sendMessageDelayed(msg, 1000 - (pos % 1000));
                    updatePlayPauseImg();
                }
                break;
        }
        return false;
    }

    /**
     * After this call, show, setProgress and the seek bar listener no longer post messages, and
     * the play/pause button has no control to act on.
     */
    public void onDestroy() {
        mPlayerControl = null;
        if (handler != null) {
            handler.removeMessages(FADE_OUT);
            handler.removeMessages(UPDATE_PROGRESS);
            handler = null;
        }
    }

    public interface MediaPlayerControl {
        void start();

        void pause();

        void pause(boolean isClick);

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();
    }

    /**
     * Holds its callback only through a WeakReference, so a pending message does not keep the
     * controller alive, and a message arriving after collection is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Callback> mMediaControllerWeakReference;

        public MyHandler(Callback mfragment) {
            mMediaControllerWeakReference = new WeakReference<Callback>(mfragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Callback mfragment = mMediaControllerWeakReference.get();
            if (mfragment != null) {
                mfragment.handleMessage(msg);
            }
        }
    }
}
