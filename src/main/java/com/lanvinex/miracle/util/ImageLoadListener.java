/*
 * Shows an optional loading view when universal-image-loader starts an image and hides it on
 * success, failure or cancellation. When asked, it fades the loaded image in. A null loading view
 * is simply skipped in every callback.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载时显示loadingView, 加载结束后隐藏
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

    private boolean fadeIn;
    private View loadingView;

    /**
     * @param fadeIn 加载完成后图片是否渐显
     */
    public ImageLoadListener(Context context, boolean fadeIn, View loadingView) {
        this.fadeIn = fadeIn;
        this.loadingView = loadingView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        hideLoading();
        // Fades the target view from transparent to opaque over 300 ms; a null target view skips
        // the animation.
        if (fadeIn && view != null) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        hideLoading();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        hideLoading();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden loading view takes no layout space.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
