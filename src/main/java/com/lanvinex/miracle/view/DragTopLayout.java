/*
 * ViewDragHelper moves the second child vertically, and its callbacks update contentTop, report a
 * ratio and switch the panel state. onLayout places the content at contentTop after the normal
 * layout. For COLLAPSED or EXPANDED it snaps to that end; during SLIDING it keeps the last dragged
 * top, so a relayout does not undo a drag. Settling after release runs frame by frame through
 * computeScroll.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two children: a top panel and the content below it. While touch mode is on, the content can be
 * dragged up over the panel (collapsed) and down again (expanded); on release it settles to the
 * nearer end. With over-drag on, the content can be pulled further down, and released there it
 * asks the listener to refresh. It starts expanded.
 */
public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        COLLAPSED(0),
        EXPANDED(1),
        SLIDING(2);

        private final int value;

        PanelState(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        /** ratio is 0 collapsed, 1 expanded, above 1 over-dragged. */
        void onSliding(float ratio);

        void onRefresh();
    }

    private final ViewDragHelper dragHelper;
    private View topView;
    private View dragContentView;
    private int topViewHeight;
    /**
     * A value of -1 means not yet laid out, so the first layout puts the content just below the
     * panel.
     */
    private int contentTop = -1;
    private boolean touchMode = true;
    private boolean overDrag = true;
    private PanelState panelState = PanelState.EXPANDED;
    private PanelListener panelListener;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public DragTopLayout listener(PanelListener listener) {
        this.panelListener = listener;
        return this;
    }

    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public void setOverDrag(boolean overDrag) {
        this.overDrag = overDrag;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are taken once, after inflation. With fewer than two, touches are ignored
        // and onLayout keeps the default placement.
        if (getChildCount() >= 2) {
            topView = getChildAt(0);
            dragContentView = getChildAt(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragContentView == null) {
            return;
        }
        // The panel height is read on each layout, so a panel that changes size moves the expanded
        // stop with it.
        topViewHeight = topView.getHeight();
        if (contentTop < 0 || panelState == PanelState.EXPANDED) {
            contentTop = topViewHeight;
        } else if (panelState == PanelState.COLLAPSED) {
            contentTop = 0;
        }
        dragContentView.layout(dragContentView.getLeft(), contentTop, dragContentView.getRight(),
                contentTop + dragContentView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMode || dragContentView == null) {
            return false;
        }
        // An IllegalArgumentException from the helper is treated as not intercepting rather than
        // being thrown on.
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchMode || dragContentView == null) {
            return false;
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves the view one step; while settling goes on, another frame is requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setPanelState(PanelState state) {
        // The listener hears only real changes, not every pixel of a drag within one state.
        if (panelState != state) {
            panelState = state;
            if (panelListener != null) {
                panelListener.onPanelStateChanged(state);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragContentView;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive range lets the helper start vertical drags; it stays the panel height
            // even when over-drag allows more.
            return topViewHeight;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // With a 300px panel, over-drag allows tops 0..600, otherwise 0..300; negative tops
            // are clamped to 0.
            int max = overDrag ? topViewHeight * 2 : topViewHeight;
            return Math.max(0, Math.min(top, max));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentTop = top;
            if (topViewHeight > 0 && panelListener != null) {
                // Top 150 of a 300px panel gives 0.5, and top 450 gives 1.5.
                panelListener.onSliding((float) top / topViewHeight);
            }
            // The comparisons are exact, so an over-dragged top above the panel height counts as
            // SLIDING.
            if (top == 0) {
                setPanelState(PanelState.COLLAPSED);
            } else if (top == topViewHeight) {
                setPanelState(PanelState.EXPANDED);
            } else {
                setPanelState(PanelState.SLIDING);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            // Refresh fires on any release below the expanded stop, before the content settles
            // back.
            if (top > topViewHeight && panelListener != null) {
                panelListener.onRefresh();
            }
            // A downward fling expands and an upward one collapses, even from an over-drag. With
            // no velocity the nearer stop wins: in a 300px panel, top 151 expands and top 150
            // collapses.
            boolean expand = yvel > 0 || (yvel == 0 && top > topViewHeight / 2);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? topViewHeight : 0);
            invalidate();
        }
    }
}
