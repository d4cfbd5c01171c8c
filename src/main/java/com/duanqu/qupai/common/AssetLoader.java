/*
 * Loads files from the Android asset store, either as bitmaps or as strings. An asset is addressed
 * by a relative path, or by a URI whose host and path are joined into that relative path. The
 * Context and URI overloads only translate their argument and delegate to the
 * AssetManager-and-path versions, which open and close the stream.
 */
package com.duanqu.qupai.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

public class AssetLoader {
    private static final String TAG = "AssetLoader";
    /**
     * Returns null when the asset cannot be opened, and whatever BitmapFactory gives for data it
     * cannot decode. The stream is closed in finally, and a failed close is only logged, so the
     * decoded bitmap is still returned.
     */
    public static Bitmap loadBitmap(AssetManager am, String path) {
        InputStream in;

        try {
            in = am.open(path);
        }
        catch (IOException e) {
            Log.e(TAG, "failed to open asset: " + path, e);
            return null;
        }

        try {
            return BitmapFactory.decodeStream(in);
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {
                Log.e(TAG, "failed to close asset: " + path, e);
            }
        }
    }

    public static Bitmap loadBitmap(Context context, String path) {
        return loadBitmap(context.getAssets(), path);
    }
    public static Bitmap loadBitmap(AssetManager am, URI uri) {
        return loadBitmap(am, getPath(uri));
    }

    /**
     * Unlike loadBitmap, an open failure propagates as IOException; only a failed close is
     * swallowed and logged.
     */
    public static String readString(AssetManager am, String path) throws IOException {
        InputStream is = am.open(path);
        Reader rd = new InputStreamReader(is);
        try {
            return CharStreams.toString(rd);
        }
        finally {
            try {
                is.close();
            }
            catch (IOException e) {
                Log.e(TAG, "failed to close asset: " + path, e);
            }
        }
    }

    public static String readString(AssetManager am, Uri uri) throws IOException {
        return readString(am, getPath(uri));
    }

    public static String getPath(Uri uri) {
        return uri.getHost() + uri.getPath();
    }

    public static String getPath(URI uri) {
        return uri.getHost() + uri.getPath();
    }
}
