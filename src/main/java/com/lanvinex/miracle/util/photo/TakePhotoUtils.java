package com.lanvinex.miracle.util.photo;

import org.devio.takephoto.app.a_2;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TakePhotoOptions;

public class TakePhotoUtils {
    public static void applyTakePhotoOptions(a_2 takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.a(false);
        builder.b(true);
        takePhoto.a(builder.create());
    }

    public static void applyCompressConfig(a_2 takePhoto) {
        // The first compression builder value is 100 * 1024 = 102400 and the second is 800.
        takePhoto.a(new CompressConfig.Builder()
                .a(100 * 1024)
                        .b(800)
                        .c(true)
                        .create(),
                true
        );
    }


    public static CropOptions buildCropOptions(int aspectX, int aspectY) {
        CropOptions.Builder builder = new CropOptions.Builder();
        // aspectY goes to a() and aspectX to b(), the reverse of the parameter order.
        builder.a(aspectY).b(aspectX);
        builder.a(false);
        return builder.create();
    }

    // Other names callers use for the three helpers above.
    public static void configCompress(a_2 takePhoto) {
        applyCompressConfig(takePhoto);
    }

    public static void initCompress(a_2 takePhoto) {
        applyCompressConfig(takePhoto);
    }

    public static void configTakePhotoOptions(a_2 takePhoto) {
        applyTakePhotoOptions(takePhoto);
    }

    public static void initOptions(a_2 takePhoto) {
        applyTakePhotoOptions(takePhoto);
    }

    public static CropOptions getCropOptions(int aspectX, int aspectY) {
        return buildCropOptions(aspectX, aspectY);
    }
}
