/*
 * RecyclerView decoration that draws a divider drawable below or to the right of each visible
 * child except the last one. It reserves matching space through getItemOffsets. Items whose
 * adapter view type is not strictly between -10000 and 10000 get neither a line nor space. It
 * overrides the older onDraw and getItemOffsets overloads, which the newer RecyclerView overloads
 * call by default.
 */
package com.lanvinex.miracle.fragment.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.Logger;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable divider;

    private int orientation;
    /**
     * Defaults used when a colour resource of 0 is passed, or, in the second constructor, when the
     * drawable resource is missing or invalid.
     */
    private int dividerColorRes = R.color.black;
    private int dividerDrawableRes = R.drawable.gary_line_divider;
    private Context context;

    public ListDividerDecoration(Context context, int orientation, int dividerColorRes) {
        this.context = context;
        if (dividerColorRes != 0) {
            this.dividerColorRes = dividerColorRes;
        }
        // This constructor always uses the default divider drawable. Only the colour can be
        // changed.
        divider = context.getResources().getDrawable(R.drawable.gary_line_divider);
        setOrientation(orientation);
    }

    public ListDividerDecoration(Context context, int orientation, int dividerColorRes, int dividerDrawableRes) {
        this.context = context;
        if (dividerColorRes != 0) {
            this.dividerColorRes = dividerColorRes;
        }
        // A negative ID selects the default drawable. A lookup that throws also falls back, so
        // passing 0 ends up with the default through the caught Resources.NotFoundException.
        try {
            if (dividerDrawableRes < 0) {
                divider = context.getResources().getDrawable(this.dividerDrawableRes);
            } else {
                divider = context.getResources().getDrawable(dividerDrawableRes);
            }
        } catch (Exception e) {
            divider = context.getResources().getDrawable(this.dividerDrawableRes);
        }
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only HORIZONTAL (0) or VERTICAL (1) is accepted. Any other value throws, including from
        // the constructors.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
            // Stops one short of childCount, so the last visible child gets no line. With 5
            // visible children, lines are drawn under children 0 to 3.
            for (int i = 0; i < childCount-1; i++) {
                int viewType = parent.getAdapter().getItemViewType(parent.getChildLayoutPosition(parent.getChildAt(i)));
                // Items outside this view-type range get no divider, which matches getItemOffsets
                // reserving no space for them.
                if (viewType > -10000 && viewType < 10000) {
                    final View child = parent.getChildAt(i);


                    RecyclerView v = new RecyclerView(parent.getContext());
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The line starts just below the child's bottom margin and is as thick as the
                    // drawable's intrinsic height. A bottom of 200, a margin of 0 and a height of
                    // 1 give bounds from 200 to 201 across the padded width.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    // PorterDuff ADD adds the resolved colour to the drawable's own pixels, with
                    // channels capped at their maximum.
                    divider.setColorFilter(context.getResources().getColor(dividerColorRes), PorterDuff.Mode.ADD);
                    divider.draw(c);
                }

        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount-1; i++) {
            int viewType = parent.getAdapter().getItemViewType(parent.getChildLayoutPosition(parent.getChildAt(i)));
            if (viewType > -10000 && viewType < 10000) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip starts after the child's right margin, covers the padded height, and
                // is as wide as the drawable's intrinsic height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

        }


    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // RecyclerView resets outRect to zero before calling this, so returning early for
        // out-of-range types means no extra space. Space is still reserved below qualifying last
        // items, even though no line is drawn there.
        int viewType = parent.getAdapter().getItemViewType(itemPosition);
        Logger.debug("getItemOffsets", "itemPosition =" + itemPosition);
        Logger.debug("getItemOffsets", "viewType =" + viewType);
        if (viewType > -10000 && viewType < 10000) {
            Logger.debug("getItemOffsets", "setline");
            if (orientation == VERTICAL) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        } else {
            Logger.debug("getItemOffsets", "return =" + viewType);
            return;
        }


    }
}
