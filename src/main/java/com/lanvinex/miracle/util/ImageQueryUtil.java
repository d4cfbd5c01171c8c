package com.lanvinex.miracle.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查询相册中的图片, 最新的在前
 */
public class ImageQueryUtil {

    /**
     * 每张图片一项: "data"为可供图片加载的file://地址, "path"为文件路径
     */
    public static List<HashMap<String, String>> queryImages(Context context) {
        List<HashMap<String, String>> images = new ArrayList<HashMap<String, String>>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor from the resolver yields an empty list.
        if (cursor == null) {
            return images;
        }
        try {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows without a stored path are skipped.
                if (path == null) {
                    continue;
                }
                HashMap<String, String> image = new HashMap<String, String>();
                image.put("path", path);
                image.put("data", "file://" + path);
                images.add(image);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return images;
    }
}
