/*
 * Wraps a ConflictViewPager and a centered row of dot views aligned to its bottom edge in a
 * RelativeLayout. The dots are rebuilt only by updateIndicator, so call it after setting or
 * changing the adapter; the page-change callback then enables the dot of the selected page. Auto
 * scroll is a self-reposting runnable that runs only while the view is attached, and
 * dispatchTouchEvent sets a flag that makes it skip a step during a touch.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvinex.miracle.R;

/**
 * A ConflictViewPager with a row of dots over its bottom edge, one per page, the current one
 * enabled. With auto scroll on, the pages advance by themselves every few seconds and wrap around
 * at the end; a touch holds them until it ends.
 */
public class ViewPagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Delay between automatic page steps, in milliseconds.
     */
    private static final long AUTO_SCROLL_INTERVAL = 4000;

    private ConflictViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private boolean autoScroll = false;
    private boolean touching = false;

    /**
     * Posts itself again on every run, even when it skips the step, so the loop only stops when
     * its callbacks are removed or scheduling declines. With 3 pages on page 2, (2 + 1) % 3 sends
     * it back to page 0.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (!touching && adapter != null && adapter.getCount() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            scheduleScroll();
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ConflictViewPager(context);
        // Fragment adapters need an id on their pager.
        mViewPager.setId(ViewCompat.generateViewId());
        mViewPager.addOnPageChangeListener(this);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Works because the pager got an id above; the dots' bottom edge lines up with the
        // pager's, raised by the bottom margin.
        indicatorParams.addRule(ALIGN_BOTTOM, mViewPager.getId());
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(mIndicatorLayout, indicatorParams);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Sets the size of the pager; the dots follow its bottom edge.
     */
    public void setInLayoutParam(ViewGroup.LayoutParams params) {
        // RelativeLayout needs its own params type, so other params are converted, keeping width
        // and height.
        mViewPager.setLayoutParams(params instanceof LayoutParams ? params : new LayoutParams(params));
    }

    /**
     * Rebuilds the dots from the pager's adapter. A single page gets no dots.
     */
    public void updateIndicator() {
        mIndicatorLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // No adapter counts as zero pages; zero or one page leaves the row empty.
        if (count <= 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            point.setBackgroundResource(R.drawable.point_selector_bg);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            mIndicatorLayout.addView(point, params);
        }
        // Marks the current page's dot at once, since no page-change callback arrives just for
        // rebuilding.
        onPageSelected(mViewPager.getCurrentItem());
    }

    public void enableAutoScroll(boolean enable) {
        autoScroll = enable;
        // Removing any pending run first keeps at most one loop going when this is called
        // repeatedly.
        removeCallbacks(mScrollRunnable);
        scheduleScroll();
    }

    public void setAutoScroll(boolean enable) {
        enableAutoScroll(enable);
    }

    private void scheduleScroll() {
        // Never posts while detached; onAttachedToWindow starts the loop again later.
        if (autoScroll && ViewCompat.isAttachedToWindow(this)) {
            postDelayed(mScrollRunnable, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mScrollRunnable);
        scheduleScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Down and move set the flag, up and cancel clear it, so a held finger makes the runnable
        // skip its step.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            mIndicatorLayout.getChildAt(i).setEnabled(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
