/*
 * Tracks the list's first visible row and posts a Boolean on the EventBus: false when the list
 * moves down past the last recorded row, true when it moves back up. hideTopBar slides the top bar
 * up by a height measured once before the first draw and clears the top margin of the second view,
 * with repeated calls throttled.
 */
package com.lanvinex.miracle.view;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanvinex.miracle.util.TopBarAnimation;

import de.greenrobot.event.EventBus;

public class MiracleOnScrollListener implements AbsListView.OnScrollListener {
    private TopBarAnimation hideAnimation;
    private TopBarAnimation showAnimation;
    private long controllerTime;
    private boolean scrollFlag = false;
    boolean isHide = false;
    private int nDuration = 100;
    int nHeight;
    private int lastVisibleItemPosition;
    private View topBar;
    private View vp;

    public MiracleOnScrollListener(final View view, View topBar, View vp) {
        this.topBar = topBar;
        this.vp = vp;
        // The height is zero until layout, so it is read in a one-shot pre-draw listener;
        // returning false cancels that one draw pass.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                nHeight = view.getHeight();
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    public void hideTopBar() {
        // Because && short-circuits, the throttle timestamp is only updated while the bar is not
        // yet hidden; nothing runs until the height is known.
        if (!isHide && isCanMove() && null != topBar && 0 != nHeight) {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(topBar, "translationY",
                    new float[]{0.0F, -nHeight})
                    .setDuration(nDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animator.removeAllListeners();
                    isHide = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The margin is cleared as the slide starts, so the content moves up while the
                    // bar leaves.
                    setVpMargin(false);
                }
            });
            animator.start();
        }
    }

    final void setVpMargin(boolean isShow) {
        // The cast needs vp to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vp.getLayoutParams();
        layoutParams.topMargin = isShow ? nHeight : 0;
        vp.setLayoutParams(layoutParams);
    }

    /**
     * 判断是否可以隐藏和显示头布局
     * 控制快速划动
     */
    private boolean isCanMove() {
        //频繁控制
        long thisTime = System.currentTimeMillis();
        // With nDuration 100, calls must be more than 300 ms apart; the timestamp is updated even
        // when a call is rejected, so calls every 200 ms never pass.
        boolean result = ((thisTime - controllerTime) > (nDuration * 3));
        controllerTime = thisTime;
        return result;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, moving from row 3 to row 5 posts false; an unchanged row posts nothing.
        if (firstVisibleItem > lastVisibleItemPosition) {
            EventBus.getDefault().post(false);
        }
        if (firstVisibleItem < lastVisibleItemPosition) {
            EventBus.getDefault().post(true);
        }

        if (firstVisibleItem != lastVisibleItemPosition) {
            lastVisibleItemPosition = firstVisibleItem;
        }
    }
}
