/*
 * Supplies ranking pages for a talent screen, all built from TalentRankingDayFragment, with the
 * first two told apart by a "fragtype" argument and titles read from a list of maps. getItem
 * builds each page's fragment once, passing the user ID and the page type in a Bundle. It then
 * caches the fragment by position, so later calls for that position return the same instance.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.lanvinex.miracle.fragment.impl.TalentListFragment;
import com.lanvinex.miracle.fragment.impl.TalentRankingDayFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalentPagerAdapter extends FragmentPagerAdapter {
    /**
     * 存放标题
     */
    private ArrayList<Map<String, Object>> tabs;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Context context;
    private int userId;

    private TalentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public TalentPagerAdapter(FragmentManager fm, ArrayList<Map<String, Object>> pageFragments, int useId) {
        super(fm);
        this.tabs = pageFragments;
        userId = useId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).get("title").toString();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Fragments are cached by position below; slots for pages not yet built hold null.
        if (fragments.size() - 1 >= position) {
            fragment = fragments.get(position);
        }
        if (fragment != null) {
            return fragment;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("nUserID", userId);
        // Only positions 0 and 1 set a type; any other position gets a Bundle without "fragtype",
        // so reading it back yields 0.
        switch (position) {
            case 0:
                bundle.putInt("fragtype", TalentListFragment.FRAGTYPE_DAY);
                break;
            case 1:
                bundle.putInt("fragtype", TalentListFragment.FRAGTYPE_ALL);

                break;
        }
        Log.i("bundle", bundle.getInt("fragtype") + "");
        fragment = TalentRankingDayFragment.getInstance(bundle);
        // Pads the list with nulls up to the position so that set has a slot to fill. For example,
        // building page 1 first on an empty list gives [null, fragment], and page 0 later fills
        // slot 0.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs != null ? tabs.size() : 0;
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
