/*
 * Supplies one CommunityRankListFragment per entry of pageInfos, titled from each entry's "title"
 * value. Fragments are created on demand, cached in creation order and reused on later getItem
 * calls. Each is built with the shared page type and a content type picked by position.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvinex.miracle.fragment.impl.community.CommunityRankListFragment;
import com.lanvinex.miracle.presenter.community2.RankLoaderImpl;
import com.lanvinex.miracle.presenter.community2.RankPresenterImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *@description:社区排行 ViewPager适配器
 *
 */
public class CommunityRankPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Map<String, Object>> pageInfos;
    private int pageType;
    private Context context;
    private List<Fragment> fragments = new ArrayList<>();

    private CommunityRankPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }


    public CommunityRankPagerAdapter(FragmentManager fm, ArrayList<Map<String, Object>> pageInfos, int pageType) {
        super(fm);
        this.pageInfos = pageInfos;
        this.pageType = pageType;
    }


    @Override
    public Fragment getItem(int position) {
        // The cache is indexed by position, so it only hits when position is below the number of
        // fragments created so far.
        Fragment fragment = fragments.size() - 1 >= position ? fragments.get(position) : null;
        if (fragment != null) {
            return fragment;
        }
        Bundle bundle = new Bundle();
        switch (position) {
            // Position 0 uses PAGE_POWER content and 1 uses PAGE_RICH; any other position gets
            // only the page type, with no content type set.
            case 0:
                bundle.putInt(CommunityRankListFragment.PAGE_CONTENT_TYPE, CommunityRankListFragment.PAGE_POWER);
                break;
            case 1:
                bundle.putInt(CommunityRankListFragment.PAGE_CONTENT_TYPE, CommunityRankListFragment.PAGE_RICH);
                break;
        }
        bundle.putInt(CommunityRankListFragment.PAGE_TYPE, pageType);
        CommunityRankListFragment communityRankListFragment = CommunityRankListFragment.getInstance(bundle);
        // Wires a presenter and loader to the new fragment.
        new RankLoaderImpl(new RankPresenterImpl(communityRankListFragment));
        fragments.add(communityRankListFragment);
        return communityRankListFragment;
    }

    @Override
    public int getCount() {
        // A null page list yields no pages.
        return pageInfos != null ? pageInfos.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each map must hold a non-null "title", or toString throws NullPointerException.
        return pageInfos.get(position).get("title").toString();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
