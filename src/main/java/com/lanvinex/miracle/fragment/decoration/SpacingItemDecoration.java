/*
 * Sets spacing around RecyclerView items by adapter position, using the full spacing on one side
 * and half on the other.
 */
package com.lanvinex.miracle.fragment.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no side spacing and keeps its bottom spacing, even when it is also the
        // last item. The last item of a longer list gets no bottom spacing. For example, with
        // spacing 20, position 1 gets left 20 and right 10, and position 2 gets left 10 and right
        // 20.
        int position = parent.getChildLayoutPosition(view);
        outRect.bottom = spacing;
        int dataSize = parent.getAdapter().getItemCount();
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = 0;
            outRect.right = 0;
        } else if (position == dataSize -1) {
            outRect.bottom = 0;
        } else if (position > 0 && position % 2 == 1) {
            outRect.left = spacing;
            outRect.right = spacing /2;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing;
        }
    }
}
