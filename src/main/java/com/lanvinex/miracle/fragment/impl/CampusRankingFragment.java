/*
 * Shows a paged ranking list fetched from the Alumni.campusSort call and lets the user pick one
 * entry to hand back to the previous screen. Creating the view finds the widgets, registers the
 * refresh, load and back listeners, then builds the adapters and puts the refresh layout into its
 * header-refreshing state. Refresh and load-more callbacks both go through getData, which requests
 * page 1 or the page after nPage and writes into the list the adapter reads. Tapping a row posts
 * the chosen agent's id and name on the default EventBus and leaves the screen.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.NoticeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.CampusRankingModel;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.CampusRankingAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 校园生活-排行榜-排行榜列表
 *
 */
public class CampusRankingFragment extends SubBasicFragment implements View.OnClickListener,
        CustomRecyclerView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private CampusRankingAdapter mCampusRankingAdapter;
    private RefreshLoadLayout rll;
    private CustomRecyclerView recyclerView;
    private Button backBtn;
    private TextView titleTv;
    /**
     * Backing list shared with mCampusRankingAdapter; getData clears and refills it in place, so
     * it must stay the same instance the adapter was built with.
     */
    private List<CampusRankingModel> campusRankingModels;
    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter = null;
    /**
     * Last page number the server reported as current; a load-more request asks for the page after
     * it.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;

    /**
     * Creates the fragment with the given arguments bundle; nothing in this class reads the
     * arguments back.
     */
    public static CampusRankingFragment getInstance(Bundle bundle) {
        CampusRankingFragment fragment = new CampusRankingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the ranking layout into contentView and wires it up before returning it, so every
     * widget field is set once this returns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_campus_life_ranking_list, container, false);
        initViews();
        return contentView;
    }

    private void initViews() {
        rll = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_campus_ranking_fragment);
        recyclerView = (CustomRecyclerView) contentView.findViewById(R.id.lv_campus_ranking_fragment);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        setListener();
    }

    /**
     * Listeners are registered before initData runs, so the refresh layout already has its
     * callbacks when initData starts the header refresh.
     */
    private void setListener() {
        rll.setOnLoadListener(this);
        rll.setOnRefreshListener(this);
        backBtn.setOnClickListener(this);
        initData();
    }

    /**
     * The inner adapter is wrapped in HeaderFooterRecyclerAdapter and the wrapper is what the
     * recycler shows, so changes to campusRankingModels are announced on the wrapper.
     */
    private void initData() {
        titleTv.setText(getString(R.string.campus_life_ranking));
        campusRankingModels = new ArrayList<>();
        mCampusRankingAdapter = new CampusRankingAdapter(mContext, campusRankingModels, R.layout.ritem_campus_life_ranking_list);
        mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(mCampusRankingAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mCustomRecyclerViewAdapter);
        recyclerView.setOnItemClickListener(this);
        rll.headerRefreshing();
    }

    /**
     * Load-more asks for the page after nPage and appends it to the rows already shown.
     */
    @Override
    public void onLoad() {
        getData(true);
    }

    /**
     * Pull-to-refresh restarts at page 1 and replaces the whole list.
     */
    @Override
    public void onRefresh() {
        getData(false);
    }

    /**
     * Sends the page request; loadMore chooses between appending the next page and replacing the
     * list with page 1. Parameters go into a TreeMap, so they are kept in key order.
     */
    public void getData(final boolean loadMore) {
        TreeMap<String, Serializable> mapParams = new TreeMap<>();
        // For example with nPage 2 a load-more request sends nPage 3, while a refresh always sends
        // 1.
        mapParams.put("nPage", String.valueOf(loadMore ? 1 + nPage : 1));
        mapParams.put("nPageSize", String.valueOf(nPageSize));
        mapParams.put("nUserID", NetClient.getUserId());
        NetClient.postAsync(mContext, "Alumni.campusSort", mapParams, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (rll == null) {
                    return;
                }
                // A missing view or a null result leaves the list and the page counter unchanged.
                if (result == null) {
                    return;
                }
                // The list is cleared only once a non-null result has arrived, so a refresh that
                // fails keeps the rows already on screen.
                if (!loadMore) {
                    campusRankingModels.clear();
                }
                List<CampusRankingModel> temp = result.getArrAgentList();
                if (campusRankingModels != null) {
                    campusRankingModels.addAll(temp);
                }
                // The counter takes the server's reported page, not the requested one; load-more
                // stays enabled only while it is below the max page, e.g. current 3 of max 3 turns
                // load-more off.
                nPage = result.getnCurPage();
                rll.setLoadDataEnable(nPage < result.getnMaxPage());
                mCustomRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                if (mContext != null) {
                    ToastUtil.show(mContext, msg);
                }
            }

            @Override
            public void onError(int statusCode, String content) {
                if (rll != null) {
                    Logger.info(CampusLifeFragment.class.getName(), "statusCode:" + statusCode + "->" + content);
                }
            }

            // Ends the layout's refreshing state once the request finishes, independent of which
            // result callback ran.
            @Override
            public void onFinish() {
                super.onFinish();
                if (rll != null) {
                    rll.setRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_top_bar_back) {
            onBackPressed();
        }
    }

    /**
     * Positions at or beyond the list size are ignored.
     */
    @Override
    public void onItemClick(View parent, View view, int position, int id) {
        if (campusRankingModels != null && position < campusRankingModels.size()) {
            int nAgentID = campusRankingModels.get(position).getNAgentID();
            String strAgentName = campusRankingModels.get(position).getStrAgentName();
            // The selection leaves this screen only as a NoticeEvent on the default EventBus; the
            // fragment then goes back.
            EventBus.getDefault().post(new NoticeEvent(nAgentID, strAgentName));
            onBackPressed();
        }
    }
}
