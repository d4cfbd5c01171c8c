/*
 * Tells whether an AbsListView is scrolled to its top, as a Boolean that callers post.
 */
package com.lanvinex.miracle.util;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚动事件: 列表是否在顶部, 作为Boolean在EventBus上发送
 */
public class ScrollEventUtil {

    public static Boolean create(AbsListView listView) {
        if (listView.getChildCount() == 0) {
            // An empty list counts as being at the top.
            return Boolean.TRUE;
        }
        View first = listView.getChildAt(0);
        // With paddingTop 10, a first child at top 10 gives true; after scrolling 1px its top is 9
        // and the result is false.
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }
}
