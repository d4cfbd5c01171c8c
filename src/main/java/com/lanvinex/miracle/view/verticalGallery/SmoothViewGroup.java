package com.lanvinex.miracle.view.verticalGallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of a view that rolls its content upwards one slot at a time. A slot is as tall as the view;
 * mSmoothMarginTop runs from -mHeight to 0 during a roll, calling doAnim() on every frame, and
 * afterwards mRepeatTimes counts the roll and doAnimFinish() prepares the next one. Subclasses lay
 * out their children from these fields.
 */
public abstract class SmoothViewGroup extends FrameLayout {

    private static final long ROLL_DURATION = 500;

    protected int mWidth;
    protected int mHeight;
    protected int mSmoothMarginTop;
    /** Rolls done so far. */
    protected int mRepeatTimes = 0;
    private ValueAnimator mAnimator;

    public SmoothViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Builds the children; called by the subclass when its data is set. */
    protected abstract void initView();

    /** Called on every frame of a roll, after mSmoothMarginTop has moved. */
    protected abstract void doAnim();

    /** Called after a roll, with mRepeatTimes already counting it. */
    protected abstract void doAnimFinish();

    /** True after an odd number of rolls. */
    protected boolean isOddCircle() {
        return mRepeatTimes % 2 == 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        if (mAnimator == null || !mAnimator.isRunning()) {
            mSmoothMarginTop = -h;
        }
    }

    /**
     * Rolls the content up by one slot. Ignored while a roll is running or before layout.
     *
     * @return whether a roll started
     */
    public boolean startSmooth() {
        if (mHeight == 0 || getChildCount() == 0 || (mAnimator != null && mAnimator.isRunning())) {
            return false;
        }
        mAnimator = ValueAnimator.ofInt(-mHeight, 0);
        mAnimator.setDuration(ROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSmoothMarginTop = (Integer) animation.getAnimatedValue();
                doAnim();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRepeatTimes++;
                mSmoothMarginTop = -mHeight;
                doAnimFinish();
                requestLayout();
            }
        });
        mAnimator.start();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
