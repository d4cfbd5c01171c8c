/*
 * Shows a paged list of Friday chat topics in a RecyclerView inside a pull-to-refresh layout.
 * Setup runs findId, then initData, which builds the list and adapter, wires listeners through
 * setListener, turns load-more off and asks the layout to start a header refresh. Refresh and
 * load-more both call getData, which posts "Alumni.afternoonTalk" with the page and page size,
 * shows a loading dialog while waiting and updates the list in its callbacks. Tapping a topic
 * raises its click count locally and opens the detail screen.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShareExperience;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.ShareExperienceAdapter;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 星期五闲聊
 */
public class FridayChatFragment extends SubBasicFragment implements
        View.OnClickListener, CustomRecyclerView.OnItemClickListener, RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {
    /**
     * 上拉刷新下拉加载
     */
    private RefreshLoadLayout rfll;
    /**
     * 回退
     */
    private Button backBtn;
    private TextView titleTv;

    private CustomRecyclerView fridayChatLv;
    private ShareExperienceAdapter fridayChatAdapter;
    private List<ShareExperience> fridayChatList;
    /**
     * Page number the server last reported; load-more requests the one after it.
     */
    private int curPage = 1;


    /**
     * Shown by getData for each request and dismissed in onFinish.
     */
    private LoadingDialog loadingDialog;


    /**
     * Number of topics requested per page.
     */
    private final int pageCount = 10;


    public static FridayChatFragment getInstance(Bundle args) {
        FridayChatFragment fragment = new FridayChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_friday_chat, container, false);

        init();

        return contentView;
    }

    private void init() {
        findId();
        initData();
    }

    private void setListener() {
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        fridayChatLv.setAdapter(fridayChatAdapter);
        fridayChatLv.setOnItemClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        fridayChatList = new ArrayList<ShareExperience>();
        loadingDialog = new LoadingDialog(mContext);
        fridayChatAdapter = new ShareExperienceAdapter(mContext, fridayChatList, R.layout.listitem_friday_chat);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        fridayChatLv.setLayoutManager(manager);

        titleTv.setText(getString(R.string.friday_chat));

        setListener();
        // Load-more stays off until the first reply sets it from the reported page count.
        rfll.setLoadDataEnable(false);
        rfll.headerRefreshing();
    }

    /**
     * 找控件id
     */
    private void findId() {
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_friday_rfll_chat);
        fridayChatLv = (CustomRecyclerView) contentView.findViewById(R.id.frag_friday_lv_chat);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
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
     * 获取数据
     */
    public void getData(final boolean loadMore) {
        // The isShowing check keeps a request started while another is pending from showing the
        // dialog a second time.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        TreeMap<String, Serializable> parasMap = new TreeMap<String, Serializable>();
        parasMap.put("nPage", String.valueOf(loadMore ? (curPage + 1) : 1));
        parasMap.put("nPageSize", String.valueOf(pageCount));

        NetClient.postAsync(mContext, "Alumni.afternoonTalk", parasMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (null == rfll) {
                    return;
                }
                if (null == result) {
                    return;
                }
                // A refresh replaces the list and a load-more appends, so here clearing follows
                // the kind of request, not the page number returned.
                if (!loadMore) {
                    fridayChatList.clear();
                }

                List<ShareExperience> shareExperienceList = new ArrayList<ShareExperience>();
                List<ShareExperience> dataList = result.getArrDiscussionTopicList();
                if (null != dataList) {
                    fridayChatList.addAll(dataList);
                }
                Logger.debug("data", "size = " +  fridayChatList.size());
                // Example: a reply with nCurPage 2 and nMaxPage 3 keeps load-more on; after page 3
                // it is turned off.
                curPage = result.getnCurPage();
                rfll.setLoadDataEnable(curPage < result.getnMaxPage());
                fridayChatAdapter.notifyDataSetChanged();
            }

            // Failures and errors only show the message and leave the list as it was; onFinish
            // then ends the spinner and closes the dialog.
            @Override
            public void onFailure(String message) {
                if (null != mContext) {
                    Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(int code, String message) {
                if (null != mContext) {
                    Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (null == rfll) {
                    return;
                }

                rfll.setRefreshComplete();
                if (loadingDialog.isShowing() && null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }
        });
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
    public void onItemClick(View parent, View view, int position, int id) {
        Logger.debug("data", "setOnCustomAdapterItemClick onItemClick");
        // Positions outside the current list are ignored.
        if (null == fridayChatList || position >= fridayChatList.size()) {
            return;
        }
        // The click count is raised locally and only that row is redrawn; the detail screen gets
        // the topic id and a title, with 95 passed to navigationToSecondActivity.
        int itemClickCount = fridayChatList.get(position).getnClickCount() + 1;
        fridayChatList.get(position).setnClickCount(itemClickCount);
        fridayChatAdapter.notifyItemChanged(position);
        Bundle bundle = new Bundle();
        bundle.putInt(ShareExperienceDetailFragment.DETAIL_ID, fridayChatList.get(position).getnTopicID());
        bundle.putString(ShareExperienceDetailFragment.TITLE_NAME, getString(R.string.friday_talking_title));
        navigationToSecondActivity(95, bundle);
    }
}
