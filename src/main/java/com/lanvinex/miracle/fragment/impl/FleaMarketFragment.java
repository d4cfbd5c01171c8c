/*
 * Shows a paged, filterable list of flea-market posts with a header of three filter spinners and a
 * search entry. initView registers the fragment on EventBus and wires listeners, then initData
 * shows the cached first page and posts a refresh. getFleaMarketList sends the current filters,
 * page and last-known location to "Shop.getFleaList", and notifyFleaMarketList merges the reply
 * into the shared items list that the adapter reads. EventBus events adjust likes, comment counts
 * or status of a matching post in place, and onDetach nulls the views and unregisters so late
 * callbacks stop early.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.PublishMarketActivity;
import com.lanvinex.miracle.event.CommentCountEvent;
import com.lanvinex.miracle.event.IndexEvent;
import com.lanvinex.miracle.event.ProgressEvent;
import com.lanvinex.miracle.event.StatusChangeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.FleaMarketList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.FleaMarketAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DialogUtils;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PublishRestrictionChecker;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;
import com.lanvinex.miracle.view.ShakeSpinner;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Acts as the click, item-click, pull-to-refresh and load-more listener itself, so each of these
 * callbacks lands in a method of this class.
 */
public class FleaMarketFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {

    /**
     * Argument key read in onCreateView; when true the fragment shows its own top bar with a back
     * button and the publish button.
     */
    public static final String SHOW_BAR_KEY = "show_bar_key";
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private ListView mListView;
    private RefreshLoadLayout mPullToRefreshView;
    private View headView;
    private LinearLayout mSearchLlyt;
    private ShakeSpinner citySpinner;
    private ShakeSpinner classifySpinner;
    private ShakeSpinner sortSpinner;
    private FloatingActionButton mPublishFab;
    private FleaMarketAdapter mFleaMarketAdapter;
    /**
     * Sent as nPageSize on every request, so each page asks the server for 10 posts.
     */
    private final int curPageSize = 10;
    /**
     * Holds the page number the server last reported, not a local counter; load-more asks for
     * curPage + 1.
     */
    private int curPage = 0;
    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<FleaMarketList> items = new ArrayList<>();
    private boolean showBar = false;
    /**
     * Each market screen starts with its own filters, as its spinner labels show. initType resets
     * only the sort, city and category.
     */
    private int nType = 0;
    /**
     * Starts at 1 because the sort spinner stores position + 1, so 1 matches the first sort entry.
     */
    private int nSortType = 1;
    private int nCityID = 0;
    private int nCateID = 0;
    /**
     * Static, so a fix taken by one instance is reused by later ones; -1 means no fix yet and
     * keeps the coordinate out of the request.
     */
    private static double nLatitude = -1;
    private static double nLongitude = -1;
    private LocationHelper mLocationUtil;

    /**
     * Callers should create the fragment here so getArguments is non-null when onCreateView reads
     * SHOW_BAR_KEY.
     */
    public static FleaMarketFragment getInstance(Bundle bundle) {
        FleaMarketFragment fragment = new FleaMarketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * EventBus delivers this by method name and parameter type; it marks the post with the event's
     * id as liked.
     */
    public void onEvent(IndexEvent event) {
        updataLike(event.getSecID());
    }

    public void onEvent(StatusChangeEvent event) {
        if (event != null) {
            ChangeStatus(event.getId());
        }

    }

    /**
     * Only a progress of exactly 100 acts: filters and spinner labels go back to defaults and page
     * 1 is fetched again.
     */
    public void onEvent(ProgressEvent event) {
        if (event != null && event.getProgress() == 100) {
            initType();
            initSeleteTitleName();
            mPullToRefreshView.setRefreshing(true);
            getFleaMarketList(false);
        }
    }

    /**
     * Selection 0 is the header view, so the list returns to the spinners at the very top.
     */
    @Override
    public void backToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    private void initType() {
        nSortType = 1;
        nCateID = 0;
        nCityID = 0;
    }

    private void initSeleteTitleName() {
        citySpinner.setText(R.string.city);
        classifySpinner.setText(R.string.classify);
        sortSpinner.setText(R.string.sort);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read here because initData, called from initView, decides on the top bar from this flag.
        showBar = getArguments().getBoolean(SHOW_BAR_KEY, false);
        contentView = inflater.inflate(R.layout.fragment_flea_market, null);
        initView();
        return contentView;
    }

    private void initView() {
        // Registered here and unregistered in onDetach; the onEvent methods receive nothing before
        // this line runs.
        EventBus.getDefault().register(this);
        mListView = (ListView) contentView.findViewById(R.id.frag_flea_market_lv);
        mPullToRefreshView = (RefreshLoadLayout) contentView.findViewById(R.id.frag_flea_market_p2rv);

        // The header is inflated on its own and added to the list in initData, so the spinners
        // scroll with the posts.
        headView = View.inflate(mContext, R.layout.headview_flea_market, null);
        citySpinner = (ShakeSpinner) headView.findViewById(R.id.headview_flea_market_shakespinner_city);
        classifySpinner = (ShakeSpinner) headView.findViewById(R.id.headview_flea_market_shakespinner_classify);
        sortSpinner = (ShakeSpinner) headView.findViewById(R.id.headview_flea_market_shakespinner_sort);
        mSearchLlyt = (LinearLayout) headView.findViewById(R.id.headview_flea_market_llyt_search);

        mPublishFab = (FloatingActionButton) contentView.findViewById(R.id.frag_flea_market_flb_publish);
        setListener();
    }

    private void setListener() {
        mPullToRefreshView.setOnLoadListener(this);
        mPullToRefreshView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mSearchLlyt.setOnClickListener(this);
        mPullToRefreshView.setViewOnScrollListener(new RefreshLoadOnScrollListener(mPullToRefreshView));

        // One listener serves all three spinners, telling them apart by view id; any pick shows
        // the refresh spinner and reloads from page 1.
        mOnShakeItemClickListener = new ShakeSpinner.OnShakeItemClickListener() {
            @Override
            public void onItemSelect(View view, int position) {
                switch (view.getId()) {
                    case R.id.headview_flea_market_shakespinner_city:
                        nCityID = position;
                        break;
                    case R.id.headview_flea_market_shakespinner_classify:
                        nCateID = position;
                        break;
                    case R.id.headview_flea_market_shakespinner_sort:
                        // Sort positions are zero-based but the server value is one-based, so
                        // picking the second entry (position 1) sends nSortType 2.
                        nSortType = position + 1;
                        break;
                    default:
                        break;
                }
                mPullToRefreshView.setRefreshing(true);
                getFleaMarketList(false);
            }
        };
        // All three spinners share mOnShakeItemClickListener, which must exist before these calls,
        // so it is assigned above.
        sortSpinner.setPopWindowWidth(-1);
        classifySpinner.setPopWindowWidth(-1);
        sortSpinner.setOnItemSelectedListener(mOnShakeItemClickListener);
        citySpinner.setOnItemSelectedListener(mOnShakeItemClickListener);
        classifySpinner.setOnItemSelectedListener(mOnShakeItemClickListener);
        initData();
    }

    private ShakeSpinner.OnShakeItemClickListener mOnShakeItemClickListener;

    /**
     * Also run again by reloadFragment, which is why the adapter and header steps check whether
     * they were already done.
     */
    private void initData() {
        if (showBar) {
            contentView.findViewById(R.id.flea_market_top_bar)
                    .setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
            TextView title = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
            title.setText(mContext.getResources().getString(
                    R.string.flea_market));
            mPublishFab.setVisibility(View.VISIBLE);
            mPublishFab.setOnClickListener(this);
        }
        getLocation();
        setPageFunction(mContext.getResources().getString(R.string.flea_market)
                + mContext.getResources().getString(R.string.page));
        // Both adapter checks read getAdapter before setAdapter, so a new adapter is only built
        // and set when none is attached yet.
        if (mListView.getAdapter() == null) {
            mFleaMarketAdapter = new FleaMarketAdapter(mContext, items);
        }
        // addHeaderView is guarded so repeated calls here, on failure and on success never stack a
        // second header.
        if (mListView.getHeaderViewsCount() == 0) {
            mListView.addHeaderView(headView);
        }
        if (mListView.getAdapter() == null){
            mListView.setAdapter(mFleaMarketAdapter);
        }
        // Fills items from the saved first page so something shows while the network request is
        // running.
        addListCache();
        // Posted to run after the layout pass; the null check covers a fragment detached before
        // the runnable runs.
        mPullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView == null) {
                    return;
                }
                mPullToRefreshView.setRefreshing(true);
                getFleaMarketList(false);
            }
        });
        // The sort spinner takes the string-array entries in order, so their order fixes the
        // position + 1 value sent as nSortType.
        List<String> priceSort = new ArrayList<String>();
        String[] priceSortArr = getResources().getStringArray(R.array.price_sort);
        for (int i = 0; i < priceSortArr.length; i++) {
            priceSort.add(priceSortArr[i]);
        }
        citySpinner.setData("'54qj_category_area'", R.drawable.selector_item_bg);
        classifySpinner.setData("'qj_second_hand_category'", R.drawable.selector_item_bg);
        sortSpinner.setData(priceSort, R.drawable.selector_item_bg);

        showFirstGuideDialog();
    }

    /**
     * Returns true when nothing is cached and false otherwise; items is only replaced when the
     * cached result has nFlag 1.
     */
    private boolean addListCache() {
        String strData = MiraclePrefs.getString(mContext, R.string.flea_market_list_cache);
        if (TextUtils.isEmpty(strData)) {
            return true;
        }
        Result<Object> result = ResultParser.parseResult(strData);
        if (result.getnFlag() == 1) {
            items.clear();
            List<FleaMarketList> moments = result.getArrFleaList();
            if (moments != null && !moments.isEmpty()) {
                items.addAll(moments);
            }
        }
        // Runs even when the cache was not usable, which only redraws the list as it was.
        mFleaMarketAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Asks LocationHelper for a fix and stores it in the static coordinates; the request that
     * follows may still use older ones, since the callback comes later.
     */
    private void getLocation() {
        mLocationUtil = LocationHelper.getInstance();
        // The application context is handed over so the location request is not bound to this
        // fragment's activity.
        mLocationUtil.startLocation(getActivity().getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocation(BDLocation bdLocation) {
                nLatitude = bdLocation.getLatitude();
                nLongitude = bdLocation.getLongitude();
                if (mLocationUtil != null) {
                    // Stops after the first fix, so each call to getLocation yields one update.
                    mLocationUtil.stopLocation();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so with one header a click at position 3 maps to
        // items index 2.
        int realPosition = position - mListView.getHeaderViewsCount();
        // clicks on the header view have no item behind them
        if (realPosition < 0 || realPosition >= items.size()) {
            return;
        }
        // Clears Fresco's memory cache before either path opens a new screen.
        FrescoHelper.clearMemoryCache();
        // A post with a URL opens through UrlNavigator; otherwise SubActivity gets the post itself
        // as a serializable extra.
        if (!TextUtils.isEmpty(items.get(realPosition).getStrUrl())) {
            UrlNavigator.navigate(mContext, items.get(realPosition).getStrUrl());
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("FragmentID", 52);
            bundle.putSerializable("subcription_detail", items.get(realPosition));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onLoad() { // 上拉到底调用
        getFleaMarketList(true);
    }

    @Override
    public void onRefresh() { // 下拉刷新下掉
        // Pull-down asks for a fresh location, then reloads page 1 with whatever coordinates are
        // stored now.
        getLocation();
        getFleaMarketList(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.headview_flea_market_llyt_search:
                navigationToSecondActivity(50, new Bundle());
                break;
            case R.id.frag_flea_market_flb_publish:
                // When PublishRestrictionChecker refuses, a toast is shown and the publish screen
                // is not opened.
                if (!PublishRestrictionChecker.canPublish(mContext)) {
                    ToastUtil.showMessageRes(mContext, R.string.publish_error_no_restricted);
                    break;
                }
                FrescoHelper.clearMemoryCache();
                startActivity(new Intent(mContext, PublishMarketActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * next true asks for curPage + 1 and sends the last item's nSecID; next false asks for page 1
     * and turns load-more on again.
     */
    private void getFleaMarketList(final boolean next) {
        if (!next) {
            mPullToRefreshView.setLoadDataEnable(true);
        }
        // A TreeMap keeps the parameters sorted by key name in the map handed to
        // NetClient.postAsync.
        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("nPage", String.valueOf(next ? (curPage + 1) : 1));
        map.put("nPageSize", String.valueOf(curPageSize));
        map.put("nUserID", NetClient.getUserId());
        map.put("nType", String.valueOf(nType));
        map.put("nSortType", String.valueOf(nSortType));
        map.put("nCityID", String.valueOf(nCityID));
        if (nLatitude != -1)
            map.put("nLatitude", String.valueOf(nLatitude));
        if (nLongitude != -1)
            map.put("nLongitude", String.valueOf(nLongitude));
        // A category of -1 is sent as 0, and the field itself is rewritten to 0.
        if (nCateID == -1) nCateID = 0;
        map.put("nCateID", String.valueOf(nCateID));
        // With an empty list there is no last post, so nSecID is left out even on a load-more.
        if (next && items != null && !items.isEmpty()) {
            map.put("nSecID", String.valueOf(items.get(items.size() - 1).getnSecID()));
        }
        NetClient.postAsync(mContext, "Shop.getFleaList", map, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> result) {
                notifyFleaMarketList(result);
            }

            @Override
            public void onFailure(String strMsg) {
                // The header is re-added on failure so the spinners stay reachable when the list
                // could not load.
                if (mListView != null && mListView.getHeaderViewsCount() == 0) {
                    mListView.addHeaderView(headView);
                }
                ToastUtil.showMessage(mContext, strMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // Shows the HTTP status code and message as a toast, using getActivity rather than
                // mContext.
                ToastUtil.showMessage(getActivity(), "statusCode:" + statusCode + "->" + errorMsg);
            }

            @Override
            public void onFinish() {
                // onFinish stops the refresh indicator whatever the outcome, with a null check
                // because onDetach may already have run.
                super.onFinish();
                if (mPullToRefreshView != null) {
                    mPullToRefreshView.setRefreshComplete();
                }
            }
        });
    }

    /**
     * Fills the list from the server reply, re-checking the views because onDetach nulls them
     * while requests can still be running.
     */
    private void notifyFleaMarketList(Result<Object> result) {
        // the views are released in onDetach while a request may still be running
        if (mListView == null || mPullToRefreshView == null) {
            return;
        }
        if (mListView.getHeaderViewsCount() == 0) {
            mListView.addHeaderView(headView);
        }
        // A reply for page 1 replaces the list; any later page is appended after the items already
        // shown.
        curPage = result.getnCurPage();
        if (curPage == 1) {
            items.clear();
        }
        List<FleaMarketList> fleaMarkets = result.getArrFleaList();
        // Merged items are copied, cleared and refilled through removeDuplicte, so a post that was
        // already shown keeps its first place.
        items.addAll(fleaMarkets);
        ArrayList<FleaMarketList> removeDupList = new ArrayList<>();
        removeDupList.addAll(items);
        items.clear();
        items.addAll(removeDuplicte(removeDupList));
        if (mListView.getAdapter() == null) {
            mFleaMarketAdapter = new FleaMarketAdapter(mContext,items);
            mListView.setAdapter(mFleaMarketAdapter);
        }
        // Load-more stays on only while pages remain: curPage 2 of nMaxPage 3 keeps it on, 3 of 3
        // turns it off.
        mPullToRefreshView.setLoadDataEnable(curPage < result.getnMaxPage());
        mFleaMarketAdapter.notifyDataSetChanged();
        if (curPage == 1) {
            // Only page 1 is saved, so the cache read by addListCache always holds one first-page
            // reply.
            MiraclePrefs.putString(mContext, R.string.flea_market_list_cache, ResultParser.toJson(result));
            // Scrolls to the top 200 ms later, after the adapter has redrawn the new first page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToTop();
                }
            }, 200);
        }
        mPullToRefreshView.setRefreshComplete();
    }

    /**
     * Drops repeated posts by nSecID and keeps the first copy of each. The TreeSet only tracks ids
     * already seen, while the returned list keeps input order, so ids 5, 3, 5, 7 come out as 5, 3,
     * 7.
     */
    private ArrayList<FleaMarketList> removeDuplicte(List<FleaMarketList> list) {
        Set<FleaMarketList> s = new TreeSet<FleaMarketList>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((FleaMarketList) o1, (FleaMarketList) o2);
            }

            public int compareItems(FleaMarketList a, FleaMarketList b) {
                if (a instanceof FleaMarketList && b instanceof FleaMarketList) {
                    if (a.getnSecID() == b.getnSecID()) {
                        return 0;
                    }
                }
                return a.getnSecID() < b.getnSecID() ? -1 : 1;
            }
        });
        ArrayList<FleaMarketList> unique = new ArrayList<FleaMarketList>();
        for (FleaMarketList item : list) {
            if (s.add(item)) {
                unique.add(item);
            }
        }
        return unique;

    }

    /**
     * Adds one like to the first post whose nSecID matches and marks the user's like; an id of 0
     * or an empty list changes nothing.
     */
    private void updataLike(int secId) {
        if (secId == 0 || items == null || items.size() <= 0) {
            return;
        }
        for (Serializable serializable : items) {
            if (!(serializable instanceof FleaMarketList)) {
                continue;
            }
            FleaMarketList bean = (FleaMarketList) serializable;
            if (bean.getnSecID() == secId) {
                bean.setnFavCount(bean.getnFavCount() + 1);
                bean.setnUserFavStatus(1);//我是否已经赞过 1已经赞过
                break;
            }
        }
        mFleaMarketAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one to the comment count of the first post with a matching nSecID, then redraws the
     * list.
     */
    private void updataCommentCount(int secId) {
        if (secId == 0 || items == null || items.size() <= 0) {
            return;
        }
        for (Serializable serializable : items) {
            if (!(serializable instanceof FleaMarketList)) {
                continue;
            }
            FleaMarketList bean = (FleaMarketList) serializable;
            if (bean.getnSecID() == secId) {
                bean.setnCommentCount(bean.getnCommentCount() + 1);
                break;
            }
        }
        mFleaMarketAdapter.notifyDataSetChanged();
    }

    /**
     * Sets status 2 on the first post with a matching nSecID; ids of 0 are ignored as in the other
     * updaters.
     */
    private void ChangeStatus(int secId) {
        if (secId == 0 || items == null || items.size() <= 0) {
            return;
        }
        for (Serializable serializable : items) {
            if (!(serializable instanceof FleaMarketList)) {
                continue;
            }
            FleaMarketList bean = (FleaMarketList) serializable;
            if (bean.getnSecID() == secId) {
                bean.setnStatus(2);
                break;
            }
        }
        mFleaMarketAdapter.notifyDataSetChanged();
    }

    /**
     * Sent over EventBus; a null event is ignored, otherwise the matching post gains one comment.
     */
    public void onEvent(CommentCountEvent event) {
        if (event != null) {
            updataCommentCount(event.getId());
        }
    }

    /**
     * Nulling the views makes notifyFleaMarketList and the posted runnable return early; location
     * updates are stopped here too.
     */
    @Override
    public void onDetach() {
        mListView = null;
        mPullToRefreshView = null;
        headView = null;
        citySpinner = null;
        classifySpinner = null;
        sortSpinner = null;
        EventBus.getDefault().unregister(this);
        if (mLocationUtil != null) {
            mLocationUtil.stopLocation();
        }
        super.onDetach();
    }

    /**
     * The guide shows while the stored flag is true and cannot be cancelled, so only its button
     * closes it; that button also clears the flag, so it does not show again.
     */
    private void showFirstGuideDialog() {
        if (MiraclePrefs.getBoolean(getActivity(), R.string.guide_flea_market_tips)) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_flea_market_tips, null);
            TextView useButton = (TextView) view.findViewById(R.id.dialog_flea_tips_use);
            final Dialog dialog = DialogUtils.createStyledDialog(getActivity(), view);
            dialog.setCancelable(false);
            dialog.show();
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog.cancel();
                    UrlNavigator.navigate(getActivity(), "http://app.example/index.php/Share/SaleBySpecification");
                    MiraclePrefs.putBoolean(getActivity().getApplicationContext(), R.string.guide_flea_market_tips, false);
                }
            });
        }
    }

    /**
     * Re-runs initData only when the stored tab selection equals this fragment's "moment_type"
     * argument.
     */
    public void reloadFragment() {
        if (MiraclePrefs.getInt(mContext, R.string.classify_tab_select) == getArguments().getInt("moment_type")) {
            initData();
        }
    }
}
