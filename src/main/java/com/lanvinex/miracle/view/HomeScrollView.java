/*
 * A ScrollView whose first child holds a background image (iv_background) that stretches while the
 * user drags past the top or bottom edge and snaps back on release. The image's base height is
 * about two-thirds of the stored screen width. On ACTION_DOWN, dispatchTouchEvent records which
 * edges are reached. On ACTION_MOVE it turns 35% of the drag into extra image height through
 * scaleIV. On up or cancel it restores the base height and clears the flags. Every event is still
 * passed to ScrollView, so normal scrolling goes on. Touch handling needs onFinishInflate to have
 * found a child; without one the view acts as a plain ScrollView.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;

/**
 * ScrollView拉伸处理，背景图片的宽度-1/3
 */
public class HomeScrollView extends ScrollView {
    private static final String TAG = "ElasticScrollView";

    private static final int ANIM_TIME = 300;
    /**
     * Fraction of finger travel added to the image height: a 100 px drag gives (int)(100 × 0.35) =
     * 35 px.
     */
    private static final float MOVE_FACTOR = 0.35f;
    private static final float WIDTH_SCALE_RATE = 0.66666f;//图片显示原来的2/3，即少1/3

    private ImageView iv;
    /**
     * Base height of the background image in pixels, set in init. While it is 0, scaleIV does
     * nothing.
     */
    private int nScreenWidth;

    /**
     * First child, set in onFinishInflate. While it is null, dispatchTouchEvent skips all stretch
     * handling.
     */
    private View contentView;

    /**
     * Y of the point from which the current drag distance is measured.
     */
    private float startY;

    /**
     * Edge flags taken at gesture start and re-taken during moves that have not yet reached an
     * edge.
     */
    private boolean canPullDown = false;
    private boolean canPullUp = false;

    /**
     * True once a stretch has been applied in this gesture. Up or cancel restores the image only
     * when it is set.
     */
    private boolean isMoved = false;

    public HomeScrollView(Context context) {
        super(context);
    }

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            init();
        }
    }

    private void init() {
        MiracleApp app = (MiracleApp) getContext().getApplicationContext();
        // Base image height is getStoredScreenWidth() times about 2/3, truncated. For example, 1080 gives
        // 719 (1080 × 0.66666 = 719.99). A result of 0 disables all resizing in scaleIV.
        nScreenWidth = (int) (MiracleApp.getStoredScreenWidth() * WIDTH_SCALE_RATE);

        // findViewById gives null if the layout lacks this id, and scaleIV then returns early on
        // every call.
        iv = (ImageView) contentView.findViewById(R.id.iv_background);

        // Applies the base height before any touch happens.
        scaleIV(0);
    }

    /**
     * 根据图片编辑控件的高度适配
     *
     */
    private void scaleIV(int addHeight) {
        if (iv == null || nScreenWidth == 0) {
            return;
        }

        ViewGroup.LayoutParams para = iv.getLayoutParams();

        // addHeight is negative when pulling up. Dragging up 100 px at the bottom gives offset
        // -35, so a 719 px image becomes 684 px.
        para.height = nScreenWidth + addHeight;

        iv.setLayoutParams(para);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (contentView == null) {
            return;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Edge state at finger-down decides which drag directions may stretch.
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                startY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // If the drag began mid-content, startY is re-anchored on every move until an edge
                // is reached. The stretch then counts only from that point, not from the first
                // touch.
                if (!canPullDown && !canPullUp) {
                    startY = ev.getY();
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                    break;
                }
                int deltaY = (int) (ev.getY() - startY);

                //下拉且deltaY大于0或上拉且deltaY小于0或两个都可以的情况下，都移动
                boolean shouldMove = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0) || (canPullUp && canPullDown);

                if (shouldMove) {

                    // When both flags are set (content shorter than the viewport), either
                    // direction stretches.
                    int offset = (int) (deltaY * MOVE_FACTOR);

                    scaleIV(offset);

                    isMoved = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // With no stretch, the flags are kept. The next ACTION_DOWN recomputes both
                // flags.
                if (!isMoved) {
                    break;
                }

                scaleIV(0);

                canPullDown = false;
                canPullUp = false;
                isMoved = false;
                break;

            default:
                break;
        }
        // Events always reach ScrollView, so scrolling still works while the image stretches.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否滑动到ScrollView顶部
     *
     * @return true-滑动到顶部
     */
    private boolean isCanPullDown() {
        // Also true when the content does not fill the viewport plus scroll, for example content
        // 500 in an 800 px view at scrollY 0.
        return ((getScrollY() == 0)
                || ((contentView.getHeight() < getHeight() + getScrollY())));
    }

    /**
     * 是否滑动到ScrollView底部
     *
     * @return true-滑动到底部
     */
    private boolean isCanPullUp() {
        // Content 2000, view 800, scrollY 1200: 2000 ≤ 2000, so the view is at the bottom.
        return (contentView.getHeight() <= getHeight() + getScrollY());
    }

}
