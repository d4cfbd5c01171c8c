/*
 * Shows a paged list of club activities with three filter spinners (sort, time, range) in a list
 * header, plus pull-to-refresh and load-more. Data loads once, when the view exists and the page
 * is visible. The list is first filled from the cached response and then refreshed from the
 * network. Choosing a spinner item stores that filter and reloads page 1. Each response replaces
 * or extends the shared activities list, and only refresh responses are written back to the cache.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.AsySuccess;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.PreferenceUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;
import com.lanvinex.miracle.view.ShakeSpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class ClubActivityListFragment extends AbstractFragment implements
        AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener,
        ShakeSpinner.OnShakeItemClickListener {

    RefreshLoadLayout refreshLayout;

    ListView listView;

    private ShakeSpinner sortSpinner, timeSpinner, rangeSpinner;
    private ClubActivityAdapter adapter;

    /**
     * The filter fields hold the chosen spinner positions; 0 means no filter, and such a value is
     * left out of the request.
     */
    private int sortType = 0;
    private int timeType = 0;
    private int rangeType = 0;

    List<ClubActivity> activities = new ArrayList<>();
    /**
     * Next page for load-more; it is reset to 1 by each refresh response and raised after each
     * response until nMaxPage is reached.
     */
    int page = 1;
    private final int pageSize = 10;

    /***********************************************life cycle*********************************************/
    public ClubActivityListFragment() {
    }
    public static ClubActivityListFragment newInstance(Bundle bundle) {
        ClubActivityListFragment fragment = new ClubActivityListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_club_list, null);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_club_list_fragment);
        listView = (ListView) contentView.findViewById(R.id.lv_club_list_fragment);

        initHeaderView();
        // Visibility may already be set when the view is created, so loading is tried here as well
        // as in setUserVisibleHint.
        loadIfReady();

        return contentView;
    }

    private void initHeaderView() {
        View headView = View.inflate(getActivity().getApplicationContext(),
                R.layout.headview_club_list, null);
        sortSpinner = (ShakeSpinner) headView.findViewById(R.id.sp_sort_head_club_list);
        timeSpinner = (ShakeSpinner) headView.findViewById(R.id.sp_time_head_club_list);
        rangeSpinner = (ShakeSpinner) headView.findViewById(R.id.sp_range_head_club_list);
        sortSpinner.setText(getString(R.string.sort));
        timeSpinner.setText(getString(R.string.time));
        rangeSpinner.setText(getString(R.string.range));

        sortSpinner.setData(Arrays.asList(getResources().getStringArray(
                R.array.sort_array)));
        timeSpinner.setData(Arrays.asList(getResources().getStringArray(
                R.array.time_array)));
        rangeSpinner.setData(Arrays.asList(getResources().getStringArray(
                R.array.range_array)));

        // The header is added before setAdapter because ListView before API 19 rejects headers
        // added after an adapter is set.
        listView.addHeaderView(headView);

        adapter = new ClubActivityAdapter(getActivity(), activities,
                R.layout.item_club_activity_list);
        listView.setAdapter(adapter);

        // Load-more stays off until the first successful refresh response turns it on.
        refreshLayout.setLoadDataEnable(false);
    }


    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(this);
        sortSpinner.setOnItemSelectedListener(this);
        timeSpinner.setOnItemSelectedListener(this);
        rangeSpinner.setOnItemSelectedListener(this);

        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(
                ImageLoader.getInstance(), false, true, null, refreshLayout));
    }

    private void loadIfReady(){
        // Requires refreshLayout, so calls made before createContentView do nothing, and
        // dataLoaded makes the load happen once.
        if (!dataLoaded && visibleToUser && refreshLayout != null){
            dataLoaded=true;
            //load from cache
            loadFromCache();
            reloadList();
        }
    }

    private void loadFromCache() {
        String json= PreferenceUtil.getString(mContext, R.string.club_list_cache);
        if (!TextUtils.isEmpty(json)){
            Result<Object> result= ResultParser.parse(json);
            List<ClubActivity> clubActivities=result.getActivities();
            if (clubActivities!=null&&!clubActivities.isEmpty()){
                // Cached items are appended; the refresh that follows clears the list before
                // adding fresh data, so they are replaced.
                activities.addAll(clubActivities);
                updateListView(listView);
            }
        }
    }

    /*****************************************LifeCycle ends****************************************/



    @Override
    public void onClick(View v) {

    }

    /********************************************listeners*******************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        // A tap on the header gives a negative index, and it is ignored.
        if (index < 0) {
            return;
        }
        ClubActivity item = activities.get(index);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 63);
        bundle.putSerializable("clubActivityData", item);
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemSelect(View root, int position) {
        switch (root.getId()) {
            case R.id.sp_sort_head_club_list:
                sortType = position;
                break;
            case R.id.sp_time_head_club_list:
                timeType = position;
                break;
            case R.id.sp_range_head_club_list:
                rangeType = position;
                // Range position 1 is sent as 2, while other positions are stored unchanged.
                if (position == 1)
                    rangeType++;
                break;
        }
        // Any filter change reloads from page 1 with the new values.
        reloadList();
    }

    @Override
    public void onLoad() {
        requestActivities(true);
    }

    @Override
    public void onRefresh() {
        requestActivities(false);
    }

    /*****************************************methods**************************************************/
    private void requestActivities(final boolean isLoading) {
        // TreeMap keeps the parameters sorted by key name.
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        treeMap.put("nUserid", String.valueOf(UserSession.getUserId()));
        // Load-more asks for the next page held in page, and a refresh always asks for page 1.
        treeMap.put("nPage", isLoading ? page : 1);
        treeMap.put("nPageSize", pageSize);
        if (sortType != 0)
            treeMap.put("nSort", sortType);
        if (timeType != 0)
            treeMap.put("nTime", timeType);
        if (rangeType != 0)
            treeMap.put("nRange", rangeType);
        UserSession.request(getActivity().getApplicationContext(), "OrgActivity.orgActivityList", treeMap, new AsySuccess() {
            @Override
            public void onSuccess(Object result) {
                // The response may arrive after onDetach has set these fields to null, and in that
                // case it is dropped.
                if (refreshLayout == null || activities == null || adapter == null) {
                    return;
                }
                Result<Object> r = ResultParser.parse((String) result);
                if (r == null) {
                    ToastUtil.show(mContext, "数据为空");
                    return;
                }
                // A response whose nFlag is not 1 leaves the list and page unchanged.
                if (r.getnFlag() != 1) {

                    return;
                }
                // Only a refresh response resets the page, clears the list and is cached, so the
                // cache always holds a first page for the current filters.
                if (!isLoading) {
                    refreshLayout.setLoadDataEnable(true);
                    page = 1;
                    activities.clear();
                    //save into cache
                    PreferenceUtil.putString(mContext, R.string.club_list_cache, ResultParser.toJson(r));
                }
                activities.addAll(r.getActivities());
                adapter.notifyDataSetChanged();
                // For example, with nMaxPage 3 the responses for pages 1 and 2 raise page to 3,
                // and the page 3 response turns load-more off.
                if (r.getnMaxPage() == page)
                    refreshLayout.setLoadDataEnable(false);
                else
                    page++;
            }
        });
        // Runs right after the request is sent, not when the response arrives.
        updateListView(listView);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Recorded before trying to load, so loadIfReady sees the new visibility.
        visibleToUser=isVisibleToUser;
        if(visibleToUser){
            loadIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * 刷新俱乐部列表
     */
    public void reloadList() {
        // Posted so the loading state and request start after the layout handles its pending
        // messages, including the first call made during view creation.
        refreshLayout.post(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshLoading();
                requestActivities(false);
            }
        });
    }


    @Override
    public void backToTop() {
        // Returns the list to the top when the view still exists; after onDetach it does nothing.
        if (listView != null) {
            listView.setSelection(0);
        }
    }
    /*******************************************methods ends***************************************/
    /*****************************************properties**************************************/
    private boolean visibleToUser =false;
    /**
     * Set once the first load starts, and never reset by this class.
     */
    private boolean dataLoaded=false;
    /*****************************************properties ends**************************************/

    @Override
    public void onDetach() {
        super.onDetach();
        // Views, adapter and list are set to null here, which the success callback checks before
        // touching them.
        refreshLayout = null;
        listView = null;
        sortSpinner = null;
        rangeSpinner = null;
        timeSpinner = null;
        if (activities != null) {
            activities.clear();
            activities = null;
        }
        adapter = null;
    }
}
