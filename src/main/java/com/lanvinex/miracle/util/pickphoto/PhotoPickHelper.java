/*
 * Processes activity results for SOURCE_PHOTO requests and manages the file Uris used as output.
 * The photo's Uri comes from the result intent or, when the intent has none, from the host's pick
 * config. The Uri is turned into a file path, either directly for file Uris or through the
 * MediaStore DATA column, and the host receives exactly one of cancelled, failed or picked.
 */
package com.lanvinex.miracle.util.pickphoto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选图结果的处理与输出文件的管理
 */
public class PhotoPickHelper
{
    /**
     * 外部存储中以当前时间命名的输出文件
     */
    public static Uri createDefaultOutputUri()
    {
        // The name uses the current millisecond, so calls in different milliseconds give different
        // files; only the Uri is built, and no file is created.
        File file = new File(Environment.getExternalStorageDirectory(),
                "pick_photo_" + System.currentTimeMillis() + ".jpg");
        return Uri.fromFile(file);
    }

    /**
     * 处理SOURCE_PHOTO请求的结果, 其他请求码忽略
     */
    public static void handleActivityResult(PhotoPickHost host, int requestCode, int resultCode, Intent data)
    {
        if (requestCode != PickPhotoConfig.SOURCE_PHOTO)
        {
            return;
        }
        // Cancellation is checked before RESULT_OK, so it goes to onPickCancelled and not to
        // onPickFailed.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            host.onPickCancelled();
            return;
        }
        if (resultCode != Activity.RESULT_OK)
        {
            host.onPickFailed("result code " + resultCode);
            return;
        }
        // Prefers the Uri in the returned intent; without one it uses the outputUri from the
        // host's config, and gives null when both are absent.
        Uri uri = data != null && data.getData() != null ? data.getData()
                : host.getPickConfig() != null ? host.getPickConfig().outputUri : null;
        String path = toPath(host.getActivity(), uri);
        if (path == null)
        {
            host.onPickFailed("no photo");
        }
        else
        {
            host.onPhotoPicked(path);
        }
    }

    private static String toPath(Activity activity, Uri uri)
    {
        if (uri == null)
        {
            return null;
        }
        if ("file".equals(uri.getScheme()))
        {
            // File Uris already carry the path, so no query is needed.
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            // An empty cursor gives null. The cursor is closed in finally on every path after the
            // query.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * 删除输出文件
     */
    public static void clearOutputFile(Uri uri)
    {
        // Only file-scheme Uris are deleted; content Uris and null are ignored, and the result of
        // delete is not checked.
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null)
        {
            new File(uri.getPath()).delete();
        }
    }
}
