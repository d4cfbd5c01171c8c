/*
 * Resolves the app's file storage directory, preferring external files and falling back to
 * internal storage, and creates the directory when it is absent.
 */
package com.lanvinex.miracle.util;

import android.content.Context;

import java.io.File;

/**
 * 应用的文件存储目录
 */
public class StorageUtil {

    /**
     * 外部存储可用时为应用的外部文件目录, 否则为内部文件目录
     */
    public static File getStorageDir(Context context) {
        // getExternalFilesDir returns null when external storage is not available, which triggers
        // the internal fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 存储目录路径, 以分隔符结尾
     */
    public static String getStoragePath(Context context) {
        // The trailing separator lets callers append a file name directly, as in
        // getStoragePath(ctx) + "a.jpg".
        return getStorageDir(context).getPath() + File.separator;
    }
}
