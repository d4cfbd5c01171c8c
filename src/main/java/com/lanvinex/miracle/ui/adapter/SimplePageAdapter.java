/*
 * Feeds a tabbed ViewPager from a list of maps, each holding a page title under "title" and a
 * fragment under "frag". It also tells the PagerSlidingTabStrip which tab carries a top-right
 * icon. As a FragmentStatePagerAdapter, it lets fragments of pages that leave the screen be
 * destroyed, keeping only their saved state.
 */
package com.lanvinex.miracle.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Map;

public class SimplePageAdapter extends FragmentStatePagerAdapter implements
        PagerSlidingTabStrip.TopRightIconTabProvider {
    /**
     * 存放标题和fragmtent
     */
    private ArrayList<Map<String, Object>> tabs;

    /**
     * 添加标签的tab
     */
    private int selectedIconIndex = -1;

    private SimplePageAdapter(FragmentManager fm) {
        super(fm);
    }

    public SimplePageAdapter(FragmentManager fm,
                             ArrayList<Map<String, Object>> pageFragments) {
        super(fm);
        this.tabs = pageFragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Calls toString on the stored value, so any object stored under "title" works as a title.
        return tabs.get(position).get("title").toString();

    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) (tabs.get(position).get("frag") != null ? (Fragment) tabs
                .get(position).get("frag") : null);
    }

    @Override
    public int getCount() {
        return tabs != null ? tabs.size() : 0;
    }

    @Override
    public int getPageIconResId(int position) {
        // Only the tab at selectedIconIndex gets icon_postcard_new; the default index of -1
        // matches no position, so no tab has the icon until setSelectedIconIndex is called.
        if (position == selectedIconIndex) {
            return R.drawable.icon_postcard_new;
        }
        return -1;
    }

    public void setSelectedIconIndex(int index) {
        this.selectedIconIndex = index;

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
