/*
 * Builds each universal-image-loader option set once, on first request, and returns the same
 * object afterwards. All sets cache in memory and on disk and honour EXIF orientation. They differ
 * only in placeholder images and bitmap config.
 */
package com.lanvinex.miracle.util;

import android.graphics.Bitmap;

import com.lanvinex.miracle.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * universal-image-loader的显示参数
 */
public class DisplayOptions {

    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions avatarOptions;
    private static DisplayImageOptions iconOptions;
    private static DisplayImageOptions activityOptions;
    private static DisplayImageOptions photoOptions;

    /**
     * Shared base for the placeholder sets: the same loading drawable is shown while loading, for
     * an empty URI and on failure.
     */
    private static DisplayImageOptions.Builder placeholderBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.icon_surface_loading)
                .showImageForEmptyUri(R.drawable.icon_surface_loading)
                .showImageOnFail(R.drawable.icon_surface_loading);
    }

    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            // RGB_565 takes two bytes per pixel instead of four and has no alpha channel.
            defaultOptions = placeholderBuilder().bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions getAvatarOptions() {
        if (avatarOptions == null) {
            // Avatars and icons keep the loader's default bitmap config, unlike the default and
            // activity sets.
            avatarOptions = placeholderBuilder().build();
        }
        return avatarOptions;
    }

    public static DisplayImageOptions getIconOptions() {
        if (iconOptions == null) {
            iconOptions = placeholderBuilder().build();
        }
        return iconOptions;
    }

    public static DisplayImageOptions getActivityOptions() {
        if (activityOptions == null) {
            activityOptions = placeholderBuilder().bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return activityOptions;
    }

    /**
     * 大图: 不设占位图, 加载进度由调用处显示
     */
    public static DisplayImageOptions getPhotoOptions() {
        if (photoOptions == null) {
            // Built from a fresh builder rather than placeholderBuilder, so no drawable shows
            // while loading or on failure.
            photoOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return photoOptions;
    }
}
