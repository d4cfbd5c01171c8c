/*
 * List scroll listener that posts an event built by ScrollEventUtil.create on the default EventBus
 * for every scroll callback, and also records the first visible position.
 */
package com.lanvinex.miracle.view;

import android.widget.AbsListView;

import com.lanvinex.miracle.util.ScrollEventUtil;

import de.greenrobot.event.EventBus;

/**
 * 个人中心监听器
 */
public class MypagerMiracleOnScrollListener implements AbsListView.OnScrollListener {
    /**
     * listview上次所选项位置
     */
    private int lastVisibleItemPosition;
    private int nHeight;


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The event is posted before the position check, so it goes out even when the first
        // visible item has not changed.
        EventBus.getDefault().post(ScrollEventUtil.create(view));

        /** 获得listview上次所选项位置 */
        int lastItemPosition = lastVisibleItemPosition;
        int nowItemPosition = lastVisibleItemPosition;

        // The stored position changes only when the first visible item moves; for example stored 3
        // with first 3 returns early, while first 4 stores 4.
        if (firstVisibleItem == lastVisibleItemPosition) {
            return;
        }
        lastVisibleItemPosition = firstVisibleItem;
    }

}
