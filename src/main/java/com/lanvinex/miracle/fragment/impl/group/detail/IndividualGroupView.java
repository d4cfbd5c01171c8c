package com.lanvinex.miracle.fragment.impl.group.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.SubscriptionEvent;

/**
 * 界面view接口类
 */
public interface IndividualGroupView {

    // <editor-fold defaultstate="collapsed" desc="Basical Method">
    /**
     * 初始化界面
     *
     * @param context
     * @param bundle
     */
    void initView(Context context, Bundle bundle);

    /**
     * 释放界面资源
     */
    void releaseView();

    /**
     * view点击处理
     *
     * @param v
     */
    void onViewClick(View v);

    /**
     * 当list滑动状态改变回调方法
     *
     * @param view
     * @param scrollState
     */
    void onScrollStateChange(AbsListView view, int scrollState);

    /**
     * 当list滑动回调方法
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /**
     * 监听list点击事件回调方法
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    void onListItemSelect(AdapterView<?> parent, View view, int position, long id);
    // </editor-fold>

    /**
     * 处理DataEvent事件回调方法
     *
     * @param event
     */
    void showAdEvent(DataEvent event);

    /**
     * 处理SubscriptionEvent事件回调方法
     *
     * @param event
     */
    void showGroupEvent(SubscriptionEvent event);

    /**
     * 设置是否可以load更多数据
     *
     * @param loadDataEnable
     */
    void setLoadingEnable(boolean loadDataEnable);

    /**
     * 设置是否可以刷新
     *
     * @param loadDataEnable
     */
    void setRefreshEnable(boolean loadDataEnable);
}
