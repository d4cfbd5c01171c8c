package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A post card template: a white card with a picture place, which the editing screens fill, rotate
 * and size. The finished card is taken from it as a bitmap.
 */
public abstract class AbsTemplateView extends FrameLayout {

    private Bitmap mBitmap;

    public AbsTemplateView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        SimpleDraweeView picture = new SimpleDraweeView(context);
        picture.setId(getPictureId());
        addPicture(picture);
    }

    /**
     * The id the editing screens find the picture place by; called from the constructor.
     */
    protected abstract int getPictureId();

    /**
     * Puts the picture place into the card; called from the constructor.
     */
    protected abstract void addPicture(SimpleDraweeView picture);

    protected int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Draws the card as it is now into a new bitmap of the view's size, and keeps it.
     */
    public Bitmap saveBitmap() {
        mBitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(mBitmap));
        return mBitmap;
    }

    /**
     * The bitmap saveBitmap made last, or a new one if there is none.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return saveBitmap();
        }
        return mBitmap;
    }
}
