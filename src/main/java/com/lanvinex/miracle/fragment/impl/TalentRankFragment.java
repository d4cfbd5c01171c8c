/*
 * Shows the talent rankings as two tabs, daily and overall, in a ViewPager with a sliding tab
 * strip. onCreateView builds the tab titles, then initViews runs findId, which calls setListener,
 * which calls initData. As a result the adapter is built over the still-empty frags list, and
 * initPager then adds one map per title and notifies both the adapter and the strip. Pages use the
 * child fragment manager because they are nested in this fragment, and the user ID from the
 * arguments is passed to the adapter.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.ui.adapter.TalentPagerAdapter;
import com.lanvinex.miracle.util.DialogUtils;
import com.lanvinex.miracle.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment中嵌套Fragment（达人排名）
 */
public class TalentRankFragment extends SubBasicFragment {
    private ViewPager mViewpager;
    private TalentPagerAdapter mTalentPagerAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ImageButton tipsCloseBtn;
    private View view;
    private Dialog dialog;//提示Dialog
    /**
     * The index sets the tab order: 0 is the daily title, 1 the overall title.
     */
    private String[] titles;
    public static final String TALENT_USERID = "nUserID"; //要传递的用户ID
    public static final String FRAGTYPE = "fragtype";
    /**
     * FRAGTYPE_DAY defaults to 0 and FRAGTYPE_ALL is 3. Neither is final.
     */
    public static int FRAGTYPE_DAY;
    public static int FRAGTYPE_ALL = 3;
    /**
     * Holds one map per tab, each with only a "title" entry. The same list is given to
     * mTalentPagerAdapter before it is filled.
     */
    private ArrayList<Map<String, Object>> frags = new ArrayList<Map<String, Object>>();

    public static TalentRankFragment getInstance(Bundle bundle) {
        TalentRankFragment talentFragment = new TalentRankFragment();
        talentFragment.setArguments(bundle);
        return talentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_talent, container, false);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_talent_tips, null);
        setPageFunction(mContext.getResources().getString(R.string.talent_rank_page));
        // Must be set before initViews, because initPager loops over titles.
        titles = new String[]{getString(R.string.rank_day), getString(R.string.rank_all)};
        initViews();
        return contentView;
    }

    private void initViews() {
        mBundle = getArguments();
        findId();
    }

    private void findId() {
        mViewpager = (ViewPager) contentView.findViewById(R.id.frag_talent_vp_ranking);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.fragment_talentlist_tabs);

        setListener();
    }

    private void setListener() {
        initData();
    }

    /**
     * 初始化Adapter
     */
    private void initData() {
        // Needs arguments to be set, as getInstance does. getInt returns 0 when nUserID is absent.
        mTalentPagerAdapter = new TalentPagerAdapter(getChildFragmentManager(), frags, mBundle.getInt(TALENT_USERID));
        // Keeps the neighbouring pages alive so switching tabs does not recreate them.
        mViewpager.setOffscreenPageLimit(2);
        mViewpager.setAdapter(mTalentPagerAdapter);
        // The strip is attached before any tabs exist. The notifyDataSetChanged in initPager then
        // rebuilds its tabs.
        mPagerSlidingTabStrip.setViewPager(mViewpager);
        initPager();
    }

    /**
     * 通过循环对Tabs初始化
     */
    private void initPager() {
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, Object> datamap = new HashMap<>();
            datamap.put("title", titles[i]);
            frags.add(datamap);
        }
        // Both calls are needed: the adapter's refreshes the pages, the strip's redraws the tab
        // titles.
        mTalentPagerAdapter.notifyDataSetChanged();
        mPagerSlidingTabStrip.notifyDataSetChanged();
    }

    /**
     * 点击事件处理
     */
    private class TalentRankClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Back pops. The right button inflates a fresh tips layout and dialog on each tap,
            // replacing the fields, and wires its close button.
            switch (v.getId()) {
                case R.id.bt_top_bar_back:
                    popBack();
                    break;
                case R.id.bt_top_bar_right:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_talent_tips, null);
                    tipsCloseBtn = (ImageButton) view.findViewById(R.id.tips_dialog_btn);
                    dialog = DialogUtils.createStyledDialog(getActivity(), view);
                    dialog.show();
                    tipsCloseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 页面回退
     */
    @Override
    public void popBack() {
        // With nothing on the enclosing manager's back stack, the activity is finished; otherwise
        // the top entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDetach() {
        // Drops the view and adapter references, and cancels any open tips dialog before
        // discarding it.
        mViewpager = null;
        mTalentPagerAdapter = null;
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
