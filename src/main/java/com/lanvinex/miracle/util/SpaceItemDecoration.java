/*
 * Sets RecyclerView item spacing for a two-column grid. Item 0 gets space on top, left and right;
 * odd positions get a full left and a half right margin; all other positions get a half left and a
 * full right margin. Every item gets space at the bottom. With space 20, position 3 gets left 20,
 * right 10, and position 4 gets left 10, right 20.
 */
package com.lanvinex.miracle.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // For a view being removed, getChildAdapterPosition returns NO_POSITION (-1), which falls
        // through to the last branch.
        if (parent.getChildAdapterPosition(view) == 0) {
            // 第一项 上左右间距都为space
            outRect.top = space;
            outRect.left = space;
            outRect.right = space;
        } else if (position > 0 && (position % 2) == 1) {
            // 奇数位 左间距为space 右间距为space/2
            outRect.left = space;
            outRect.right = space / 2;
        } else {
            // 偶数位 左间距为space/2 右间距为space
            outRect.left = space / 2;
            outRect.right = space;
        }

        outRect.bottom = space;

        Logger.info("SpaceItemDecoration", parent.getChildAdapterPosition(view) + "");
    }
}
