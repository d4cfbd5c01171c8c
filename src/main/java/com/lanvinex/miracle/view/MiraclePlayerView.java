/*
 * A video view that plays a URL with ExoPlayer onto a TextureView, layered with a cover image, a
 * loading spinner, a play icon and an embedded MediaController, which it drives by implementing
 * MediaPlayerControl. startPlayer either prepares at once or waits for the surface texture through
 * TextureViewListener. preparePlayer then picks a renderer builder by file suffix, builds a fresh
 * ExoPlayerHolder, seeks to the saved position and plays. ExoPlayerListener turns playback states
 * into UI changes and OnPlayerListener callbacks, and restarts the clip when looping. A
 * ScreenStateReceiver pauses on screen-off and resumes once the user unlocks, and all of these
 * paths share the playing, isEnd, isFirst and continuePlay flags.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.ScreenStateReceiver;
import com.lanvinex.miracle.util.player.CacheRendererBuilder;
import com.lanvinex.miracle.util.player.ContentOptions;
import com.lanvinex.miracle.util.player.ExoPlayerHolder;
import com.lanvinex.miracle.util.player.FileRendererBuilder;
import com.lanvinex.miracle.util.player.SourceInfo;
import com.lanvinex.miracle.util.player.StreamRendererBuilder;
import com.lanvinex.miracle.util.player.UrlRendererBuilder;
import com.lanvinex.miracle.util.image.FrescoHelper;

public class MiraclePlayerView extends LinearLayout implements MediaController.MediaPlayerControl {
    private TextureView textureView;
    private Surface surface;
    private SimpleDraweeView mSimpleDraweeView;
    private ProgressBar loadVideoPb;
    private ExoPlayerHolder mExoPlayer;
    private ExoPlayerHolder.PlayerListener rendererBuilder;
    /**
     * Set while a player is meant to run, and also by the preparing, buffering and ready states;
     * isPlaying reports this flag, not the player's own state.
     */
    private boolean playing = false;
    /**
     * Set by releasePlayer; while true, pausePlayer releases instead of pausing, continuePlayer
     * does nothing, and start prepares a new player.
     */
    private boolean isEnd = false;
    private int contentType;
    private String cacheUrl;
    /**
     * Start position in milliseconds for the next preparePlayer; releasePlayer resets it to 0.
     */
    private long playerPosition;
    private String provider;
    /**
     * Set by setPlayerPosition so that preparePlayer keeps playerPosition even when the URL
     * changed; cleared once a player is built.
     */
    private boolean continuePlay = false;
    private MediaController mediaController;
    private ScreenStateReceiver listener;
    private boolean isShowMediaController = false;
    private boolean isCycle = false;
    /**
     * True until the first READY state; after that a looping clip skips the spinner and cover on
     * each restart.
     */
    private boolean isFirst = true;
    private RelativeLayout rootRlyt;
    private ImageView playerIv;
    private OnPlayerListener mOnPlayerListener;
    private boolean isNotifyPlayLayout = false;
    private ExoPlayerListener mExoPlayerListener;
    private boolean voiceOn = false;

    public MiraclePlayerView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_miracle_player, this);
        init();
    }

    public MiraclePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_miracle_player, this);
        init();
    }

    public MiraclePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_miracle_player, this);
        init();
    }

    private void init() {
        rootRlyt = (RelativeLayout) findViewById(R.id.view_miracle_player_rl_pic);
        textureView = (TextureView) findViewById(R.id.view_miracle_player_textureView_views);
        loadVideoPb = (ProgressBar) findViewById(R.id.view_miracle_player_load_video_progress);
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.view_miracle_player_iv_pic);
        playerIv = (ImageView) findViewById(R.id.view_miracle_player_img_video_play);
        mediaController = (MediaController) findViewById(R.id.view_miracle_player_video_mc);
    }

    /**
     * Replaces any earlier receiver, so only one registration is live at a time. It also
     * reattaches the controller, looking it up again by id because stopPlayer sets the field to
     * null.
     */
    private void setListener() {
        if (listener != null)
            listener.unregister();
        listener = new ScreenStateReceiver(getContext());
        listener.register(new ScreenStateReceiver.ScreenListener() {
            @Override
            public void onUserPresent() {
                // Resumes only a paused player that has not ended.
                if (!isEnd)
                    continuePlayer();
            }

            @Override
            public void onScreenOn() {
                Log.e("onScreenOn", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                // On screen-off, an ended player is released and a running one is paused, keeping
                // its position for onUserPresent.
                if (isEnd) {
                    releasePlayer();
                } else {
                    if (playing)
                        pausePlayer();
                }
            }
        });
        if (mediaController == null)
            mediaController = (MediaController) findViewById(R.id.view_miracle_player_video_mc);
        mediaController.setPlayerControl(MiraclePlayerView.this);
    }

    /**
     * Any running player is released first. With no surface texture yet, preparation is deferred
     * to TextureViewListener; otherwise it happens here. Either way, other music is asked to pause
     * and the screen receiver is re-registered.
     */
    public void startPlayer(String cacheUrl) {
        if (playing) {
            releasePlayer();
            resetUi();
            playing = false;
        }
        if (textureView.getSurfaceTexture() == null) {
            textureView.setVisibility(View.VISIBLE);
            textureView.setSurfaceTextureListener(new TextureViewListener(cacheUrl));
        } else {
            preparePlayer(cacheUrl);
        }
        pauseMusic();
        setListener();
    }

    /**
     * Maps contentType to a renderer builder. Any other value throws IllegalStateException.
     */
    private ExoPlayerHolder.PlayerListener getRendererBuilder(String cacheUrl) {
        String userAgent = Util.getUserAgent(getContext(), "MiracleApp");
        switch (contentType) {
            case Util.TYPE_DASH:
                return new UrlRendererBuilder(getContext(), userAgent, Uri.parse(cacheUrl).toString(),
                        new SourceInfo("-1", provider));
            case Util.TYPE_SS:
                return new CacheRendererBuilder(getContext(), userAgent, Uri.parse(cacheUrl)
                        .toString(), new ContentOptions());
            case Util.TYPE_HLS:
                return new StreamRendererBuilder(getContext(), userAgent, Uri.parse(cacheUrl).toString());
            case Util.TYPE_OTHER:
                return new FileRendererBuilder(getContext(), userAgent, Uri.parse(cacheUrl));
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * An empty URL releases the current player and stops.
     */
    public void preparePlayer(String cacheUrl) {
        if (TextUtils.isEmpty(cacheUrl)) {
            releasePlayer();
            return;
        }

        boolean urlChanged = !cacheUrl.equals(this.cacheUrl);
        this.cacheUrl = cacheUrl;
        // Chosen only by suffix. "a.mp4" gets TYPE_OTHER and a FileRendererBuilder, while
        // "a.m3u8", or "a.MP4" because the check is case-sensitive, gets TYPE_HLS.
        contentType = cacheUrl.endsWith(".mp4") ? Util.TYPE_OTHER : Util.TYPE_HLS;
        // The controller stays hidden when looping or when not enabled; otherwise it is shown with
        // the default timeout.
        if (mediaController != null)
            if (isCycle || !isShowMediaController)
                mediaController.setVisibility(View.GONE);
            else
                mediaController.show();
        textureView.setVisibility(View.VISIBLE);
        // Without a surface texture, only visibility changes and no player is created.
        if (textureView.getSurfaceTexture() != null) {
            // Each prepare builds a new holder, so any earlier one is fully torn down first.
            if (mExoPlayer != null) {
                mExoPlayer.setPlayWhenReady(false);
                if (mExoPlayer.getPlayer() != null)
                    mExoPlayer.getPlayer().release();
                mExoPlayer.stop();
                mExoPlayer.release();
                mExoPlayer = null;
            }

            // Replaying the same URL keeps the saved position, and so does a call through
            // setPlayerPosition.
            if (urlChanged && !continuePlay)
                playerPosition = 0;

            rendererBuilder = getRendererBuilder(cacheUrl);
            mExoPlayer = new ExoPlayerHolder(rendererBuilder);
            if (!voiceOn) {
                // mute by disabling the audio track
                mExoPlayer.setSelectedTrack(ExoPlayerHolder.TYPE_AUDIO, -1);
            }
            mExoPlayerListener = new ExoPlayerListener();
            mExoPlayer.addListener(mExoPlayerListener);
            // The seek is queued before prepare so that playback begins at playerPosition.
            mExoPlayer.seekTo(playerPosition);
            mExoPlayer.prepare();

            // The previous Surface is released before a new one wraps the current texture.
            if (surface != null)
                surface.release();
            surface = new Surface(textureView.getSurfaceTexture());
            mExoPlayer.setSurface(surface);
            mExoPlayer.setPlayWhenReady(true);

            playing = true;
            isEnd = false;
            continuePlay = false;
        }
    }

    /**
     * Acts whenever a player exists, whether it is playing or paused.
     */
    public void releasePlayer() {
        // The player fields are torn down only when a holder exists.
        if (playing || mExoPlayer != null) {
            if (mExoPlayer != null) {
                mExoPlayer.stop();
                mExoPlayer.release();
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                if (mExoPlayerListener != null)
                    mExoPlayer.removeListener(mExoPlayerListener);
                // Clearing the position here means the next preparePlayer starts from the
                // beginning.
                playerPosition = 0;
                mExoPlayer = null;
                continuePlay = false;
                playing = false;
                // Marks playback as finished for pausePlayer, continuePlayer, start and the screen
                // receiver.
                isEnd = true;
                mExoPlayerListener = null;
            }
        }
    }

    /**
     * A pause keeps the holder and its position by only clearing playWhenReady; for an ended
     * player it falls through to releasePlayer.
     */
    public void pausePlayer() {
        if (playing && mExoPlayer != null && !isEnd) {
            mExoPlayer.setPlayWhenReady(false);
            playing = false;
        } else if (isEnd) {
            releasePlayer();
        }
    }

    public void continuePlayer() {
        if (!playing && mExoPlayer != null && !isEnd) {
            mExoPlayer.setPlayWhenReady(true);
            playing = true;
        }
    }

    /**
     * Receives state changes and errors from the holder registered in preparePlayer.
     */
    class ExoPlayerListener implements ExoPlayerHolder.PlayerStateListener {

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            // Stops here once onDestroy has set the views to null.
            if (loadVideoPb == null) {
                return;
            }
            switch (playbackState) {
                case ExoPlayer.STATE_PREPARING:
                    if (mOnPlayerListener != null) {
                        mOnPlayerListener.preparing();
                    }
                    playing = true;
                    // On loop restarts after the first play, the spinner and cover are left alone
                    // so the loop does not flash.
                    if (isCycle && !isFirst) {
                    } else {
                        loadVideoPb.setVisibility(View.VISIBLE);
                        playerIv.setVisibility(View.GONE);
                        mSimpleDraweeView.setVisibility(View.VISIBLE);
                    }
                    break;
                // The play UI is reset only when neither looping nor controlled. After release,
                // the position is 0 and continuePlay is false, so a looping replay of the same URL
                // starts from the beginning.
                case ExoPlayer.STATE_ENDED:
                    if (!isCycle && !isShowMediaController) {
                        resetUi();
                    }
                    releasePlayer();
                    if (mOnPlayerListener != null) {
                        mOnPlayerListener.ended();
                    }
                    if (isCycle) {
                        preparePlayer(cacheUrl);
                    }
                    break;
                // An idle state reached through this listener is treated as a failure: listeners
                // get error() and the player is released.
                case ExoPlayer.STATE_IDLE:
                    if (mOnPlayerListener != null) {
                        mOnPlayerListener.error();
                    }
                    resetUi();
                    releasePlayer();
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    playing = true;
                    if (isCycle && !isFirst) {
                    } else {
                        loadVideoPb.setVisibility(View.VISIBLE);
                        playerIv.setVisibility(View.GONE);
                    }
                    break;
                // The first READY hides the cover and spinner and clears isFirst.
                case ExoPlayer.STATE_READY:
                    if (mOnPlayerListener != null) {
                        mOnPlayerListener.ready();
                    }
                    playing = true;
                    if (isCycle && !isFirst) {
                    } else {
                        mSimpleDraweeView.setVisibility(View.GONE);
                        loadVideoPb.setVisibility(View.GONE);
                        isFirst = false;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Exception e) {
            String errorString = null;
            if (e instanceof UnsupportedDrmException) {
                // Special case DRM failures.
                UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                // On API levels below 18, DRM is reported as not supported at all; above that, an
                // unsupported scheme gets its own message.
                errorString = getContext().getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
            }
            else if (e instanceof ExoPlaybackException
                    && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
                // A null decoder name means no decoder was chosen, so the message names the mime
                // type; otherwise it names the decoder that failed to start.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getContext().getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getContext().getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getContext().getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getContext().getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
            if (errorString != null) {
                Log.i("TextureViewListener", "errorString     " + errorString);
            }
            if (mOnPlayerListener != null) {
                mOnPlayerListener.error();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }
    }

    /**
     * Holds the URL until the texture exists, then prepares. When the texture is destroyed, the
     * player is released, and returning false leaves releasing the SurfaceTexture to the app, as
     * the platform listener contract defines.
     */
    private class TextureViewListener implements TextureView.SurfaceTextureListener {
        String url;

        TextureViewListener(String cacheUrl) {
            url = cacheUrl;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            preparePlayer(url);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            releasePlayer();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * Acts only while the play icon is hidden, which means playback UI is showing. It restores the
     * cover and play icon and hides the video and spinner.
     */
    public void resetUi() {
        if (playerIv.getVisibility() == View.GONE) {
            loadVideoPb.setVisibility(View.GONE);
            mSimpleDraweeView.setVisibility(View.VISIBLE);
            playerIv.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
        }
    }

    public void setStaticPic(String url) {
        FrescoHelper.loadUrl(url, mSimpleDraweeView);
    }

    /**
     * A full stop: it releases the player, unregisters the screen receiver and detaches the
     * controller. The controller field is cleared, so a later startPlayer looks it up again by id.
     */
    public void stopPlayer() {
        releasePlayer();
        resetUi();
        if (listener != null) {
            listener.unregister();
            listener = null;
        }
        if (mediaController != null)
            mediaController.setPlayerControl(null);
        mediaController = null;
        playing = false;
    }

    public void setNotifyPlayLayout(boolean flag) {
        isNotifyPlayLayout = flag;
    }

    /**
     * Uses "." plus the given extension when there is one, else the URI's last path segment, and
     * lets ExoPlayer's Util guess the type from that.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    public interface OnPlayerListener {
        void preparing();

        void ready();

        void ended();

        void error();
    }

    /**
     * continuePlay keeps this position even if preparePlayer finds a changed URL.
     */
    public void setPlayerPosition(long playerPosition) {
        this.playerPosition = playerPosition;
        continuePlay = true;
        preparePlayer(cacheUrl);
    }

    /**
     * Sets the position and continue flag, then runs the startPlayer flow for the given URL.
     */
    public void setPlayerPosition(long playerPosition, String cacheUrl) {
        this.playerPosition = playerPosition;
        continuePlay = true;
        startPlayer(cacheUrl);
    }

    private void notifyLayout() {
        // Only when enabled. Cover and texture heights are both set to MiracleApp.getStoredScreenWidth().
        if (isNotifyPlayLayout) {
            int count = MiracleApp.getStoredScreenWidth();
            ViewGroup.LayoutParams rootRlytParam = mSimpleDraweeView.getLayoutParams();
            rootRlytParam.height = count;
            mSimpleDraweeView.setLayoutParams(rootRlytParam);

            ViewGroup.LayoutParams rlparams = textureView.getLayoutParams();
            rlparams.height = count;
            textureView.setLayoutParams(rlparams);
        }
    }

    /**
     * Called by the controller's play button. The first play and any play after an end prepare
     * again from cacheUrl, while a paused player just resumes.
     */
    @Override
    public void start() {
        if (isFirst) {
            preparePlayer(cacheUrl);
        } else if (!isEnd) {
            continuePlayer();
        } else {
            preparePlayer(cacheUrl);
        }
    }

    @Override
    public void pause() {
    }

    /**
     * The controller calls this with true; only then does it pause.
     */
    @Override
    public void pause(boolean isClick) {
        if (isClick) {
            pausePlayer();
        }
    }

    /**
     * Returns 0 with no player, so the controller skips the seek bar update and leaves the total
     * label unchanged.
     */
    @Override
    public long getDuration() {
        if (mExoPlayer != null) {
            return mExoPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (mExoPlayer != null) {
            return mExoPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(long pos) {
        if (mExoPlayer != null) {
            mExoPlayer.seekTo(pos);
        }
    }

    /**
     * Returns the view's flag, which the controller uses to choose the button icon and to decide
     * between pause and start.
     */
    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        if (mExoPlayer != null) {
            return mExoPlayer.getBufferedPercentage();
        }
        return 0;
    }

    /**
     * Also reapplies the square layout when isNotifyPlayLayout is set.
     */
    public void setIsShowMediaController(boolean isShow) {
        isShowMediaController = isShow;
        notifyLayout();
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        mOnPlayerListener = listener;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
        notifyLayout();
    }

    /**
     * Read only in preparePlayer, so a change applies to the next player built.
     */
    public void setVoiceOn(boolean on) {
        this.voiceOn = on;
    }

    /**
     * Sends the platform music-service command broadcast asking any listening music player to
     * pause.
     */
    private void pauseMusic() {
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        getContext().sendBroadcast(intent);
    }

    /**
     * Stops everything, then drops the view references; ExoPlayerListener checks loadVideoPb for
     * null so late callbacks do nothing.
     */
    public void onDestroy() {
        stopPlayer();
        textureView = null;
        loadVideoPb = null;
        mSimpleDraweeView = null;
        playerIv = null;
        rootRlyt = null;
        mediaController = null;
    }
}
