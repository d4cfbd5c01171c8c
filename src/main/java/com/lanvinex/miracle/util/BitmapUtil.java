/*
 * Bitmap helpers: PNG encoding through BitmapUtils, a media-scanner broadcast so a saved file
 * shows in the gallery, a cheap blur made by shrinking and re-enlarging, and rounded-corner
 * masking. Only toPngBytes needs the lazily created instance; the other methods are static.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片的转换、模糊、圆角处理
 */
public class BitmapUtil {

    private static BitmapUtil instance;

    /**
     * Receives the blurred bitmap, synchronously on the thread that called blurIntoViewSized.
     */
    public interface BitmapCallback {
        void complete(Bitmap bitmap);
    }

    private BitmapUtil() {
    }

    public static BitmapUtil getInstance() {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    /**
     * 转为PNG数据, 同BitmapUtils.toPngBytes
     */
    public byte[] toPngBytes(Bitmap bitmap) {
        return BitmapUtils.toPngBytes(bitmap);
    }

    /**
     * 通知媒体库扫描新文件, 使其出现在相册中
     */
    public static void scanMediaFile(String path, Context context) {
        // With no path or no context, nothing is broadcast.
        if (path == null || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * 把图片缩放到width*height并做模糊处理, 结果交给callback. 可在工作线程调用, 不操作imageView
     *
     * @param radius 模糊半径, 越大越模糊
     */
    public static void blurIntoViewSized(Context context, Bitmap source, ImageView imageView, float radius,
                                         BitmapCallback callback, int width, int height) {
        // A missing source or a non-positive target size returns without calling the callback.
        if (source == null || width <= 0 || height <= 0) {
            return;
        }
        // 先按半径缩小再放大, 放大时的双线性插值即模糊效果
        int factor = Math.max(1, (int) radius);
        // Each side is kept at least 1 pixel, so a 5-pixel target with factor 8 still gives a
        // valid size instead of 0.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / factor), Math.max(1, height / factor), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
        // createScaledBitmap can return its input unchanged when no resize is needed. The
        // intermediate bitmap is therefore recycled only when it is a separate object from the
        // result.
        if (small != blurred) {
            small.recycle();
        }
        if (callback != null) {
            callback.complete(blurred);
        }
    }

    /**
     * 生成圆角图片
     */
    public static Bitmap roundCorners(Bitmap source, int radius) {
        // Draws a rounded rectangle as a mask on a transparent ARGB_8888 canvas of the source's
        // size. It then paints the source with SRC_IN, so only pixels inside the rounded shape are
        // kept.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }
}
