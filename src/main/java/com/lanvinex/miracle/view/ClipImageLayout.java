/*
 * One ImageView draws the picture through a shared Matrix. Loading, rotating, resizing and
 * changing the fill setting all rebuild that matrix in fitToFrame, while pinch and drag gestures
 * add scale and translation on top of it. The frame comes from the view size in onSizeChanged, and
 * dispatchDraw paints the mask and outline over the image.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Photo cropper: shows a picture behind a square frame, darkened outside it. The picture can be
 * moved and pinched, turned by 90 degrees, and fitted inside the frame or made to fill it; clip()
 * returns what lies inside the frame.
 */
public class ClipImageLayout extends FrameLayout {

    /** Largest side a loaded picture keeps, to bound memory. */
    private static final int MAX_SIDE = 1280;

    private final ImageView imageView;
    /**
     * Current placement of the picture in view pixels; gestures add to it and fitToFrame replaces
     * it.
     */
    private final Matrix matrix = new Matrix();
    private final Rect frame = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Bitmap bitmap;
    private boolean autoFill = false;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        // With the MATRIX scale type the image view applies imageMatrix as given, so only this
        // class's math decides placement.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        maskPaint.setColor(0xAA000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point between the fingers in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives distances as previous minus current position, so they are
                // negated to make the picture follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Loads the picture at a local path (a "file://" prefix is allowed).
     */
    public void setClipImage(String path) {
        if (path == null) {
            return;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the picture size without allocating its pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until the longer side fits MAX_SIDE. A 4000x3000 photo tries
        // 4000, then 2000, then 1000, so sample is 4 and it decodes to about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        setBitmap(BitmapFactory.decodeFile(path, options));
    }

    private void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        imageView.setImageBitmap(bitmap);
        fitToFrame();
    }

    /**
     * True scales the picture to cover the whole frame, false to fit inside it.
     */
    public void setAutoFill(boolean autoFill) {
        this.autoFill = autoFill;
        fitToFrame();
    }

    /**
     * Turns the picture a quarter turn clockwise and fits it again.
     */
    public void rotate() {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(90);
        // The turned copy goes through setBitmap, so it is refitted and any earlier pan or zoom is
        // lost.
        setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
    }

    /**
     * The part of the picture inside the frame, as it is shown, or null before the view is laid out.
     */
    public Bitmap clip() {
        if (frame.isEmpty()) {
            return null;
        }
        // Only the image view is drawn, so the dark mask and outline from dispatchDraw stay out of
        // the result, which has screen resolution rather than source resolution.
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(full));
        Bitmap clipped = Bitmap.createBitmap(full, frame.left, frame.top, frame.width(), frame.height());
        // createBitmap can hand back its source; recycling it then would spoil the result, hence
        // the identity check.
        if (clipped != full) {
            full.recycle();
        }
        return clipped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is the largest centred square with a small margin.
        int side = Math.min(w, h) - 2 * (int) (20 * getResources().getDisplayMetrics().density);
        // Keeps the side positive. A 1080x1920 view at density 3 gets side 960, spanning 60..1020
        // across and 480..1440 down.
        side = Math.max(side, 1);
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitToFrame();
    }

    private void fitToFrame() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        float scaleX = (float) frame.width() / bitmap.getWidth();
        float scaleY = (float) frame.height() / bitmap.getHeight();
        // Fit takes the smaller ratio so the whole picture shows; fill takes the larger so no gap
        // remains. A 2000x1000 picture in a 960 frame gives 0.48 and 0.96, so fit shows 960x480
        // and fill shows 1920x960.
        float scale = autoFill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch away from the child sends all gestures to onTouchEvent below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        maskPath.reset();
        // With EVEN_ODD, the area inside both rectangles stays unfilled, so the dark paint covers
        // only what lies outside the frame.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRect(frame.left, frame.top, frame.right, frame.bottom, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
