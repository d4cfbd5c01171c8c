/*
 * An ImageView that, in each of its constructors, prepares an anti-aliased Paint with a black
 * shadow layer and SRC_IN transfer mode. onDraw hands drawing straight to ImageView.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageWithShadowView extends ImageView {
    private Paint paint;

    public ImageWithShadowView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Black shadow with blur radius 5, offset 5 px right and 5 px down.
        paint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public ImageWithShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageWithShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
