/*
 * Lists what the community presenter asks of its screen: top-bar title and icons, adapters for the
 * grid, hot list, main feed and header pager, showing header sections, and refresh and load-more
 * state.
 */
package com.lanvinex.miracle.presenter.community4;

import android.support.v4.view.PagerAdapter;
import android.widget.BaseAdapter;

import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;

public interface CommunityView
{
    void showTopTitle(String text);

    void showTopBarLeft(int resId);

    void leftIbt();

    void showTopBarRight(int resId);

    void rightIbt();

    void setGvAdapter(BaseAdapter adapter);

    void setHlsAdapter(HeaderFooterRecyclerAdapter adapter);

    void setAdapter(HeaderFooterRecyclerAdapter adapter);

    void setViewPagerAdapter(PagerAdapter adapter);

    void addHeader();

    void showInterestingLlyt(int i);

    void showHeaderView();

    void onLoadDataEnable(boolean enable);

    void onRefreshComplete();
}
