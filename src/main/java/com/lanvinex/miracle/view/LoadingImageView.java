/*
 * A LinearLayout that pairs an image with a loading indicator from loading_imageview and starts in
 * the loading state. start and stop switch which of the two is visible. displayImage loads a URL
 * into imgView with Universal Image Loader and placeholder options. On completion it rescales the
 * bitmap to the stored screen width with the same aspect ratio, shows it, and switches to the
 * image through stop.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.ImageOptions;

public class LoadingImageView extends LinearLayout {

    private ImageView imgView;

    private RelativeLayout rlContainer;

    private ImageView loadingGifView;


    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingImageView(Context context) {
        super(context);
        initView();
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.loading_imageview, this);
        rlContainer = (RelativeLayout) findViewById(R.id.rl_loading_container);
        imgView = (ImageView) findViewById(R.id.img_loading_pic);
        loadingGifView = (ImageView) findViewById(R.id.gif_loading_loading);
        // Starts in the loading state, so the indicator shows until a load completes.
        start();
    }

    public ImageView getImageView() {
        return imgView;
    }

    public View getLoadingImg() {
        return loadingGifView;
    }

    public void stop(){
        imgView.setVisibility(VISIBLE);
        loadingGifView.setVisibility(GONE);
    }

    public void start(){
        imgView.setVisibility(GONE);
        loadingGifView.setVisibility(VISIBLE);
    }

    /**
     * 设置加载容器的布局参数
     *
     * @param params 布局参数
     */
    public void setLoadingLayoutParam(LayoutParams params) {
        // The params apply to the inner container, not to this view.
        rlContainer.setLayoutParams(params);
    }

    public void displayImage(String url) {
    ImageLoader.getInstance().displayImage(url,imgView, ImageOptions.getPlaceholderOptions(),new SimpleImageLoadingListener(){
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
           MiracleApp app = (MiracleApp) getContext().getApplicationContext();
            int screenWidth = MiracleApp.getStoredScreenWidth();
            // Scales to width getStoredScreenWidth() and keeps the aspect ratio, with integer truncation.
            // A 400×300 image at 1080 gives 300 × 1080 / 400 = 810.
            int scaleHeight = loadedImage.getHeight()*screenWidth/loadedImage.getWidth();
            // A zero screen width, or a very flat image, leaves the indicator showing. For
            // example, 1200×2 at 500 gives 2 × 500 / 1200 = 0.
            if (screenWidth == 0 || scaleHeight == 0) {
                return;
            } else {
                // false turns off bilinear filtering, so scaling picks the nearest pixels.
                Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, screenWidth, scaleHeight, false);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
                // Only a completed load switches to the image; a failed or cancelled load keeps
                // the indicator visible.
                stop();
                super.onLoadingComplete(imageUri, view, bitmap);
            }
        }
    });

    }
}
