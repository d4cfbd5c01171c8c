/*
 * Shows the membership requests waiting for review in one community, with pull-to-refresh and
 * load-more paging. onCreateView runs in fixed order: initView finds the views and starts the
 * header refresh, setListener wires the callbacks, and initData reads the community id, binds data
 * to the adapter and asks for page 1. getData posts the request. If no items come back while
 * nothing is on screen, the list is hidden and the empty ViewStub is shown. Otherwise the page
 * replaces the list or is appended to it.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.MemberCheckAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 圈子成员审核
 */
public class MemberCheckFragment extends SubBasicFragment implements View.OnClickListener,RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener  {
    /**
     * Argument key for the int community id; if it is absent, requests send -1.
     */
    public static final String CommunityIdKey = "CommunityIdKey";
    //数据
    private List<MsgCommunity> data;
    private MemberCheckAdapter adapter;
    //控件
    private ImageButton backBtn;
    private TextView titleTv;
    private ListView checkLv;
    private RefreshLoadLayout checkRll;
    /**
     * Inflated only once, in initEmptyViewValue; after that it is shown by changing its
     * visibility.
     */
    private ViewStub emptyViewStub;

    private Bundle bundle;
    private int communityId = -1;
    /**
     * Last page the server reported; load-more asks for nPage + 1.
     */
    private int nPage = 1;
    public static MemberCheckFragment getInstance(Bundle bundle){
        MemberCheckFragment instance = new MemberCheckFragment();
        instance.setArguments(bundle);
        return instance;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_member_check,container,false);
        // initView must run before setListener and initData, which both use the views it finds.
        initView();
        setListener();
        initData();
        return contentView;
    }

    private void initView(){
        titleTv = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
        backBtn = (ImageButton)contentView.findViewById(R.id.ibt_top_bar_back);
        checkRll = (RefreshLoadLayout)contentView.findViewById(R.id.frag_memeber_check_list_rfll);
        checkLv = (ListView)contentView.findViewById(R.id.frag_memeber_check_list_lv);
        emptyViewStub =  (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        checkRll.headerRefreshing();
    }

    private void initData(){
        titleTv.setText(R.string.community_check);
        bundle = this.getArguments();
        if(bundle != null){
            if(bundle.containsKey(CommunityIdKey)){
                communityId = bundle.getInt(CommunityIdKey);
            }
        }
        data = new ArrayList<>();
        adapter = new MemberCheckAdapter(mContext,data,R.layout.item_member_check_message);
        checkLv.setAdapter(adapter);

        // The first page is requested directly here, not through onRefresh.
        getData(false);
    }

    private void setListener(){
        backBtn.setOnClickListener(this);
        checkRll.setOnLoadListener(this);
        // Load-more starts on; each response then switches it on only while pages remain.
        checkRll.setLoadDataEnable(true);
        checkRll.setOnRefreshListener(this);
    }

    public void getData(final boolean loadMore) {
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        // The user id is sent as a string, but the organization id, page and page size as ints.
        params.put("nUserID", String.valueOf(NetClient.getUserId()));
        params.put("nOrganizationID", communityId);
        params.put("nPage", loadMore ? nPage + 1 : 1);
        params.put("nPageSize", AppConstants.PAGE_SIZE);

        NetClient.postAsync(mContext, "Organization.setMemberStatusList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {

                // The empty view is used only when nothing came back and nothing is already shown.
                // If a refresh returns an empty list while 10 rows are shown, the else branch
                // clears the rows and leaves an empty list on screen instead.
                if ((result == null||result.getArrSetMemberStatusList() == null ||result.getArrSetMemberStatusList().size() == 0) && data.size() == 0) {
                    if (checkRll != null) {
                        checkRll.setVisibility(View.GONE);
                    }
                    // ViewStub.inflate throws once the stub has already been inflated; the catch
                    // then makes the inflated view visible again through the stub.
                    try {
                        initEmptyViewValue();
                    } catch (Exception e) {
                        emptyViewStub.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Only a refresh drops the old rows, so pages loaded with load-more add up.
                    if (!loadMore) {
                        data.clear();
                    }
                    if (result.getArrSetMemberStatusList() != null) {
                        checkRll.setVisibility(View.VISIBLE);
                        emptyViewStub.setVisibility(View.GONE);

                        data.addAll(result.getArrSetMemberStatusList());

                        adapter.notifyDataSetChanged();

                        nPage = result.getnCurPage();

                        // With current page 1 of max 3, load-more stays on; with 3 of 3 it is
                        // switched off.
                        checkRll.setLoadDataEnable(nPage < result.getnMaxPage());
                    }
                }

            }

            @Override
            public void onFailure(String msg) {
                if (mContext != null) {
                    ToastUtil.showToast(mContext, msg);
                }
            }

            // Errors leave the list unchanged; only onFinish then stops the refresh indicator.
            @Override
            public void onError(int responseCode, String responseString) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs for every outcome, so the refresh spinner always stops.
                if (checkRll != null) {
                    checkRll.setRefreshComplete();
                }
            }
        });
    }

    /**
     * Sets the empty-list message and hides the stub's button, which this screen does not use.
     */
    private void initEmptyViewValue() {
        RelativeLayout layout = (RelativeLayout) emptyViewStub.inflate();
        TextView emptyTv = (TextView) layout.findViewById(R.id.icon_text_id);
        emptyTv.setText(getResources().getString(R.string.empty_message_check_list));
        Button goToTopicBt = (Button) layout.findViewById(R.id.icon_btn_id);
        goToTopicBt.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    @Override
    public void onLoad() {
        getData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibt_top_bar_back:
                onBackPressed();
                break;

        }
    }
}
