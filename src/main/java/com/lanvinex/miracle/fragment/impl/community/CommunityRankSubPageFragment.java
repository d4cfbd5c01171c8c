/*
 * Hosts two community ranking tabs, power and rich, in a ViewPager joined to a sliding tab strip.
 * The PAGE_TYPE argument, defaulting to PAGE_POWER, goes to CommunityRankPagerAdapter together
 * with a list of title maps that stays empty until initPager fills it after the adapter is
 * attached.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.ui.adapter.CommunityRankPagerAdapter;
import com.lanvinex.miracle.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 排行榜页面
 */
public class CommunityRankSubPageFragment extends SubBasicFragment {

    public static final String FRAGTYPE = "fragtype";

    public static final String USER_ID = "nUserID";

    private ViewPager mViewpager;

    /**
     * One map per tab holding its "title"; the pager adapter receives this same list, so filling
     * it and then notifying is how the tabs appear.
     */
    private ArrayList<Map<String, Object>> frags = new ArrayList<Map<String, Object>>();

    private CommunityRankPagerAdapter mCommunityRankPagerAdapter;

    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private ImageButton tipsCloseBtn;
    private View view;
    private Dialog dialog;

    private int pageType = CommunityRankListFragment.PAGE_POWER; // 页面类型

    private String[] titles;

    public static CommunityRankSubPageFragment getInstance(Bundle bundle) {
        CommunityRankSubPageFragment fragment = new CommunityRankSubPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public CommunityRankSubPageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_talent, container, false);

        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_talent_tips, null);//初始化dialog对应layout

        // Must be set before initViews, because initPager builds one tab per title, so two titles
        // give two tabs.
        titles = new String[]{getString(R.string.the_power_list), getString(R.string.the_rich_list)};

        initViews();

        return contentView;
    }

    private void initViews() {
        findId(); // 找到控件ID
        setListener(); // 设置监听器
    }

    private void findId() {
        mViewpager = (ViewPager) contentView.findViewById(R.id.frag_talent_vp_ranking);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.fragment_talentlist_tabs);
    }

    private void setListener() {
        initData();
    }

    private void initData() {
        mBundle = getArguments();
        // Without this key the pager gets PAGE_POWER (1).
        if (mBundle != null && mBundle.containsKey(CommunityRankListFragment.PAGE_TYPE)) {
            pageType = mBundle.getInt(CommunityRankListFragment.PAGE_TYPE);
        }

        mCommunityRankPagerAdapter = new CommunityRankPagerAdapter(getChildFragmentManager(), frags, pageType);
        // A limit of 2 keeps both tab pages in memory while the user switches between them.
        mViewpager.setOffscreenPageLimit(2);
        mViewpager.setAdapter(mCommunityRankPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewpager);
        // Runs after setViewPager, so both the adapter and the tab strip are notified once the
        // titles are in.
        initPager();
    }

    private void initPager() {
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", titles[i]);
            frags.add(map);
        }
        mCommunityRankPagerAdapter.notifyDataSetChanged();
        mPagerSlidingTabStrip.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Drops the view references and cancels the dialog if one was created.
        mViewpager = null;
        mCommunityRankPagerAdapter = null;


        mPagerSlidingTabStrip = null;
        tipsCloseBtn = null;
        view = null;
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = null;
        super.onDetach();
    }
}
