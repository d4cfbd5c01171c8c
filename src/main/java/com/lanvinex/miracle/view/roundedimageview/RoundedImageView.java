/*
 * Clips the normal ImageView drawing to a shape rebuilt on every draw from the current size. The
 * shape is an oval filling the view when riv_oval is set, and otherwise a rectangle with corners
 * of riv_corner_radius. Both attributes default to a plain rectangle with radius 0.
 */
package com.lanvinex.miracle.view.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvinex.miracle.R;

/**
 * Image view whose picture is cut to a rectangle with rounded corners, or to an oval.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius = 0f;
    private boolean oval = false;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
            cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0f);
            oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds cover the full view, padding included, so a size change needs no extra
        // handling.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Saving and restoring around super.onDraw keeps the clip from reaching anything drawn
        // later on this canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
