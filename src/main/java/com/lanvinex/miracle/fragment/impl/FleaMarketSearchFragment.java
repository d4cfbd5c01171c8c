/*
 * Shows a searchable, paged list of flea-market items in a pull-to-refresh list, with the search
 * box and search button placed in the list's header row. Creating the view runs initView,
 * setListener and initData in that order; initData registers for IndexEvent on EventBus and starts
 * a location request whose first fix is kept in static fields. Refresh, the search button and
 * load-more all go through getFleaMarketList, which posts "Shop.getFleaList" with the page, page
 * size, user id, coordinates and search text, then merges the reply into the items list the
 * adapter shows. Taps open either the item's URL or a detail screen, and favourite events update
 * the matching item in place.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.IndexEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.FleaMarketList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.FleaMarketAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.view.MypagerMiracleOnScrollListener;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;
import com.lanvinex.miracle.view.ShakeSpinner;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FleaMarketSearchFragment extends SubBasicFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private RefreshLoadLayout mPullToRefreshView;
    private TextView mTitleTv; // title 标题
    private Button mBackBt; //title 返回按钮
    private ListView mListView;
    private ShakeSpinner.SpinnerDropDownPopupWindow dropDown = null;

    /**
     * Static, so one listener object is shared by every instance of this fragment and is replaced
     * each time setListener runs.
     */
    protected static MypagerMiracleOnScrollListener mypagerMiracleOnScrollListener;
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private List<FleaMarketList> items;
    private MyAsyncTask getFleaMarketListTask;
    private LocationHelper mLocationUtil;
    private FleaMarketAdapter mFleaMarketAdapter;
    private EditText mEditText;
    private Button searchBt;
    /**
     * Page size sent with every list request; curPage holds the page number the server last
     * reported, not the one last requested.
     */
    private int curPageSize = 10;
    private int curPage = 1;

    /**
     * Static, so the coordinates and the last search text outlive the fragment and are shared by
     * every instance; the coordinates stay 0.0 until the first location fix arrives.
     */
    private static double nLatitude;
    private static double nLongitude;
    private static int nCityID;
    private static String strTitle;




    public static FleaMarketSearchFragment getInstance(Bundle args) {
        FleaMarketSearchFragment fragment = new FleaMarketSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * EventBus delivers IndexEvent here while this fragment is registered, from initData until
     * onDetach; the event's section id picks which item to mark as favourited.
     */
    public void onEvent(IndexEvent event) {
        updataLike(event.getSecID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        contentView = inflater.inflate(R.layout.fragment_flea_market_search_list, null);
        initView();
        return contentView;
    }

    /**
     * Finds the views first, because setListener and initData, called from here in turn, use them
     * straight away.
     */
    private void initView() {
        mListView = (ListView) contentView.findViewById(R.id.frag_flea_market_search_list_lv);
        mPullToRefreshView = (RefreshLoadLayout) contentView.findViewById(R.id.frag_flea_market_search_list_p2rv);
        mTitleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        mBackBt = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        setListener();
    }

    private void setListener() {
        mPullToRefreshView.setOnLoadListener(this);
        mPullToRefreshView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mypagerMiracleOnScrollListener = new MypagerMiracleOnScrollListener();
        mPullToRefreshView.setViewOnScrollListener(new RefreshLoadOnScrollListener(mPullToRefreshView));
        mBackBt.setOnClickListener(this);
        initData();
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // Paired with the unregister call in onDetach.
        EventBus.getDefault().register(this);
        getLocation();
        setPageFunction(mContext.getResources().getString(R.string.flea_market_search) + mContext.getResources().getString(R.string.page));
        mTitleTv.setText(mContext.getResources().getString(R.string.flea_market_search));
        items = new ArrayList<FleaMarketList>();
        mFleaMarketAdapter = new FleaMarketAdapter(mContext, items);


        // The search box and button live in a list header, so onItemClick must subtract the header
        // count from every tapped position.
        View view = View.inflate(mContext, R.layout.headview_fragment_flea_market_search_list, null);
        mEditText = (EditText) view.findViewById(R.id.headview_fragment_flea_market_search_list_et_search);
        searchBt  = (Button) view.findViewById(R.id.headview_fragment_flea_market_search_list_bt_search);
        searchBt.setOnClickListener(this);

        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(view);
        mListView.setAdapter(mFleaMarketAdapter);

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });
    }

    @Override
    public void onLoad() {
        // Load-more asks for the page after the last one the server reported.
        getFleaMarketList(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with one header row, tapping position 1 maps to items[0], and tapping the
        // header itself gives -1 and is ignored.
        position = position - mListView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        // A non-empty URL is handed to the link navigator; otherwise the whole item goes as a
        // Serializable extra to SubActivity, together with fragment id 52 in the same bundle.
        if (!TextUtils.isEmpty(items.get(position).getStrUrl())) {
            UrlNavigator.navigate(mContext, items.get(position).getStrUrl());
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubActivity.class);
            Bundle args = new Bundle();
            args.putInt("FragmentID", 52);
            args.putSerializable("subcription_detail", items.get(position));
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 1 and reads the current search text.
        getFleaMarketList(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                // The keyboard is hidden before leaving the screen and before starting a search.
                KeyboardUtil.hideKeyboard(getActivity().getApplicationContext(),mEditText);
                popBack();
                break;
            case R.id.headview_fragment_flea_market_search_list_bt_search:
                KeyboardUtil.hideKeyboard(getActivity().getApplicationContext(),mEditText);
                headerRefreshing();
                break;
        }
    }
    //定位
    private void getLocation() {
        // The callback stores the fix in the static coordinates and stops the helper, so only the
        // first fix is used; requests sent before it arrives carry 0.0 or coordinates left by an
        // earlier instance.
        mLocationUtil = LocationHelper.getInstance();
        mLocationUtil.startLocation(mContext, new LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                nLatitude = location.getLatitude();
                nLongitude = location.getLongitude();
                if (mLocationUtil != null) {
                    mLocationUtil.stopLocation();
                }
            }
        });
    }

    /**
     * 获取跳蚤市场列表
     */
    private void getFleaMarketList(final boolean isloadMore) {
        // A refresh turns load-more back on before the request, since reaching the last page
        // earlier may have turned it off.
        if (!isloadMore)
            mPullToRefreshView.setLoadDataEnable(true);
        TreeMap<String, Serializable> urlParams = new TreeMap<String, Serializable>();
        // Example: after the server reported page 2, load-more sends nPage 3, while a refresh
        // always sends 1.
        urlParams.put("nPage", String.valueOf(isloadMore ? (1 + curPage) : 1));
        urlParams.put("nPageSize", String.valueOf(curPageSize));
        urlParams.put("nUserID", NetClient.getUserId());
        urlParams.put("nLatitude", String.valueOf(nLatitude));
        urlParams.put("nLongitude", String.valueOf(nLongitude));
        // A refresh reads the text in the box, and a load-more reuses the text that produced the
        // earlier pages.
        if (!isloadMore)
            strTitle = mEditText.getText().toString().trim();
        urlParams.put("strTitle", String.valueOf(TextUtils.isEmpty(strTitle) ? "" : strTitle));
        NetClient.postAsync(mContext, "Shop.getFleaList", urlParams, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // onDetach nulls the views, so a reply that arrives after the fragment is detached
                // is dropped here.
                if (mPullToRefreshView == null) return;
                mPullToRefreshView.setRefreshComplete();
                curPage = result.getnCurPage();
                // The list is cleared whenever the server reports page 1, whatever kind of request
                // was sent; any other page is appended.
                if (curPage == 1) {
                    items.clear();
                }
                items.addAll(result.getArrFleaList());
                if (mListView.getAdapter() == null) {
                    mFleaMarketAdapter = new FleaMarketAdapter(mContext, items);
                    mListView.setAdapter(mFleaMarketAdapter);
                } else {
                    mFleaMarketAdapter.notifyDataSetChanged();
                }
                // Load-more stays on while pages remain: nCurPage 2 with nMaxPage 3 leaves it
                // enabled, while 3 with 3 turns it off.
                mPullToRefreshView.setLoadDataEnable(!(curPage >= result.getnMaxPage()));
            }

            @Override
            public void onError(int code, String message) {
                if (mPullToRefreshView == null) return;
                // onError only ends the refresh spinner, while onFailure also shows the message.
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onFailure(String message) {
                if (mPullToRefreshView == null) return;
                mPullToRefreshView.setRefreshComplete();
                ToastUtil.show(mContext,message);
            }
        });
    }

    /**
     * Applies a list reply the same way as onSuccess, but first ends the refresh and shows the
     * server's error text when nFlag is not 1.
     */
    private void notifyFleaMarketList(Result<Object> result) {
        mPullToRefreshView.setRefreshComplete();
        if (result == null || result.getnFlag() != 1) {
            ToastUtil.show(mContext, result.getStrError());
            return;
        }
        curPage = result.getnCurPage();
        if (curPage == 1) {
            items.clear();
        }
        items.addAll(result.getArrFleaList());

        if (mListView.getAdapter() == null) {
            mFleaMarketAdapter = new FleaMarketAdapter(mContext, items);
            mListView.setAdapter(mFleaMarketAdapter);
        } else {
            mFleaMarketAdapter.notifyDataSetChanged();
        }
        mPullToRefreshView.setLoadDataEnable(!(curPage >= result.getnMaxPage()));
    }

    /**
     * Only the first item whose nSecID matches gets one more favourite and a favourite status of
     * 1; a secId of 0 or an empty list does nothing, and the adapter is redrawn even when no item
     * matched.
     */
    private void updataLike(int secId) {
        if (secId == 0 || items == null || items.size() <= 0) {
            return;
        }
        for (Serializable subcription : items) {
            if (subcription instanceof FleaMarketList) {
                FleaMarketList temp = (FleaMarketList) subcription;
                if (temp.getnSecID() == secId) {
                    temp.setnFavCount(temp.getnFavCount() + 1);
                    temp.setnUserFavStatus(1);
                    break;
                }
            }
        }
        mFleaMarketAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Clearing the views makes late network callbacks return early; the EventBus and location
        // cleanup undo what initData started.
        mListView = null;
        mPullToRefreshView = null;
        mTitleTv = null;
        mBackBt = null;
        cancelTask(getFleaMarketListTask);
        EventBus.getDefault().unregister(this);
        if (mLocationUtil != null)
            mLocationUtil.stopLocation();
        super.onDetach();
    }

    /**
     * The refreshing state is posted to the view's message queue, so it is applied on a later UI
     * pass, while the request starts at once with the search box text.
     */
    public void headerRefreshing() {
        mPullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(true);
            }
        });
        getFleaMarketList(false);
    }
}
