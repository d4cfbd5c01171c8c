/*
 * Shows the current user's blacklist in a RefreshLoadLayout wrapping a ListView, with
 * BlackListAdapter over the data list and pages fetched from "News.getBlackList". onCreateView
 * inflates the layout and calls init, which wires views and listeners, prepares the empty view,
 * starts the first load, and registers on EventBus. A pull-to-refresh requests page 1 and replaces
 * data; load-more requests nPage + 1 and appends. nPage follows the page number the server
 * reports, and loading more is turned off once it reaches the last page.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.GestureEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.BlackListAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 黑名单
 */

public class BlackListFragment extends SubBasicFragment implements View.OnClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private Button backBtn;

    private TextView titleTv;

    private RefreshLoadLayout blackListRll;

    private ListView blackListLv;

    private BlackListAdapter adapter;

    private List<User> data;

    private ViewStub emptyViewStub;

    /**
     * The last page the server reported as current. It starts at 1 and is overwritten only on a
     * successful non-empty response.
     */
    private int nPage = 1;

    public static BlackListFragment getInstance(Bundle args) {
        BlackListFragment fragment = new BlackListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_black_list, container, false);
        init();
        return contentView;
    }

    /**
     * Order matters here. findId must precede the view setup, and initData creates data before
     * registering, because onEvent reads data.size().
     */
    public void init() {
        findId();
        setListener();
        initView();
        initData();
        EventBus.getDefault().register(this);
    }

    public void findId() {
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        blackListRll = (RefreshLoadLayout) contentView.findViewById(R.id.black_list_rll);
        blackListLv = (ListView) contentView.findViewById(R.id.black_list_Lv);
        emptyViewStub = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
    }

    public void setListener() {
        backBtn.setOnClickListener(this);
        blackListRll.setOnRefreshListener(this);
        blackListRll.setOnLoadListener(this);
        blackListRll.setLoadDataEnable(true);
    }

    public void initView() {
        titleTv.setText(getResources().getString(R.string.black_list));
        // Starts the refresh indicator for the first request. The onFinish callback of getData
        // ends it.
        blackListRll.headerRefreshing();
        // A ViewStub can be inflated only once. Afterwards, setVisibility calls on emptyViewStub
        // apply to the inflated empty view.
        initEmptyViewValue();
    }

    public void initData() {
        data = new ArrayList<>();
        // The adapter is given the same list that getData later clears and fills in place.
        adapter = new BlackListAdapter(mContext, data, R.layout.item_black_list);
        blackListLv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getData(false);
    }


    private void initEmptyViewValue() {
        RelativeLayout emptyView = (RelativeLayout) emptyViewStub.inflate();

        TextView iconText = (TextView) emptyView.findViewById(R.id.icon_text_id);
        iconText.setText(getResources().getString(R.string.empty_black));
        Button iconBtn = (Button) emptyView.findViewById(R.id.icon_btn_id);
        iconBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onLoad() {
        getData(true);
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    /**
     * On a GestureEvent with no loaded entries, hides the list and shows the empty view. Otherwise
     * it does nothing.
     */
    public void onEvent(GestureEvent event) {
        if (0 == data.size()) {
            blackListRll.setVisibility(View.GONE);
            emptyViewStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Pass true to append the next page and false to reload from page 1.
     */
    public void getData(final boolean isLoadMore) {
        TreeMap<String,Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        // With nPage 2, load-more sends 3 and refresh sends 1. nPageSize comes from
        // AppConstants.PAGE_SIZE.
        params.put("nPage", isLoadMore ? (nPage + 1) : 1);
        params.put("nPageSize", AppConstants.PAGE_SIZE);
        NetClient.postAsync(mContext, "News.getBlackList", params,new HttpCallbackAdapter(){
            @Override
            public void onSuccess(Result<Object> result) {
                if (null != result) {
                    // An empty server list on refresh hides the list and shows the empty view.
                    if (!isLoadMore && 0 == result.getArrUserRelationList().size()) {
                        blackListRll.setVisibility(View.GONE);
                        emptyViewStub.setVisibility(View.VISIBLE);
                    } else {
                        // Only a refresh discards existing entries; load-more appends to them.
                        if (!isLoadMore) {
                            data.clear();
                        }
                        blackListRll.setVisibility(View.VISIBLE);
                        emptyViewStub.setVisibility(View.GONE);
                        data.addAll(result.getArrUserRelationList());
                        adapter.notifyDataSetChanged();
                        // For example, nCurPage 3 with nMaxPage 3 stores 3 and turns off loading
                        // more.
                        nPage = result.getnCurPage();
                        if (nPage == result.getnMaxPage()) {
                            blackListRll.setLoadDataEnable(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.showToast(mContext, errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.showToast(mContext, errorMsg);
            }

            @Override
            public void onFinish() {
                // Stops the header refresh indicator once the request has finished.
                blackListRll.setRefreshComplete();
                super.onFinish();
            }
        });
    }

}
