/*
 * Downloads a file from a URL into zun1/dex on external storage with AsyncHttpClient and reports
 * the outcome through ResultCallback.onResult. On success it passes 0 with the saved file's
 * absolute path; when the folder can't be made or the request fails, it passes -1 with a message.
 */
package com.lanvinex.miracle.service.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvinex.miracle.click.ResultCallback;
import com.lanvinex.miracle.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * 补丁包下载: 下载到 zun1/dex 目录, 结果回调 0 与文件路径, 或 -1 与错误信息.
 * 回调发生在调用线程的 Looper 上, 故调用线程须有 Looper
 */
public class DexDownloader {

    private static final String TAG = "DexDownloader";

    public static void fetchFile(Context context, String url, final ResultCallback callback) {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "zun1"
                + File.separator + "dex";
        File dir = new File(dirPath);
        // The folder either exists already or has just been created. Otherwise the method fails
        // early with -1 and sends no request.
        if (!dir.exists() && !dir.mkdirs()) {
            callback.onResult(-1, "can not create " + dirPath);
            return;
        }
        // The saved file takes the last path segment of the URL as its name, so ".../a/fix.zip" is
        // saved as fix.zip. A URL with no path segment falls back to patch.zip.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "patch.zip";
        }
        final File target = new File(dir, name);
        new AsyncHttpClient().get(context, url, new FileAsyncHttpResponseHandler(target) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Logger.debug(TAG, "downloaded " + file.getAbsolutePath());
                callback.onResult(0, file.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Logger.debug(TAG, "download failed " + statusCode);
                // The partly written file is deleted, so a failed download leaves nothing behind
                // under that name.
                target.delete();
                // The message is the throwable's text, or the HTTP status code as text when there
                // is no throwable.
                callback.onResult(-1, throwable == null ? String.valueOf(statusCode) : throwable.getMessage());
            }
        });
    }
}
