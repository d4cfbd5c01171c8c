/*
 * Full-screen video playback screen driven by intent extras. onCreate reads the path, start
 * position, cycle flag and optional code, configures the MiraclePlayerView and starts it at that
 * position. A screen-dim wake lock is acquired in onResume and released in onPause, alongside the
 * keep-screen-on window flag. Leaving through back, or by tapping the player, posts a DataEvent
 * with the current position and playing state when a code was supplied, then destroys the player.
 */
package com.lanvinex.miracle.activity.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.player.ExoPlayerHolder;
import com.lanvinex.miracle.view.MiraclePlayerView;

import de.greenrobot.event.EventBus;

public class ExoPlayerActivity extends BaseUMActivity implements View.OnClickListener {

    public static final String EXTRA_VIDEO_PATH = "video_path";

    public static final String EXTRA_IS_CYCLE = "is_cycle";

    public static final String EXTRA_VIDEO_POSITION = "video_position";

    public static final String EXTRA_VIDEO_CODE= "video_code";

    private int unusedIndex;

    private Context context;
    /**
     * Integer.MIN_VALUE means no code was passed; onBackPressed posts its DataEvent only when the
     * code differs from it.
     */
    private int videoCode = Integer.MIN_VALUE;
    private MiraclePlayerView playerView;
    private String videoPath;
    private long videoPosition;
    private boolean isPlaying = false;
    private boolean isCycle = false;
    private ExoPlayerHolder.PlayerListener listener;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        this.context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerView = (MiraclePlayerView) findViewById(R.id.miracle_player);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ExoPlayerActivityLock");
        if (wakeLock != null) {
            // With reference counting off, one release undoes any number of acquire calls from
            // repeated resumes, so the release in onPause and again in onDestroy need no matching
            // counts.
            wakeLock.setReferenceCounted(false);
        }
        extras = getIntent().getExtras();
        // A missing bundle and an empty path both leave through onBackPressed. videoCode is still
        // MIN_VALUE at that point, so no event is posted and only the player is destroyed.
        if (extras == null){
            ToastUtil.showError(this, getString(R.string.video_error));
            onBackPressed();
            return;
        }

        videoPath = extras.containsKey(EXTRA_VIDEO_PATH) ? extras.getString(EXTRA_VIDEO_PATH) : null;
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showError(this, getString(R.string.video_error_url));
            onBackPressed();
            return;
        }
        // A missing position starts at 0 and a missing cycle flag means no looping.
        videoPosition = extras.containsKey(EXTRA_VIDEO_POSITION) ? extras.getLong(EXTRA_VIDEO_POSITION) : 0;
        videoCode = extras.containsKey(EXTRA_VIDEO_CODE) ? extras.getInt(EXTRA_VIDEO_CODE):Integer.MIN_VALUE;
        isCycle = extras.containsKey(EXTRA_IS_CYCLE) && extras.getBoolean(EXTRA_IS_CYCLE);

        playerView.setVisibility(View.VISIBLE);
        playerView.setVoiceOn(true);
        playerView.setCycle(isCycle);
        playerView.setNotifyPlayLayout(true);
        playerView.setIsShowMediaController(true);
        playerView.setOnClickListener(this);
        playerView.setPlayerPosition(videoPosition, videoPath);
    }

    @Override
    public void onResume() {
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if(videoCode != Integer.MIN_VALUE) {
            DataEvent event = new DataEvent();
            if (playerView != null) {
                // Position and playing state are re-read from the live player so the event
                // reflects where playback stopped; without a player the values taken from the
                // intent are sent.
                videoPosition = playerView.getCurrentPosition();
                isPlaying = playerView.isPlaying();
            }
            event.setPlaying(isPlaying);
            event.setPosition(videoPosition);
            event.setVideoPath(videoPath);
            event.setVideoCode(videoCode);
            EventBus.getDefault().post(event);
        }
        if (playerView != null) {
            playerView.onDestroy();
            // Clearing the reference stops onDestroy from calling playerView.onDestroy a second
            // time after back has already done so.
            playerView = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (playerView != null) {
            playerView.onDestroy();
            playerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.miracle_player:
                // Tapping the player view closes the screen the same way as the back key,
                // including posting the event.
                onBackPressed();
                break;
        }
    }
}
