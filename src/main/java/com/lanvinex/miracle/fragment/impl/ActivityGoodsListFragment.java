/*
 * Lists the prizes of one shop activity in a pull-to-refresh list whose rows open each prize's
 * URL. init reads the activity id, name and status from the arguments and binds the adapter.
 * setOnListener then either refreshes right away or, when a banner activity id was passed, first
 * fetches that activity to learn its name and whether it has ended. Each page response carries the
 * user's own prizes and the activity's prizes. A refresh rebuilds the list with the user's prizes
 * first and passes their count to the adapter, while load-more appends only activity prizes, and
 * the server's page counts decide whether load-more stays on.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.ActivityGoods;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShakeActivityInfo;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.ActivityGoodsAdapter;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ActivityGoodsListFragment extends AbstractFragment implements
        AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {
    /**
     * Argument keys read in init; the id and status are read as ints and the name as a string.
     */
    public static String ACTIVITY_ID = "ACTIVITY_ID";
    public static String ACTIVITY_STATUE = "ACTIVITY_STATUE";
    public static String ACTIVITY_NAME = "ACTIVITY_NAME";

    /**
     * Status values handed to the adapter, either from the arguments or as computed in
     * switchContent.
     */
    public static int ACTIVITY_STATUE_ONGOING = 0;	//0活动中
    public static int ACTIVITY_STATUE_END   = 1; //结束
    public static String BANNER_ACTIVITY_ID = "BANNER_ACTIVITY_ID"; //banner活动id
    /**
     * -1 means no banner id was passed; any other value makes setOnListener fetch the activity
     * details before the prize list.
     */
    private int nBannerActId = -1; //当前活动id
    private ActivityGoodsAdapter gAdapter;
    private List<ActivityGoods> itemDataList;
    private ListView lvGoods;
    private TextView tvTitle, tvNothing;
    /**
     * Activity id as a string, sent as nActivityID; it comes from ACTIVITY_ID, or from
     * nBannerActId once switchContent runs.
     */
    private String nActId;
    private String nActName;
    public int    nActStatue;  //状态:0活动中 1结束
    private RefreshLoadLayout p2rv;
    private String nUserId;
    private int ownGoodsCount;
    private final int curPageSize = 10; // 一页所显示奖品数量
    /**
     * Page number last reported by the server; load-more asks for curPage + 1.
     */
    private int curPage = 1; // 当前页数

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_back_bt) {
            popBack();
        }
    }

    public static ActivityGoodsListFragment getInstance(Bundle args) {
        ActivityGoodsListFragment fragment = new ActivityGoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPageFunction(getString(R.string.activity_goods_page));
        if(mBundle.containsKey(BANNER_ACTIVITY_ID))
            nBannerActId = mBundle.getInt(BANNER_ACTIVITY_ID);

        if (mBundle.containsKey(ACTIVITY_ID))
            nActId = String.valueOf(mBundle.getInt(ACTIVITY_ID));

        if (mBundle.containsKey(ACTIVITY_NAME)) {
            nActName = "";
            nActName = mBundle.getString(ACTIVITY_NAME);
        }

        if (mBundle.containsKey(ACTIVITY_STATUE))
            nActStatue = mBundle.getInt(ACTIVITY_STATUE);

        contentView = inflater.inflate(R.layout.award_list_fragment, container, false);
        lvGoods     = (ListView)contentView.findViewById(R.id.award_lv);
        p2rv        = (RefreshLoadLayout)contentView.findViewById(R.id.p2rv);
        tvNothing   = (TextView)contentView.findViewById(R.id.tv_nothing);
        tvTitle     = (TextView)contentView.findViewById(R.id.actionbar_back_tv_title);

        // The layout's own title stays when no name was passed.
        if (!TextUtils.isEmpty(nActName)) {
            tvTitle.setText(nActName);
        }
        itemDataList = new ArrayList<>();
        // The adapter shares itemDataList, which the callbacks later change in place.
        gAdapter     = new ActivityGoodsAdapter(mContext, itemDataList, R.layout.item_award, nActStatue);
        lvGoods.setAdapter(gAdapter);
        nUserId      = String.valueOf(MiracleApp.getUserId(getActivity()));
        return contentView;
    }

    @Override
    public void setOnListener() {
        contentView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
        lvGoods.setOnItemClickListener(this);

        p2rv.setOnLoadListener(this);
        p2rv.setOnRefreshListener(this);
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        // Without a banner id the list loads at once; otherwise getActivityDetail loads it once
        // the activity is known.
        if (nBannerActId == -1) {
            headerRefreshing();
        } else {
            getActivityDetail();
        }
    }



    /**
     * Sends the banner id as an Integer through a raw TreeMap, while the other requests send
     * strings. Success hands the result to switchContent; failure and error only log and toast, so
     * no prize list is requested then.
     */
    private void getActivityDetail() {
        TreeMap params = new TreeMap<String, Serializable>();

        params.put("nUserID", NetClient.getUserId());
        params.put("nActivityID",nBannerActId);

        NetClient.postAsync(mContext, "Shop.activity", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // The view may already be released by onDetach.
                if(p2rv == null){
                    return;
                }
                switchContent(result);
                Logger.info("ShakeActivity", "onSuccess");
            }

            @Override
            public void onFailure(String strMsg) {
                Logger.info("ShakeActivity", "onFailure>>>" + strMsg);
                ToastUtil.show(mContext, strMsg);
            }

            @Override
            public void onError(int errCode, String strMsg) {
                Logger.info("ShakeActivity", "onError>>>" + errCode + " " + strMsg);
                ToastUtil.show(mContext, strMsg);
            }

        });
    }

    /**
     * A missing activity shows the web error toast and stops, so no prizes load. Otherwise the
     * status is ongoing only while end time minus server time is positive: end 1000 and time 999
     * gives 1, ongoing, and equal values give ended. The banner id then becomes the activity id
     * before the refresh.
     */
    public void switchContent(Result<Object> result) {
        ShakeActivityInfo item = result.getArrShopActivity();
        if(item == null){
            ToastUtil.show(
                    mContext,
                    mContext.getResources().getString(
                            R.string.web_error_warn));

            return;
        }else{
            if(item.getnEndTime() - result.getnTime() > 0){
                this.nActStatue = ACTIVITY_STATUE_ONGOING;
            }else{
                this.nActStatue = ACTIVITY_STATUE_END;
            }
            gAdapter.setActivityStatus(nActStatue);
            nActName = item.getStrActivityName();
            tvTitle.setText(TextUtils.isEmpty(nActName) ? "" : nActName);
            nActId = String.valueOf(nBannerActId);
        }
        headerRefreshing();
    }

    public void headerRefreshing(){
        // Posting queues the spinner on the view's message queue, while the request below starts
        // at once.
        p2rv.post(new Runnable() {
            @Override
            public void run() {
                p2rv.setRefreshing(true);
            }
        });
        getGoodsData(true);
    }

    @Override
    public void onRefresh() {
        getGoodsData(true);
    }

    @Override
    public void onLoad() {
        getGoodsData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UrlNavigator.navigate(mContext, itemDataList.get(position).getStrGoodsUrl());
    }

    /**
     * A refresh asks for page 1 and load-more for curPage + 1, so with curPage 2 a load asks for
     * page 3.
     */
    public void getGoodsData(final boolean isRefresh) {
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        params.put("nPageSize", String.valueOf(curPageSize));
        params.put("nPage", String.valueOf(isRefresh ? 1 : curPage + 1));
        params.put("nActivityID", nActId);
        NetClient.postAsync(mContext, "Shop.activityPrizes", params, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> result) {
                if(p2rv == null){
                    return;
                }
                List<ActivityGoods> list0 = result.getArrUserPrizes();
                List<ActivityGoods> list1 = result.getArrActivityPrizes();
                // On refresh the user's prizes go first, and their count (0 when absent) goes to
                // the adapter.
                if(isRefresh){
                    itemDataList.clear();
                    if (list0 != null && !list0.isEmpty()) {
                        gAdapter.setItemCount(list0.size());
                        itemDataList.addAll(list0);
                    } else {
                        gAdapter.setItemCount(0);
                    }
                }
                // Activity prizes are appended on both paths.
                if (list1 != null && !list1.isEmpty())
                    itemDataList.addAll(list1);

                if(gAdapter != null)
                    gAdapter.notifyDataSetChanged();
                // Load-more stays on while curPage < nMaxPage, so page 2 of 3 keeps it on and page
                // 3 of 3 turns it off.
                curPage = result.getnCurPage();
                p2rv.setRefreshComplete();
                p2rv.setLoadDataEnable(curPage < result.getnMaxPage() ? true : false);
                // addAll already copied the element references, so clearing the response lists
                // leaves itemDataList intact.
                if(list0 != null){
                    list0.clear();
                }
                if(list1 != null){
                    list1.clear();
                }
            }

            @Override
            public void onError(int arg0, String arg1) {

                if(p2rv == null){
                    return;
                }
                // After an error the spinner stops and load-more is turned back on, so the next
                // scroll can ask again.
                p2rv.setLoadDataEnable(true);
                p2rv.setRefreshComplete();

            }

            @Override
            public void onFailure(String strMsg) {

                // The toast runs before the released-view check.
                ToastUtil.showMessage(getActivity(), strMsg);
                if(p2rv == null){
                    return;
                }
                p2rv.setLoadDataEnable(true);
                p2rv.setRefreshComplete();

            }
        });
    }
    @Override
    public void onDetach() {
        // Nulling the views makes the later callbacks return early at their p2rv checks.
        super.onDetach();
        lvGoods = null;
        p2rv = null;
        tvNothing = null;
    }


}
