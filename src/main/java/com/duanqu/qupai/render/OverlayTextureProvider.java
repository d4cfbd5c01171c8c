/*
 * Plays a video asset through MediaPlayer into a SurfaceTexture backed by an external OES texture,
 * so GL passes can sample the decoded frames. realize creates the texture, SurfaceTexture and
 * Surface on the GL thread. start then resets the player, opens the asset, attaches the Surface
 * and prepares asynchronously, and onPrepared starts looping playback. update latches the newest
 * frame and its transform. unrealize frees the GL-side objects, while release frees the player.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.duanqu.qupai.gl.Texture;

import java.io.IOException;

public final class OverlayTextureProvider implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "OverlayTextureProvider";
    private final MediaPlayer _MediaPlayer;
    private final AssetManager _Assets;
    private SurfaceTexture _SurfaceTexture;
    private Surface _Surface;
    private Texture _Texture;
    private String _Source;

    public OverlayTextureProvider(AssetManager assetManager) {
        _MediaPlayer = new MediaPlayer();
        _MediaPlayer.setOnPreparedListener(this);
        _MediaPlayer.setOnErrorListener(this);
        _MediaPlayer.setOnCompletionListener(this);
        _Assets = assetManager;
    }

    public void setDataSource(String fileName) {
        _Source = fileName;
    }

    public Texture getTexture() {
        return _Texture;
    }

    public void realize(SurfaceTexture.OnFrameAvailableListener listener) {
        int texture[] = new int[1];
        GLES20.glGenTextures(1, texture, 0);

        _Texture = new Texture();
        _Texture.id = texture[0];
        _Texture.target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

        _SurfaceTexture = new SurfaceTexture(texture[0]);
        _SurfaceTexture.setOnFrameAvailableListener(listener);
        _Surface = new Surface(_SurfaceTexture);
    }

    public void setSurface(Surface surface) {
        _Surface = surface;
    }

    public void start() {
        try {
            // Only IOException is caught below, so calling start before setDataSource or realize
            // throws IllegalStateException to the caller.
            if (_Source == null || _Surface == null) {
                throw new IllegalStateException();
            }
            // Resetting returns the player to idle, so setDataSource is allowed even when a
            // previous source was loaded.
            _MediaPlayer.reset();
            AssetFileDescriptor fd = null;
            try {
                fd = _Assets.openFd(_Source);
                _MediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                if (fd != null) {
                    // The descriptor can be closed once setDataSource returns, because the player
                    // keeps its own reference to the file.
                    fd.close();
                }
            }
            _MediaPlayer.setSurface(_Surface);
            _MediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failure to open the asset is routed to onError, which only logs. The player then
            // stays idle and isPlaying reports false.
            onError(_MediaPlayer, 0, 0);
        }
    }

    public void stop() {
        _MediaPlayer.reset();
    }

    public void unrealize() {
        if (_Texture != null) {
            GLES20.glDeleteTextures(1, new int[]{_Texture.id}, 0);
            _Texture = null;
        }
        if (_SurfaceTexture != null) {
            _SurfaceTexture.release();
            _SurfaceTexture = null;
        }
        if (_Surface != null) {
            _Surface.release();
            _Surface = null;
        }
    }

    public Boolean isPlaying() {
        return _MediaPlayer.isPlaying();
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        _MediaPlayer.setLooping(true);
        if (_MediaPlayer.isPlaying()) {
            return;
        }
        if (_Surface != null) {
            _MediaPlayer.start();
        }
    }

    /**
     * The texture's GL context must be current. This replaces the texture with the newest decoded
     * frame and writes the texture transform into matrix, which needs at least 16 elements.
     */
    public void update(float[] matrix) {
        _SurfaceTexture.updateTexImage();
        _SurfaceTexture.getTransformMatrix(matrix);
    }

    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        Log.e(TAG, "MediaPlayer error " + i + " " + i2);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        _MediaPlayer.start();
    }

    public void release() {
        _MediaPlayer.release();
    }
}
