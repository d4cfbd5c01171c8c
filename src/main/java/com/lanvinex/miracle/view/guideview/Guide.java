/*
 * Shows a guide by adding a full-screen MaskView to the activity's decor view: a translucent black
 * layer with a clear hole over the builder's target, holding the component views beside it.
 * Settings are read from the shared GuideBuilder when shown and drawn. show does nothing while a
 * mask is up; dismiss removes it and clears the field so the guide can be shown again.
 */
package com.lanvinex.miracle.view.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dark mask over the whole activity with a clear hole over the target view, and the builder's
 * components placed below the target (above it when the target sits in the lower half).
 */
public class Guide {

    private final GuideBuilder builder;
    private boolean shouldCheckLocInWindow = true;
    private MaskView maskView;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    /**
     * True (the default) shows the guide only if the target lies wholly inside the window.
     */
    public void setShouldCheckLocInWindow(boolean shouldCheckLocInWindow) {
        this.shouldCheckLocInWindow = shouldCheckLocInWindow;
    }

    public void show(Activity activity) {
        // Already shown or no target set: nothing happens and the listener is not called.
        if (maskView != null || builder.targetView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Rect target = new Rect();
        int[] location = new int[2];
        builder.targetView.getLocationInWindow(location);
        // Window coordinates, so the target rect can be compared with the decor's size and drawn
        // in the mask, which fills the decor.
        target.set(location[0], location[1], location[0] + builder.targetView.getWidth(),
                location[1] + builder.targetView.getHeight());
        if (shouldCheckLocInWindow && (target.left < 0 || target.top < 0
                || target.right > decor.getWidth() || target.bottom > decor.getHeight())) {
            return;
        }
        maskView = new MaskView(activity, target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Components go below a target centered in the upper half, above it otherwise; in a 1920
        // px tall decor, a target centered at y 500 has its components start at its bottom.
        boolean below = target.centerY() < decor.getHeight() / 2;
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Centered under or over the target, clamped at the left edge: target center x 50 with
            // a 200 px wide view gives 50 - 100 = -50, so 0.
            params.leftMargin = Math.max(0, target.centerX() - view.getMeasuredWidth() / 2);
            params.topMargin = below ? target.bottom : Math.max(0, target.top - view.getMeasuredHeight());
            maskView.addView(view, params);
        }
        decor.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (maskView == null) {
            return;
        }
        if (maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    @SuppressLint("ViewConstructor")
    private class MaskView extends FrameLayout {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final Rect target;

        MaskView(Context context, Rect target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            // Shifting alpha into the top byte gives black at that opacity; the default 150 gives
            // 0x96000000.
            paint.setColor(builder.alpha << 24);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // With even-odd filling, the target shape inside the full rect is drawn as a hole;
            // with overlayTarget no shape is added and the whole view is covered.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!builder.overlayTarget) {
                if (builder.graphStyle == GuideBuilder.CIRCLE) {
                    // The radius is half the target's larger side: a 200 by 100 target gets a
                    // radius of 100 around its center.
                    path.addCircle(target.exactCenterX(), target.exactCenterY(),
                            Math.max(target.width(), target.height()) / 2f, Path.Direction.CW);
                } else {
                    path.addRect(target.left, target.top, target.right, target.bottom, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && builder.autoDismiss) {
                dismiss();
            }
            // False when outsideTouchable leaves the touch unclaimed, so it goes on to the views
            // under the mask.
            return !builder.outsideTouchable;
        }
    }
}
