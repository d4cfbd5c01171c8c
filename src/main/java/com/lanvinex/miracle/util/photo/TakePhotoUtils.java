/*
 * Applies the app's shared TakePhoto settings: capture options, compression of each photo, and
 * crop options built from an aspect ratio. Each helper configures the given TakePhoto instance in
 * place, except buildCropOptions, which returns new options.
 */
package com.lanvinex.miracle.util.photo;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TakePhotoOptions;

public class TakePhotoUtils {
    public static void applyTakePhotoOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // The library's own gallery is turned off and image correction is turned on.
        builder.setWithOwnGallery(false);
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * enableReserveRaw(true) keeps the raw image alongside the compressed copy.
     */
    public static void applyCompressConfig(TakePhoto takePhoto) {
        // The max size is 100 * 1024 = 102400 bytes and the max pixel 800.
        takePhoto.onEnableCompress(new CompressConfig.Builder()
                .setMaxSize(100 * 1024)
                        .setMaxPixel(800)
                        .enableReserveRaw(true)
                        .create(),
                true
        );
    }


    public static CropOptions buildCropOptions(int aspectX, int aspectY) {
        CropOptions.Builder builder = new CropOptions.Builder();
        // aspectY goes to setAspectX() and aspectX to setAspectY(), the reverse of the parameter order.
        builder.setAspectX(aspectY).setAspectY(aspectX);
        // setWithOwnCrop(false) leaves the library's own crop tool unused; for example,
        // buildCropOptions(16, 9) gives aspect X 9 and aspect Y 16.
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    // Other names callers use for the three helpers above.
    public static void configCompress(TakePhoto takePhoto) {
        applyCompressConfig(takePhoto);
    }

    public static void initCompress(TakePhoto takePhoto) {
        applyCompressConfig(takePhoto);
    }

    public static void configTakePhotoOptions(TakePhoto takePhoto) {
        applyTakePhotoOptions(takePhoto);
    }

    public static void initOptions(TakePhoto takePhoto) {
        applyTakePhotoOptions(takePhoto);
    }

    public static CropOptions getCropOptions(int aspectX, int aspectY) {
        return buildCropOptions(aspectX, aspectY);
    }
}
