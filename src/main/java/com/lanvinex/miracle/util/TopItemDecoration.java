/*
 * Spaces a two-column grid like SpaceItemDecoration: odd positions get a full left and a half
 * right margin and other positions the reverse, with space at every bottom. Only position 0 gets
 * top space, and it takes the even-position sides, so with space 20 item 0 gets top 20, left 10,
 * right 20, bottom 20.
 */
package com.lanvinex.miracle.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public TopItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = space;
        }
        // 当前位置为奇数位
        if (position > 0 && (position % 2) == 1) {
            // 当前位置是奇数位 左间距为space 右间距为space/2
            outRect.left = space;
            // Integer division rounds down, so with space 15 each half margin is 7.
            outRect.right = space / 2;
        } else {
            // 当前位置是偶数位 左间距为space/2 右间距为space
            outRect.left = space / 2;
            outRect.right = space;
        }

        outRect.bottom = space;

        Logger.info("getItemOffsets", position + "");
    }
}
