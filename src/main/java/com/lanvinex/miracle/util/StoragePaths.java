/*
 * Builds file system paths for videos, images, cache files and pictures, creating each directory
 * with mkdirs if it does not exist yet. The new-file helpers name files with the current time in
 * milliseconds.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

public class StoragePaths {
	/**
	 * Public and mutable: changing it moves later calls to getVideoDirectory into another folder
	 * under the external storage root.
	 */
	public static String videoFolderName = "qupai_video_test";
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("");

	public static File getVideoDirectory() {
		File file = new File(
				Environment.getExternalStorageDirectory()
						+ File.separator + videoFolderName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}


    /**
     * 得到视频目录
     */
    public static String getRadioDirectory() {
        // Uses external storage when it is mounted and the system data directory otherwise. The
        // returned string always ends with a slash.
        File root = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() : Environment
                .getDataDirectory();
        StringBuffer str = new StringBuffer();
        str.append(root.getPath());
        str.append("/ZUN1/Radio/");

        File f = new File(str.toString());
        if (!f.exists()) {
            f.mkdirs();
        }

        return str.toString();
    }

    /**
     * 得到视频图片目录
     */
    public static String getRadioImageDirectory() {
        File root = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() : Environment
                .getDataDirectory();
        StringBuffer str = new StringBuffer();
        str.append(root.getPath());
        str.append("/ZUN1/Radio/Image/");

        File f = new File(str.toString());
        if (!f.exists()) {
            f.mkdirs();
        }

        return str.toString();
    }


    /**
     * 以当前时间戳生成视频路径
     */
    public static String newVideoPath() {
        String filePath;
        String millis = System.currentTimeMillis() + "";
        // A time of 123 milliseconds gives "…/ZUN1/Radio/video_123" with no extension. Two calls
        // in the same millisecond produce the same path.
        filePath = getRadioDirectory() + "video_" + millis + "";
        return filePath;
    }

    public static String newImagePath() {
        String filePath;
        String millis = System.currentTimeMillis() + "";
        // Same naming as newVideoPath, but in the image directory and with a ".png" extension.
        filePath = getRadioImageDirectory() + "image_" + millis + ".png";
        return filePath;
    }

    /**
     * 得到缓存目录, 以分隔符结尾
     */
    public static String getCachePath(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and the app's
        // internal cache directory is used then.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * 得到保存图片的目录, 以分隔符结尾
     */
    public static String getPicturePath(Context context) {
        // Falls back to the app's own files directory, unlike the radio paths, which fall back to
        // the system data directory.
        File root = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() : context.getFilesDir();
        File f = new File(root.getPath() + "/ZUN1/Picture/");
        if (!f.exists()) {
            f.mkdirs();
        }
        // File.getPath drops the trailing slash of the literal above, so the separator is added
        // back here.
        return f.getPath() + File.separator;
    }
}
