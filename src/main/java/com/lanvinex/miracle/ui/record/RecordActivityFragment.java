/*
 * Shows the activities the user has joined as a paged list that supports pull-to-refresh and
 * load-more. setOnListener wires the listeners and then starts the first load through
 * headerRefreshing. onRefresh asks for page 1 again and onLoad asks for the next page, both
 * through getContentActivityList. That method cancels any unfinished task, sends the user id, page
 * size and page number, and hands the result to notifyDataChanged. notifyDataChanged replaces or
 * extends contentList, which the adapter was built with, and turns load-more on only while pages
 * remain.
 */
package com.lanvinex.miracle.ui.record;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.OnListClickListener;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.UnionActivityAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Description:我参加的活动
 */
public class RecordActivityFragment extends AbstractFragment implements View.OnClickListener, OnListClickListener
        , RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private Button btBack;
    private ListView lv;
    private LoadingDialog loadDialog;
    private RefreshLoadLayout pullRefreshLayout;
    private MyAsyncTask asyncTask;
    private UnionActivityAdapter involvedUnionAdapter;
    /**
     * Given to the adapter in init and afterwards only changed in place with clear and addAll,
     * each time followed by notifyDataSetChanged.
     */
    private List<UnionActivity> contentList = new ArrayList<>();
    private final int PAGE_SIZE = 10;
    /**
     * One-based page number; it moves forward before a load-more request and moves back if that
     * request fails.
     */
    private int curPage = 1;

    /**
     * 实例化
     *
     * @param bundle Fragment参数
     */
    public static RecordActivityFragment getInstance(Bundle bundle) {
        RecordActivityFragment fragment = new RecordActivityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        setPageFunction(mContext.getResources().getString(R.string.info_activity) + mContext.getResources().getString(R.string.page));
        contentView = inflater.inflate(R.layout.record_participate_fragment, container, false);
        loadDialog = new LoadingDialog(getActivity());
        ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(R.string.info_activity);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        pullRefreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_my_involved);
        lv = (ListView) contentView.findViewById(R.id.lv_my_involved);

        involvedUnionAdapter = new UnionActivityAdapter(getActivity().getApplication(), contentList);
        lv.setAdapter(involvedUnionAdapter);
        return contentView;
    }

    @Override
    public void setOnListener() {
        btBack.setOnClickListener(this);
        pullRefreshLayout.setOnLoadListener(this);
        pullRefreshLayout.setOnRefreshListener(this);
        pullRefreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(pullRefreshLayout));
        involvedUnionAdapter.setOnListClickListener(this);
        // The first load is started only after the refresh, load and item-click listeners have
        // been attached.
        headerRefreshing();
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

    @Override
    public void onListClick(View v, int position) {
        switch (v.getId()) {
            case R.id.img_tp_photo:
                Bundle bundle = new Bundle();
                // A photo tap passes only the organization id under "data", while a tap on the row
                // body passes the whole UnionActivity under the same key.
                bundle.putInt("data", contentList.get(position).getnOrganizationID());
                navigationToUnionRecord(bundle);
                break;
            case R.id.ll_union_activity://参加活动
                bundle = new Bundle();
                bundle.putSerializable("data", contentList.get(position));
                navigationToUnionActivity(bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        getContentActivityList(false);
    }

    @Override
    public void onLoad() {
        getContentActivityList(true);
    }

    /**
     * 获取用户参加的活动
     *
     * @param isRefresh 是否是加载操作
     */
    public void getContentActivityList(final boolean isRefresh) {
        if (loadDialog != null) {
            loadDialog.cancel();
        }
        // A still-running earlier request is cancelled so only the newest task is left running.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
        asyncTask = new MyAsyncTask(getActivity().getApplication());
        asyncTask.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                if (loadDialog != null) {
                    loadDialog.cancel();
                }
                notifyDataChanged(result, isRefresh);
            }
        });
        // With isRefresh true (load more), curPage goes from 1 to 2 and nPage=2 is sent. With
        // false it returns to 1, and load-more is switched back on because an earlier last page
        // may have turned it off.
        if (isRefresh) {
            curPage++;
        } else {
            curPage = 1;
            // 重新load数据先把可load按钮恢复
            pullRefreshLayout.setLoadDataEnable(true);
        }
        // A TreeMap keeps the request parameters ordered by key.
        TreeMap<String, String> requestMap = new TreeMap<>();
        requestMap.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
        requestMap.put("nPageSize", String.valueOf(PAGE_SIZE));
        requestMap.put("nPage", String.valueOf(curPage));
        asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
                .request("Organization.getUserActivityList")
                .setParams(requestMap);
        asyncTask.execute();
    }

    /**
     * 根据返回数刷新数据
     *
     * @param result    返回数据
     * @param isRefresh 是否是加载更多（否则先清空列表）
     */
    private void notifyDataChanged(Result<Object> result, boolean isRefresh) {
        // The refresh indicator stops on both success and failure.
        pullRefreshLayout.setRefreshComplete();
        // Any flag other than 1 shows the server's error text and keeps the list as it was.
        if (result.getnFlag() != 1) {
            ToastUtil.showToast(pullRefreshLayout.getContext(), result.getStrError());
            // Undoes the increment from getContentActivityList: if loading page 3 fails, curPage
            // drops back to 2, so the next load asks for page 3 again.
            if (isRefresh) {
                curPage--;
            }
            pullRefreshLayout.setLoadDataEnable(true);
            return;
        }
        List<UnionActivity> list = result.getArrActivityList();
        // A refresh empties the list before appending. A null or empty page therefore leaves the
        // list empty after a refresh, or unchanged after a load.
        if (!isRefresh) {
            contentList.clear();
        }
        if (list != null && !list.isEmpty()) {
            contentList.addAll(list);
        }

        involvedUnionAdapter.notifyDataSetChanged();
        // With curPage 2 and nMaxPage 3, load-more stays on. Once page 3 arrives, 3 < 3 is false
        // and load-more turns off.
        pullRefreshLayout.setLoadDataEnable(curPage < result.getnMaxPage());
    }


    /**
     * 自动刷新
     */
    public void headerRefreshing() {
        // Only the spinner is posted to the layout's queue; the request below starts straight
        // away.
        pullRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(true);
            }
        });
        getContentActivityList(false);
    }
}
