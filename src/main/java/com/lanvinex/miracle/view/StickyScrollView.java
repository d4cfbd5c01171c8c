package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose content may hold views tagged "sticky" (android:tag="sticky"). Once such a view
 * scrolls up past the top, a copy of it stays drawn at the top until the next sticky view pushes
 * it away.
 */
public class StickyScrollView extends ScrollView {

    private static final String STICKY_TAG = "sticky";

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        View sticky = null;
        View next = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (!STICKY_TAG.equals(child.getTag()) || child.getVisibility() != VISIBLE) {
                continue;
            }
            if (child.getTop() <= getScrollY()) {
                sticky = child;
            } else {
                next = child;
                break;
            }
        }
        if (sticky == null) {
            return;
        }
        float top = getScrollY();
        // The next sticky view pushes this one up as it arrives.
        if (next != null) {
            top = Math.min(top, next.getTop() - sticky.getHeight());
        }
        int save = canvas.save();
        canvas.translate(sticky.getLeft(), top);
        sticky.draw(canvas);
        canvas.restoreToCount(save);
    }
}
