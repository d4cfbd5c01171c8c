/*
 * Serves a caller-supplied list of fragments as ViewPager pages, one page per entry in list order;
 * a null list yields no pages.
 */
package com.lanvinex.miracle.ui.subscription.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MomentFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MomentFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
        // re-instantiate its pages.
        return POSITION_NONE;
    }
}
