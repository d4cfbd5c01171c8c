/*
 * Hosts two community list pages in a ViewPager with a tab strip, built with community type 0 and
 * type 1. The optional USER_ID_KEY argument is read in onCreateView; it picks which title is shown
 * and is passed on to both child pages. onCreateView looks up the views, and onActivityCreated
 * then creates the pager adapter over the frags list before filling that list and notifying the
 * adapter and the tab strip. The pager field is static and is cleared in onDetach.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.community.MyCommunityListFragment;
import com.lanvinex.miracle.ui.adapter.SimplePageAdapter;
import com.lanvinex.miracle.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommunityFragment extends SubBasicFragment implements View.OnClickListener {
    /**
     * The same key string is used both for this fragment's argument and, separately, for the child
     * fragments' arguments.
     */
    public static String USER_ID_KEY = "USER_ID_KEY";
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private MyCommunityListFragment myAddedCommunityFragment,myAttrentionCommunityFragment;
    private String[] titles;
    /**
     * The adapter holds this same list; each map carries a "title" and a "frag" entry.
     */
    private ArrayList<Map<String, Object>> frags = new ArrayList<Map<String, Object>>();
    private ArrayList<String> tabNameList = new ArrayList<String>();
    /**
     * Static, so it holds the pager of the most recently created instance until onDetach clears
     * it.
     */
    public static ViewPager vp;
    private Button bt_top_bar_back_btn;
    /**
     * -1 means no user was given; in that case the children get no user id and the "my community"
     * title is shown.
     */
    public int nUserId=-1;
    private SimplePageAdapter mSimpleAdapter;
    private List<Fragment> listFg;

    public static MyCommunityFragment getInstance(Bundle bundle) {
        MyCommunityFragment fragment = new MyCommunityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before initView, because the title depends on nUserId.
        getValue();
        contentView = inflater.inflate(R.layout.my_messgae_center_fragment,container, false);
        // loadData's loop relies on titles, so it has to be read here before the data is loaded.
        titles = getResources().getStringArray(R.array.community_list);
        initView();
        return contentView;
    }

    private void getValue() {
        if(getArguments() == null) return;
        Bundle bundle = getArguments();
        if(bundle.containsKey(USER_ID_KEY))
            nUserId=bundle.getInt(USER_ID_KEY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the pager and tab strip already exist.
        initData();
    }

    private void initData(){
        // The adapter must exist before loadData calls notifyDataSetChanged on it.
        initViewPager();
        loadData();
    }
    private void loadData() {
        listFg = new ArrayList<Fragment>();
        Bundle bundle;
        //我的社区
        bundle = new Bundle();
        // The user id is only forwarded when one was given.
        if(nUserId!=-1)
            bundle.putInt(MyCommunityListFragment.USER_ID_KEY, nUserId);
        bundle.putInt(MyCommunityListFragment.COMMUNITY_TYPE_KEY, 0);
        myAddedCommunityFragment = MyCommunityListFragment.getInstance(bundle);
        //社区关注
        bundle = new Bundle();
        if(nUserId!=-1)
            bundle.putInt(MyCommunityListFragment.USER_ID_KEY, nUserId);
        bundle.putInt(MyCommunityListFragment.COMMUNITY_TYPE_KEY, 1);
        myAttrentionCommunityFragment = MyCommunityListFragment.getInstance(bundle);

        listFg.add(myAddedCommunityFragment);
        listFg.add(myAttrentionCommunityFragment);
        // listFg holds exactly two fragments, so community_list may have at most two entries; a
        // third title would make listFg.get throw.
        for (int i = 0; i < titles.length; i++) {
            // set frag list
            Map<String, Object> mapMoment = new HashMap<String, Object>();
            mapMoment.put("title", titles[i]);
            mapMoment.put("frag", listFg.get(i));
            tabNameList.add(titles[i]);
            frags.add(mapMoment);
        }
        mSimpleAdapter.notifyDataSetChanged();
        mPagerSlidingTabStrip.notifyDataSetChanged();
    }

    private void initView() {
        setPageFunction(mContext.getString(R.string.my_community));
        if(nUserId==-1)
           ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(R.string.my_community);
        else
            ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(R.string.info_he_community);
        vp = (ViewPager) contentView.findViewById(R.id.vp);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.frag_moment_tabs);
        bt_top_bar_back_btn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        setListener();
    }
    /**
     * 设置监听事件
     */
    private void setListener() {
        bt_top_bar_back_btn.setOnClickListener(this);
    }

    private void initViewPager() {
        mSimpleAdapter = new SimplePageAdapter(getChildFragmentManager(), frags);
        vp.setAdapter(mSimpleAdapter);
        vp.setCurrentItem(0);
        // A limit of 2 keeps both pages alive while the user switches between them.
        vp.setOffscreenPageLimit(2);

        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setNeedPaddingUnderLine(false);
        mPagerSlidingTabStrip.setViewPager(vp);
    }

    @Override
    public void onDetach() {
        // These references are dropped so that the static vp does not outlive the fragment.
        vp=null;
        listFg=null;
        mSimpleAdapter=null;
        super.onDetach();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
