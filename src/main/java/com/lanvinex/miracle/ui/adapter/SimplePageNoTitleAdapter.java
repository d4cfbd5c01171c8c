/*
 * Feeds a ViewPager from a fixed list of fragments without page titles, and reports to
 * PagerSlidingTabStrip which tab is marked. As a FragmentPagerAdapter, it keeps fragments in the
 * FragmentManager and calls getItem only when a page's fragment is not already there.
 */
package com.lanvinex.miracle.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanvinex.miracle.view.PagerSlidingTabStrip;

import java.util.LinkedList;
import java.util.List;

public class SimplePageNoTitleAdapter extends FragmentPagerAdapter implements
        PagerSlidingTabStrip.TopRightIconTabProvider {

    private List<Fragment> fragments;

    /**
     * 添加标签的tab
     */
    private int selectedIconIndex = -1;


    private LinkedList<View> recycledViews = null;

    private SimplePageNoTitleAdapter(FragmentManager fm) {
        super(fm);
    }

    public SimplePageNoTitleAdapter(FragmentManager fm,
                                    List<Fragment> pageFragments) {
        super(fm);
        this.fragments = pageFragments;
        recycledViews = new LinkedList<View>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // Delegates unchanged to FragmentPagerAdapter, which detaches the fragment rather than
        // removing it.
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) (fragments.get(position) != null ? (Fragment) fragments
                .get(position) : null);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public int getPageIconResId(int position) {
        // The marked tab returns -2 and every other tab -1; the default index of -1 marks no tab.
        if (position == selectedIconIndex) {
            return -2;
        }
        return -1;
    }

    public void setSelectedIconIndex(int index) {
        this.selectedIconIndex = index;

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager to re-create every page after notifyDataSetChanged.
        return POSITION_NONE;
    }



}
