/*
 * Builds one tab per page of a ViewPager and keeps the tabs in step with it. setViewPager
 * registers PageListener on the pager and calls notifyDataSetChanged, which rebuilds the tab views
 * from the adapter. The listener then feeds the scroll position and fraction to onDraw and
 * scrollToChild, sets the selected text colour when a page is selected, and forwards each event to
 * the delegate listener. A tab's index in tabsContainer equals its page index, and the drawing,
 * scrolling and styling code all rely on that. Tapping a tab sets the pager's current item, which
 * comes back through the listener.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;

/**
 * Row of tabs, one per page of a ViewPager, titled from the adapter's page titles. A line under
 * the current tab follows the pager as it scrolls, and a tap on a tab selects its page. Each tab is
 * a RelativeLayout in tabsContainer; an adapter that is a TopRightIconTabProvider can put an icon
 * on a tab's top right corner.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Adapters implement this to mark tabs: a drawable id above 0 shows that drawable, -2 shows a
     * small red dot, anything else nothing.
     */
    public interface TopRightIconTabProvider {
        /**
         * Asked once per page on each rebuild, so a changed icon shows only after
         * notifyDataSetChanged().
         */
        int getPageIconResId(int position);
    }

    private static final int ICON_DOT = -2;

    /**
     * One RelativeLayout per page, in page order; each must hold a TextView with id text1, because
     * updateTabStyles casts and styles it.
     */
    public LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final PageListener pageListener = new PageListener();

    /**
     * The page at the left of the visible pair and the fraction scrolled past it, as reported by
     * onPageScrolled; together they place the indicator line.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * The page whose title takes the indicator colour; it changes in onPageSelected, which may
     * come before the scroll ends.
     */
    private int selectedPosition = 0;

    /**
     * Read only when tabs are built, so a change needs a rebuild, which setShouldExpand does.
     */
    private boolean shouldExpand = false;
    private boolean needPaddingUnderLine = true;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int tabPadding;
    private int textColor = 0xFF666666;
    /**
     * In pixels; the default is 14sp converted with the display metrics.
     */
    private float textSize;
    private final Paint rectPaint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches tabsContainer to at least the strip's width, so expanded tabs fill it.
        setFillViewport(true);
        // Lets onDraw run so the indicator line is painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        indicatorHeight = dp(2);
        tabPadding = dp(12);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
            indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_psts_indicatorColor, indicatorColor);
            indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_psts_indicatorHeight, indicatorHeight);
            textColor = a.getColor(R.styleable.PagerSlidingTabStrip_psts_textColor, textColor);
            textSize = a.getDimension(R.styleable.PagerSlidingTabStrip_psts_textSize, textSize);
            shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_psts_shouldExpand, shouldExpand);
            a.recycle();
        }
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        // Truncates: at density 2.75, dp(2) is 5.5 and gives 5.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing first keeps a repeat call from adding a second copy of the same listener.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * The pager's own listener is taken by the strip, so page changes are passed on to this one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter's pages, titles and icons.
     */
    public void notifyDataSetChanged() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        // All tabs are rebuilt from scratch, so the click listeners capture fresh positions.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // Adapters without the interface get -1, which shows no icon.
            int iconResId = adapter instanceof TopRightIconTabProvider
                    ? ((TopRightIconTabProvider) adapter).getPageIconResId(i) : -1;
            addTab(i, title == null ? "" : title, iconResId);
        }
        // Both the line and the text colour restart from the pager's current page.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, CharSequence title, int iconResId) {
        RelativeLayout tab = new RelativeLayout(getContext());
        TextView text = new TextView(getContext());
        // The shared id lets the icon sit RIGHT_OF the title and lets updateTabStyles find it;
        // each lookup stays inside one tab, so the same id in every tab does not clash.
        text.setId(android.R.id.text1);
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(text, textParams);

        // Example: -2 gives a red oval 6dp square, a resource id above 0 gives that drawable at
        // its own size, and 0 or -1 gives no icon.
        if (iconResId > 0 || iconResId == ICON_DOT) {
            ImageView icon = new ImageView(getContext());
            int size;
            if (iconResId > 0) {
                icon.setImageResource(iconResId);
                size = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.RED);
                icon.setImageDrawable(dot);
                size = dp(6);
            }
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
            iconParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.text1);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconParams.topMargin = dp(6);
            tab.addView(icon, iconParams);
        }

        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // With shouldExpand each tab gets width 0 and weight 1, so all tabs share the row equally;
        // otherwise each tab is as wide as its content.
        tabsContainer.addView(tab, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView text = (TextView) tabsContainer.getChildAt(i).findViewById(android.R.id.text1);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The current tab takes the indicator's colour.
            text.setTextColor(i == selectedPosition ? indicatorColor : textColor);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setIndicatorColorResource(int resId) {
        // The colour is used for both the line and the selected title, so both are refreshed.
        this.indicatorColor = getResources().getColor(resId);
        updateTabStyles();
        invalidate();
    }

    /**
     * True (the default) keeps the line within the tab's padding, under the title; false runs it
     * the full width of the tab.
     */
    public void setNeedPaddingUnderLine(boolean needPaddingUnderLine) {
        this.needPaddingUnderLine = needPaddingUnderLine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        // Clamped to the last tab in case currentPosition points past a shorter rebuilt list.
        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While scrolling, the line moves towards the next tab by the scrolled fraction.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Example: the current tab spans 0 to 100, the next 100 to 240, offset 0.25; left is
            // 0.25·100 + 0.75·0 = 25 and right is 0.25·240 + 0.75·100 = 135.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        if (needPaddingUnderLine) {
            // With a tabPadding of 24 px, 25 to 135 becomes 49 to 111.
            lineLeft += tabPadding;
            lineRight -= tabPadding;
        }
        rectPaint.setColor(indicatorColor);
        int height = getHeight();
        // The line sits on the strip's bottom edge and is indicatorHeight pixels tall.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Keeps one tab's room to the left of the current one where it can.
        if (position > 0 || offset > 0) {
            // Example: tab 2 at left 300 and width 120 with offset 0 scrolls to 180, while tab 0
            // at offset 0 stays at 0; HorizontalScrollView.scrollTo clamps values outside the
            // scroll range.
            newScrollX -= tabsContainer.getChildAt(position).getWidth();
        }
        scrollTo(newScrollX, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Guards against a page index with no tab, as when the adapter grew without a rebuild;
            // the delegate is told either way.
            if (position < tabsContainer.getChildCount()) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // A positionOffset of 0.5 over a 120 px tab scrolls 60 px into it, so the strip
                // moves with the pages.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the current page with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && tabsContainer.getChildCount() > 0) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the text colours change here; the line follows currentPosition from
            // onPageScrolled.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
