/*
 * Shows a paged two-column grid of club activities, with a filter bar and a top banner, loaded
 * from the OrgActivity.orgActivityList service. Loading is lazy: init builds the views, and
 * initData runs once, only when the fragment is both visible and built. It first fills the list
 * from the JSON cached by the last successful refresh, then posts a page-1 request. Spinner
 * choices, pull-to-refresh and load-more all go through getClubActivityList, whose callback
 * replaces or extends clubActivityList and updates the banner, paging state and new-activity
 * notice. onDetach nulls the views and the list, and the callback checks for this before touching
 * them.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter4;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.SpaceItemDecoration;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.ListTripsView;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ShakeSpinner;
import com.lanvinex.miracle.view.recyclerview.ExStaggeredGridLayoutManager;
import com.lanvinex.miracle.view.recyclerview.HeaderSpanSizeLookup;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * <p>Title:ClubActListFragment </p>
 * <p>Description: 活动首页</p>
 */
public class ClubActListFragment extends AbstractFragment implements
    ClubActivityAdapter4.OnItemClickListener,
    RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener,
    ShakeSpinner.OnShakeItemClickListener {

    /**
     * Spinner positions used as request filters; a value of 0 leaves that filter out of the
     * request entirely.
     */
    private int sort = 0;
    private int time = 0;
    private int range = 0;
    private int lastVisibleItemPosition = 0;

    /**
     * Receives nMaxPage from each successful reply.
     */
    private int TOTAL_COUNTER = 0;
    private ClubActivityAdapter4 clubActivityAdapter;
    private CustomRecyclerView mRecyclerView;
    private List<ClubActivity> clubActivityList = new ArrayList<ClubActivity>();
    /**
     * Page number last reported by the server; load-more requests curPage + 1, while refresh
     * always requests page 1.
     */
    private int curPage = 1;
    private final int pageCount = 10;

    private SimpleDraweeView bannerIv;
    private View banner;
    /**
     * Discoveries from the latest network refresh; the first entry supplies both the banner image
     * and the banner's click target.
     */
    private List<Discovery> tmpDiscoveries;
    private double ivWidth = 0;
    private int ivHeight = 0;
    private int ivBannerHeight;

    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter = null;

    private RefreshLoadLayout rfLL;

    private ListTripsView toastView;

    private ShakeSpinner spinnerSort,spinnerTime,spinnerRange;

    /**
     * Mirrors setUserVisibleHint; together with hasInit it decides when the first load may run.
     */
    private boolean isVisible = false;

    private boolean hasInit = false;

    /**
     * Reports scroll direction on the EventBus: scrolling down (dy > 0) posts false, scrolling up
     * posts true, and dy of 0 posts nothing.
     */
    private RefreshLoadLayout.onScrollListener mOnScrollListener= new RefreshLoadLayout.onScrollListener(){

        @Override public void onScroll(View view, int dx, int dy) {
            Logger.info("mOnScrollListener", dy+"");
            if (dy>0){
               EventBus.getDefault().post(false);
            }
            if (dy<0){
                EventBus.getDefault().post(true);
            }

        }

    };

    /*实例化Fragment*/
    public static ClubActListFragment getInstance(Bundle bundle) {
        ClubActListFragment clubActListFragment = new ClubActListFragment();
        clubActListFragment.setArguments(bundle);
        return clubActListFragment;
    }

    /**
     * Builds the view and sets the load-more listener here, while refresh and click listeners are
     * set in setOnListener; if the fragment is not yet visible, initData returns and
     * setUserVisibleHint starts the load later.
     */
    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*布局*/
        contentView = inflater.inflate(R.layout.fragment_club_act, null);
        /*绑定控件*/
        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_club_list_fragment);
        rfLL.setOnLoadListener(this);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.lv_club_list_fragment);
        /*绑定数据*/
        initHeadView();
        initData();

        return contentView;
    }

    /**
     * Builds the filter bar and banner headers and puts the wrapped adapter on a two-column
     * staggered grid; it must run before initData, because the cache path notifies
     * mCustomRecyclerViewAdapter.
     */
    private void initHeadView() {
        View itemBar = View.inflate(getActivity().getApplicationContext(), R.layout.headview_club_list, null);
        // toastView comes from the fragment layout, not from the inflated header bar.
        toastView = (ListTripsView) contentView.findViewById(R.id.list_trips_view);
        banner = View.inflate(getActivity().getApplicationContext(), R.layout.item_banner_image_view, null);
        bannerIv = (SimpleDraweeView) banner.findViewById(R.id.item_iv_banner);
        RelativeLayout.LayoutParams bannerLp = (RelativeLayout.LayoutParams)bannerIv.getLayoutParams();
        MiracleApp app = (MiracleApp) mContext.getApplicationContext();

        int screenWidth = MiracleApp.getStoredScreenWidth();

        int spaceOne = mContext.getResources().getDimensionPixelSize(R.dimen.item_space);
        // Two columns with three gaps (left, middle, right). For example, screenWidth 1080 and
        // spacing 12 give (1080 - 36) / 2 = 522.
        ivWidth = (screenWidth-spaceOne*3)/2.0;
        // The banner is one column wide with a 293:174 ratio, so with a width of 522 the height is
        // 522 * 174 / 293 ≈ 309.99, cast down to 309.
        ivBannerHeight = (int)(ivWidth*174/293);
        bannerLp.width = (int)ivWidth;
        bannerLp.height = ivBannerHeight;
        bannerIv.setLayoutParams(bannerLp);

        spinnerSort = (ShakeSpinner) itemBar.findViewById(R.id.sp_sort_head_club_list);
        spinnerTime = (ShakeSpinner) itemBar.findViewById(R.id.sp_time_head_club_list);
        spinnerRange = (ShakeSpinner) itemBar.findViewById(R.id.sp_range_head_club_list);
        spinnerSort.setText(getString(com.lanvinex.miracle.R.string.sort));
        spinnerTime.setText(getString(com.lanvinex.miracle.R.string.time));
        spinnerRange.setText(getString(com.lanvinex.miracle.R.string.range));
        spinnerSort.setData(Arrays.asList(getResources().getStringArray(com.lanvinex.miracle.R.array.sort_array)));
        spinnerTime.setData(Arrays.asList(getResources().getStringArray(com.lanvinex.miracle.R.array.time_array)));
        spinnerRange.setData(Arrays.asList(getResources().getStringArray(com.lanvinex.miracle.R.array.range_array)));



        clubActivityAdapter = new ClubActivityAdapter4(getActivity(), clubActivityList, R.layout.item_club_act);
        mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(clubActivityAdapter);


        mRecyclerView.addHeaderView(itemBar);
        mRecyclerView.addItemHeaderView(banner);
        mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);


        ExStaggeredGridLayoutManager layout = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The span lookup gets the wrapping adapter so it can size header positions against the
        // grid's two spans.
        layout.setSpanSizeLookup(new HeaderSpanSizeLookup(mCustomRecyclerViewAdapter, layout.getSpanCount()));

        mRecyclerView.setLayoutManager(layout);

        rfLL.setOnScrollListener(mOnScrollListener);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration(spaceOne));

        rfLL.setColorSchemeResources(R.color.bg_top_bar);

    }

    /**
     * Needs clubActivityAdapter, the spinners and bannerIv to exist, so it depends on initHeadView
     * having run.
     */
    @Override
    public void setOnListener() {
        clubActivityAdapter.setOnItemClickListener(this);
        spinnerSort.setOnItemSelectedListener(this);
        spinnerTime.setOnItemSelectedListener(this);
        spinnerRange.setOnItemSelectedListener(this);
        rfLL.setOnRefreshListener(this);
        bannerIv.setOnClickListener(this);
    }

    private void initData() {
        // Loads only if not yet loaded, visible, and built (rfLL is set in init); if the visible
        // hint arrives before init, rfLL is null, hasInit stays false, and the later call from
        // init does the load.
        if (!hasInit&&isVisible&&rfLL!=null){
            hasInit = true;
        }else{
            return;
        }
        initCacheList();

        /*加载网络数据*/
        headerRefreshing();
    }

    /**
     * Shows the last cached first page at once so the list isn't blank during the request; returns
     * early when there is no cache or no activities, which skips the discoveries as well.
     */
    private void initCacheList(){
        String json = SharedPrefsUtil.getStringById(mContext, R.string.club_list_cache);
        if (TextUtils.isEmpty(json)){
            return ;
        }
        Result<Object> result = ResultParser.parseResult(json);
        List<ClubActivity> clubActivities = result.getActivities();

        if (clubActivities==null||clubActivities.isEmpty()){
            return;
        }

        clubActivityList.addAll(clubActivities);

        Advertisement advertisement = result.getArrShareList();

        if (advertisement != null) {
            // This local list is passed only to the adapter; the banner field and image are set by
            // the network callback.
            List<Discovery> tmpDiscoveries = advertisement.getArrShareList();
            if(tmpDiscoveries!=null&&!tmpDiscoveries.isEmpty()){
                clubActivityAdapter.setDiscoveries(tmpDiscoveries);
            }
        }

        mCustomRecyclerViewAdapter.notifyDataSetChanged();

    }

    /**
     * A banner tap opens the first discovery's share URL, and only when that URL exists and is
     * non-empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_iv_banner:
                if(tmpDiscoveries!=null&&tmpDiscoveries.size()>0&&!TextUtils.isEmpty(tmpDiscoveries.get(0).getStrShareUrl())){
                    UrlNavigator.navigate(mContext,tmpDiscoveries.get(0).getStrShareUrl());
                }
                break;
        }
    }
    /**
     * Stores the tapped spinner's position and reloads from page 1; a range position of 1 is sent
     * as 2, so choosing position 1 sends nRange 2, and position 0 then omits nRange.
     */
    @Override
    public void onItemSelect(View view, int position) {
        switch (view.getId()) {
            case R.id.sp_sort_head_club_list:
                sort = position;
                break;
            case R.id.sp_time_head_club_list:
                time = position;
                break;
            case R.id.sp_range_head_club_list:
                range = position;
                if (range ==1){
                    ++range;
                }
                break;
        }
        headerRefreshing();
    }

    @Override
    public void onRefresh() {
        getClubActivityList(false);
    }

    /**
     * Requests one page of 10 with parameters kept in key order by the TreeMap; loadMore true asks
     * for curPage + 1 and appends, false asks for page 1 and replaces the list.
     */
    private void getClubActivityList(final boolean loadMore){
        TreeMap<String, Serializable> allParams = new TreeMap<String, Serializable>();
        allParams.put("nUserid", String.valueOf(NetClient.getUserId()));
        allParams.put("nPage", loadMore?curPage+1:1);
        allParams.put("nPageSize", 10);
        if(sort!=0){
            allParams.put("nSort", sort);
        }
        if(time!=0){
            allParams.put("nTime", time);
        }
        if(range!=0){
            allParams.put("nRange", range);
        }
        NetClient.postAsync(getActivity().getApplicationContext(),"OrgActivity.orgActivityList", allParams, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> result) {
                // onDetach nulls clubActivityList and rfLL, so a reply that arrives after detach
                // is dropped here.
                if(clubActivityList==null||rfLL==null||getActivity()==null){
                    return;
                }
                List<ClubActivity> clubActivities = result.getActivities();
                // A null activity list leaves the current items untouched; onFinish still ends the
                // refresh.
                if(clubActivities==null){
                    return;
                }

                // Only a refresh clears the list, caches the raw reply for initCacheList and
                // updates the banner; a null advertisement leaves the banner as it was, and an
                // empty discovery list removes the banner header.
                if(!loadMore){
                    clubActivityList.clear();
                    SharedPrefsUtil.putStringById(getActivity().getApplicationContext(),R.string.club_list_cache, ResultParser.toJson(result));
                    Advertisement advertisement = result.getArrShareList();
                    if(advertisement!=null){
                        tmpDiscoveries = advertisement.getArrShareList();
                        if(tmpDiscoveries!=null&&!tmpDiscoveries.isEmpty()){
                            bannerIv.setVisibility(View.VISIBLE);
                            FrescoHelper.loadUrl(tmpDiscoveries.get(0).getStrPhoto(), bannerIv);
                        }else{
                            mRecyclerView.removeItemHeaderView(banner);
                        }
                    }
                }

                for(ClubActivity clubActivity:clubActivities){
                    // Stamps every item with the server time from the reply, narrowed to int.
                    clubActivity.setnCurrentTime((int)result.getnTime());
                    clubActivityList.add(clubActivity);
                }
                curPage = result.getnCurPage();
                TOTAL_COUNTER = result.getnMaxPage();
                mCustomRecyclerViewAdapter.notifyDataSetChanged();
                // Load-more stays enabled only while pages remain; for example, curPage 3 with
                // nMaxPage 3 turns it off.
                rfLL.setLoadDataEnable(curPage < result.getnMaxPage());

                if(!loadMore&&clubActivities.size()<1){
                    ToastUtil.showToast(mContext, R.string.empty_data_club_list);
                }

                if(!loadMore){
                    // Compares the server total with the total stored at the last refresh: stored
                    // 40 and now 45 shows 5 new, while a stored 0 shows nothing; the new total is
                    // then saved for next time.
                    int nView = MiraclePrefs.getInt(mContext, R.string.APP_UPDATE_ACTIVITY_COUNT);
                    int nFresh = result.getnTotal() - nView;
                    if(nView!=0&&nFresh>0){
                        String strTX = String.format(getResources().getString(R.string.app_new_activities), nFresh);
                        toastView.setTextInfo(strTX.toString());
                        toastView.showView();
                    }
                    MiraclePrefs.putInt(mContext, R.string.APP_UPDATE_ACTIVITY_COUNT, result.getnTotal());
                }
            }

            @Override
            public void onFailure(String strMessage) {
                ToastUtil.showMessage(getActivity(), strMessage);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(rfLL!=null){
                    rfLL.setRefreshComplete();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showMessage(getActivity(), msg);
            }
        });
        // Runs as soon as the request is queued, before any reply, so it only redraws the current
        // list.
        mCustomRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Records visibility and, on becoming visible, tries the one-time first load; initData itself
     * stops repeats.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisible = isVisibleToUser;
        if(isVisible){
            initData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Posting to rfLL runs the body later on the UI thread, which shows the refresh indicator and
     * fetches page 1; rfLL must not be null when this is called.
     */
    public void headerRefreshing(){
        rfLL.post(new Runnable() {
            @Override
            public void run() {
                rfLL.setRefreshing(true);
                getClubActivityList(false);
            }
        });
    }

    /**
     * rfLL.headerRefreshing is the layout's own method, not this fragment's headerRefreshing.
     */
    @Override
    public void backToTop(){
        if (mRecyclerView!=null){
            mRecyclerView.scrollToPosition(0);
            rfLL.headerRefreshing();
        }
    }
    /**
     * Clearing these references makes any late network callback stop at its null check.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        rfLL = null;
        mRecyclerView = null;
        spinnerSort=null;
        spinnerRange = null;
        spinnerTime = null;
        if (clubActivityList!=null) {
            clubActivityList.clear();
            clubActivityList = null;
        }
        clubActivityAdapter = null;
    }

    /**
     * Opens the tapped activity in SubActivity, passing FragmentID 63 and the serialized item;
     * positions at or past the list's end are ignored.
     */
    @Override
    public void onClick(int position) {
        if (position<clubActivityList.size()) {
            ClubActivity clubActivity = clubActivityList.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("FragmentID", 63);
            bundle.putSerializable("clubActivityData", clubActivity);
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Load-more callback: fetches the page after curPage and appends it.
     */
    @Override public void onLoad() {
        getClubActivityList(true);
    }
}
