/*
 * Static forwarding to BitmapUtils: saveBitmap goes to BitmapUtils.saveBitmap, while compressImage
 * and processImage both call BitmapUtils.compressImage with the same two paths and return its
 * string unchanged.
 */
package com.lanvinex.miracle.util;

import android.graphics.Bitmap;

/**
 * 图片保存与压缩, 同BitmapUtils
 */
public class ImageUtil {

    public static String saveBitmap(Bitmap bitmap, String saveFilePath) {
        return BitmapUtils.saveBitmap(bitmap, saveFilePath);
    }

    public static String compressImage(String fullFilePath, String destFilePath) {
        return BitmapUtils.compressImage(fullFilePath, destFilePath);
    }

    /**
     * 处理(压缩)图片并保存, 同compressImage
     */
    public static String processImage(String fullFilePath, String destFilePath) {
        return BitmapUtils.compressImage(fullFilePath, destFilePath);
    }
}
