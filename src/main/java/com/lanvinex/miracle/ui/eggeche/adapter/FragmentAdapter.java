/*
 * Supplies a caller-owned list of SubBasicFragment pages to a ViewPager through
 * FragmentPagerAdapter, treating a null list as zero pages.
 */
package com.lanvinex.miracle.ui.eggeche.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvinex.miracle.fragment.base.SubBasicFragment;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<SubBasicFragment> fragments;


    public FragmentAdapter(Context context, FragmentManager fm, List<SubBasicFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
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
        // POSITION_NONE tells the ViewPager, on notifyDataSetChanged, that every current item is
        // gone, so it asks for all pages again.
        return POSITION_NONE;
    }


}
