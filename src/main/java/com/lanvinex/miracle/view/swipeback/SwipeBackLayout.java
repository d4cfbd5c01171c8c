/*
 * A ViewDragHelper does the dragging, and touch events go to it while the gesture is enabled. Its
 * callback captures only the content, and only from a tracked edge. Each move stores the offset
 * and fraction that onLayout and drawChild use, and computeScroll drives the settle after release.
 * attachToActivity must run first, since until then there is no content view to capture.
 */
package com.lanvinex.miracle.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content and lets the user drag it off to the right from the left edge. A
 * drag released past the threshold (or flung right) slides the content out and finishes the
 * activity; otherwise the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    /**
     * This fraction of the content width, 0.3, decides a release that is not a fling, and crossing
     * it fires onScrollOverThreshold.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;
    /**
     * Only its top byte, the alpha, and its low 24 bits, the colour, are used; drawChild scales
     * the alpha by how far the content has moved.
     */
    private static final int SCRIM_COLOR = 0x99000000;

    public interface SwipeListener {
        /** state is one of ViewDragHelper's STATE_ values. */
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        /** Called once when a drag first passes the threshold. */
        void onScrollOverThreshold();
    }

    private Activity mActivity;
    private View mContentView;
    private final ViewDragHelper mDragHelper;
    private boolean mEnable = true;
    private int mEdgeFlag;
    private float mScrollPercent;
    private int mContentLeft;
    private boolean mIsScrollOverValid;
    private final List<SwipeListener> mListeners = new ArrayList<>();

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
        // Releases slower than 400dp per second reach onViewReleased with xvel 0, so the threshold
        // rule decides them.
        mDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
        setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlag = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Slides the content out to the right; the activity finishes when it is gone.
     */
    public void scrollToFinishActivity() {
        if (mContentView == null) {
            // Not attached yet: nothing to slide.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
            return;
        }
        // The slide runs through computeScroll, and onViewPositionChanged finishes the activity
        // once the content reaches its full width.
        mDragHelper.smoothSlideViewTo(mContentView, mContentView.getWidth(), 0);
        invalidate();
    }

    /**
     * Moves the activity's decor content into this layout and this layout into the decor view.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        // Gets the resource id of the theme's window background, or 0 when it is not a resource.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The window itself is transparent, so the content carries the window background.
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        // The decor's first child is removed before it is added here, because a view can have only
        // one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Multi-touch can hand the helper a pointer it never saw go down.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here even when no view has been
        // captured.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The content keeps its dragged offset across layouts.
        if (mContentView != null) {
            // Only the content is positioned, at mContentLeft with its measured size, instead of
            // running FrameLayout's own layout.
            mContentView.layout(mContentLeft, 0, mContentLeft + mContentView.getMeasuredWidth(),
                    mContentView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (child == mContentView && mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // Darkens what shows to the left of the content, less the further it is dragged.
            int alpha = (int) (((SCRIM_COLOR & 0xff000000) >>> 24) * (1 - mScrollPercent));
            int save = canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24 | (SCRIM_COLOR & 0xffffff));
            canvas.restoreToCount(save);
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // Returns true while a settle is still moving the view, and each such frame asks for
        // another.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Listeners hear each edge touch even when the touched view is not the content, and
            // arming here lets a new drag fire the threshold callback again.
            boolean edgeTouched = mDragHelper.isEdgeTouched(mEdgeFlag, pointerId);
            if (edgeTouched) {
                for (SwipeListener listener : mListeners) {
                    listener.onEdgeTouch(EDGE_LEFT);
                }
                mIsScrollOverValid = true;
            }
            return edgeTouched && view == mContentView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Returning 0 when left-edge tracking is off stops the helper from starting horizontal
            // drags.
            return (mEdgeFlag & EDGE_LEFT) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content can move only to the right, from 0 to its own width; a move to -20 stays
            // at 0.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            // For example, 270 of 900 pixels gives 0.3, which is enough to cross the threshold.
            mScrollPercent = Math.abs((float) left / changedView.getWidth());
            invalidate();
            // Dropping back under the threshold re-arms the callback.
            if (mScrollPercent < SCROLL_THRESHOLD && !mIsScrollOverValid) {
                mIsScrollOverValid = true;
            }
            if (mIsScrollOverValid && mScrollPercent >= SCROLL_THRESHOLD
                    && mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                mIsScrollOverValid = false;
                for (SwipeListener listener : mListeners) {
                    listener.onScrollOverThreshold();
                }
            }
            // Reaching full width, whether by drag or by settle, finishes the activity with no
            // exit animation.
            if (mScrollPercent >= 1 && mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling slides the content out and a leftward one slides it back. With
            // no fling the position decides: released at 0.35 it slides out, and at exactly 0.3 it
            // slides back.
            int left = xvel > 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD)
                    ? releasedChild.getWidth() : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : mListeners) {
                listener.onScrollStateChange(state, mScrollPercent);
            }
        }
    }
}
