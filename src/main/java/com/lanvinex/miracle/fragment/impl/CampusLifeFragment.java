/*
 * Shows a paged feed of posts for one classification, optionally filtered by a school (agency), in
 * a RecyclerView whose two header rows hold a banner pager and an empty-state view. Creating the
 * view reads the arguments, inflates and wires the views, draws the cached first page from shared
 * preferences, and then starts a pull-to-refresh; refresh asks "Alumni.campusLife" for page 1 and
 * load-more asks for the next page. Each response goes through setData, which appends posts,
 * installs the headers and adapter once, and rebuilds the banner on a refresh. EventBus events
 * then patch likes, comments, follow status, deletions, the school and video playback in the
 * shared subscriptions list, and each change ends in notifyData.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.NoticeEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.ResultEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.HeadViewShareExperiencePagerAdapter;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter6;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ScreenStateReceiver;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.ConflictViewPager;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ViewPagerIndicator;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CampusLifeFragment extends SubBasicFragment implements View.OnClickListener, SubscriptionAdapter6.ItemClickListener , CustomRecyclerView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener  {

    private RefreshLoadLayout rll;
    private CustomRecyclerView mRecyclerView;
    private Button backBtn;
    private FloatingActionButton publishFab;
    private TextView titleTv;
    private View emptyView, headView;
    private SubscriptionAdapter6 mCampusRankingAdapter;
    private TextView rankingTv, changeSchool;
    private ViewPagerIndicator viewPagerIndicator;
    private RelativeLayout firstViewRl, selectSchoolRl;
    private LinearLayout vpiLl;

    //空界面中组件--------------------------
    private Button sendBtn;
    private LinearLayout parentLl;
    private RelativeLayout.LayoutParams vpIndicatorParams;
    private LoadingDialog loadingDialog;

    /**
     * Bundle keys for the factory arguments; getArgumentsValue reads the same text as string
     * literals, so a rename here must be made there too.
     */
    public static String CLASSIFY_ID = "CLASSIFY_ID";
    public static String IS_SELECT = "IS_SELECT";
    /**
     * -1 means the argument was not given. isSelect 1 sets the campus-life title and sends
     * nAgencyID; 0 hides the school picker; any other value keeps the picker and uses the
     * classmate-moment title.
     */
    private int classifyId = -1, isSelect = -1;
    private List<Discovery> bannerList;
    private List<Subscription> subscriptions;

    /**
     * Starts as the user's own agency from preferences in initData, changes when a school is
     * picked or a NoticeEvent arrives, and is sent to the server only when isSelect is 1.
     */
    private int nAgencyID = -1;

    private String titleName;
    /**
     * Index into subscriptions of the post whose like request is pending; sendLikeOrUn reads it to
     * pick the news id.
     */
    private int nClickPosition;

    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter = null;

    /**
     * Set the first time either loadCache or setData installs the headers and adapter, so the two
     * header views are never added twice.
     */
    private boolean firstLock = false;
    /**
     * nPage holds the current page the server last reported, not a local counter; load-more asks
     * for nPage + 1.
     */
    private int nPage = 1, nPageSize = AppConstants.PAGE_SIZE;
    /**
     * News id of the last post in the latest non-empty page, sent as nNewsID only on load-more; an
     * empty page leaves it unchanged.
     */
    private int latestId = -1;

    /**
     * The bundle is read back in getArgumentsValue through mBundle.
     */
    public static CampusLifeFragment getInstance(Bundle bundle) {
        CampusLifeFragment campusLifeFragment = new CampusLifeFragment();
        campusLifeFragment.setArguments(bundle);
        return campusLifeFragment;
    }

    /**
     * A missing key leaves the field at -1.
     */
    public void getArgumentsValue() {
        if (mBundle != null && mBundle.containsKey("CLASSIFY_ID"))
            classifyId = mBundle.getInt("CLASSIFY_ID");
        if(mBundle != null && mBundle.containsKey("IS_SELECT"))
            isSelect = mBundle.getInt("IS_SELECT");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subscribes the onEvent methods below; the matching unregister is in onDetach.
        EventBus.getDefault().register(this);
        getArgumentsValue();
        contentView = inflater.inflate(R.layout.fragment_campus_life, container, false);
        // getViewId chains into setListener, initView and initData, so when this returns the cache
        // is already drawn and a refresh has started.
        getViewId();
        return contentView;
    }

    private void getViewId() {
        rll = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_campus_life_fragment);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.crv_campus_life_fragment);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        publishFab = (FloatingActionButton) contentView.findViewById(R.id.frag_campus_life_flb_publish);

        // Both views are inflated without a parent because they are added later as RecyclerView
        // header views, not to the fragment layout.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view_layout, null);
        headView = LayoutInflater.from(mContext).inflate(R.layout.headview_campus_life, null);

        rankingTv = (TextView) headView.findViewById(R.id.headview_campus_life_ranking);
        changeSchool = (TextView) headView.findViewById(R.id.headview_campus_life_tv_school);
        viewPagerIndicator = (ViewPagerIndicator) headView.findViewById(R.id.headview_campus_life_banner_vpi);
        selectSchoolRl = (RelativeLayout) headView.findViewById(R.id.select_school_rl);
        vpiLl = (LinearLayout) headView.findViewById(R.id.vpi_layout);

        // A caller passing 0 gets a feed without the school picker.
        if(isSelect == 0) {
            selectSchoolRl.setVisibility(View.GONE);
        }

        firstViewRl = (RelativeLayout) contentView.findViewById(R.id.first_view_rl);
        // First-visit hint overlay: the flag is stored as soon as it is shown, so it appears once
        // even if the user never taps it; tapping hides it in onClick.
        if(!MiraclePrefs.getBoolean(mContext, R.string.first_view_school_info)) {
            firstViewRl.setVisibility(View.VISIBLE);
            MiraclePrefs.putBoolean(mContext, R.string.first_view_school_info, true);
        }

        setListener();
    }

    private void setListener() {
        rll.setOnLoadListener(this);
        rll.setOnRefreshListener(this);
        backBtn.setOnClickListener(this);
        rankingTv.setOnClickListener(this);
        publishFab.setOnClickListener(this);
        mRecyclerView.setOnItemClickListener(this);
        changeSchool.setOnClickListener(this);
        firstViewRl.setOnClickListener(this);
        mRecyclerView.addOnScrollListener(new SubscriptionScrollListener());
        // Screen-off pauses the adapter's playback and unlocking resumes it; turning the screen on
        // alone does nothing.
        listener = new ScreenStateReceiver(mContext);
        listener.register(new ScreenStateReceiver.ScreenListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                if(mCampusRankingAdapter != null) {
                    mCampusRankingAdapter.pause();
                }
            }

            @Override
            public void onUserPresent() {
                if(mCampusRankingAdapter != null) {
                    mCampusRankingAdapter.resume();
                }
            }
        });

        initView();
    }

    private void initView() {
        // Label starts with the stored name of the user's own agency, matching the nAgencyID that
        // initData reads.
        changeSchool.setText(MiraclePrefs.getString(mContext, R.string.NewMiracle_strAgencyName));
        setEmptyViewValue();

        // Wrapping the empty view in a header row lets the empty state show below the banner while
        // the list stays attached.
        parentLl = new LinearLayout(mContext);
        AbsListView.LayoutParams parentLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams vpLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        parentLl.setLayoutParams(parentLayoutParams);
        parentLl.addView(emptyView, vpLayoutParams);
        emptyView.setVisibility(View.GONE);

        loadingDialog = new LoadingDialog(mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(mContext, ListDividerDecoration.VERTICAL, R.color.bg, R.drawable.divider_line_bg));
        mRecyclerView.setHasFixedSize(false);

        // Stored screen width, used for the banner height screenW * 31 / 80; a width of 1080 gives
        // 33480 / 80, so 418 after integer division.
        screenW = ((MiracleApp) ((Activity) mContext).getApplication()).getStoredScreenWidth();

        initData();
    }

    private void initData() {
        if(isSelect == 1)
            titleName = getString(R.string.campus_life_text);
        else
            titleName = getString(R.string.classmate_moment_text);
        titleTv.setText(titleName);
        bannerList = new ArrayList<>();
        subscriptions = new ArrayList<>();
        // The user's own agency; publishFab is later shown only while the chosen school equals
        // this stored value.
        nAgencyID = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nAgency);
        mCampusRankingAdapter = new SubscriptionAdapter6(mContext, subscriptions, R.layout.item_subcription);
        // Wraps the post adapter so header views can sit above the items; it is attached to the
        // RecyclerView only once the first data arrives.
        mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(mCampusRankingAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Only likes are sent from this listener: a post with status 0 gets a like request, and an
        // already liked post only shows a toast.
        mCampusRankingAdapter.setItemClickListener(new SubscriptionAdapter6.ItemClickListener() {
            @Override
            public void onClick(int position) {
                if(!(subscriptions.get(position) instanceof Subscription)){
                    return;
                }

                if (subscriptions.get(position).getnUserGoodStatus() == 0) {
                    sendLikeOrUnTask(true, position);
                } else {
                    ToastUtil.showResource(mContext, R.string.moment_erroe_liked);
                }
            }
        });
        // The cached page shows at once; headerRefreshing then starts the refresh, and onRefresh,
        // registered as the layout's listener, requests page 1.
        loadCache();
        rll.headerRefreshing();
    }

    /**
     * The cache holds the JSON of the last refreshed first page for this classifyId; an nFlag of 1
     * marks a usable result.
     */
    private void loadCache(){
        String strCache = getListCache();
        Logger.debug("data", "strCache()" + strCache);
        if(!TextUtils.isEmpty(strCache)) {
            Result<Object> result = ResultParser.parseResult(strCache);
            if(result.getnFlag() == 1) {
                if(!firstLock){
                    firstLock = true;
                    mRecyclerView.addHeaderView(headView);
                    mRecyclerView.addHeaderView(parentLl);
                    mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);
                }
                // Cached posts are appended to the list built in initData, which is still empty at
                // this point.
                List<Subscription> subscriptionList = result.getNewsList();
                if (subscriptionList != null && subscriptionList.size() > 0) {
                    Logger.debug("data", "subscriptionList" + subscriptionList.size());
                    subscriptions.addAll(subscriptionList);
                    notifyData();
                }

                Advertisement advertisement = result.getArrShareList();
                if(advertisement != null) {
                    // The banner strip is shown whenever the share list exists, even if that list
                    // is empty.
                    boolean bannerIslegitimate = advertisement.getArrShareList() != null;
                    vpiLl.setVisibility(bannerIslegitimate?
                            View.VISIBLE:View.GONE);
                    if(bannerIslegitimate) {
                        Logger.debug("data", "bannerList" + subscriptionList.size());
                        bannerList.addAll(advertisement.getArrShareList());
                        ConflictViewPager csupportCompatConflictViewpager = (ConflictViewPager) viewPagerIndicator.getViewPager();
                        csupportCompatConflictViewpager.setIsNeedToMargin(false);
                        csupportCompatConflictViewpager.setIsNeedToMeasure(true);
                        viewPagerIndicator.enableAutoScroll(true);
                        HeadViewShareExperiencePagerAdapter pagerAdapter = new HeadViewShareExperiencePagerAdapter(mContext, bannerList);
                        // Fixes the banner height to 31/80 of the screen width so the pager
                        // measures the same on every page.
                        pagerAdapter.setFixedHeight(screenW * 31 / 80);
                        csupportCompatConflictViewpager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();
                        // Keeps every banner page alive off screen, so the limit grows with the
                        // number of banners.
                        csupportCompatConflictViewpager.setOffscreenPageLimit(bannerList.size());
                        viewPagerIndicator.updateIndicator();
                    }
                }
                // The empty view sits inside the header row, so toggling it never detaches the
                // list.
                if (subscriptions.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the empty state with its tip, image and button text and then hides both the view and
     * its button; loadCache and setData decide when it is shown.
     */
    private void setEmptyViewValue() {
        emptyView.setVisibility(View.GONE);
        TextView tip = (TextView) emptyView.findViewById(R.id.icon_text_id);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.icon_image_id);
        sendBtn = (Button) emptyView.findViewById(R.id.icon_btn_id);

        tip.setText(getString(R.string.no_campus_life));
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_no_school_moment));
        sendBtn.setText(getString(R.string.send_app_server));
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        sendBtn.setVisibility(View.GONE);
    }

    /**
     * loadMore false asks for page 1 and replaces the list on success; true asks for nPage + 1 and
     * anchors on latestId. After page 2 arrives, nPage is 2 and the next load-more asks for 3.
     */
    private void getData(final boolean loadMore ) {
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nPage", String.valueOf(loadMore ? (nPage+1) : 1));
        params.put("nPageSize", String.valueOf(nPageSize));
        params.put("nUserID", NetClient.getUserId());
        params.put("nType", 0);
        params.put("nClassifyID", classifyId);
        // The anchor is sent only for load-more and only once a page has set latestId.
        if(latestId != -1 && loadMore)
            params.put("nNewsID", latestId);
        // Only the campus-life mode filters by school; other modes query the classification alone.
        if(isSelect == 1) {
            params.put("nAgencyID", nAgencyID);
        }
        NetClient.postAsync(mContext, "Alumni.campusLife", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // rll is null after onDetach, so a response that arrives after the fragment is
                // gone is dropped.
                if (rll == null)
                    return;
                if (result == null)
                    return;
                // Old items are cleared only when the refresh response arrives, so they stay
                // visible while the request runs.
                if (!loadMore) {
                    bannerList.clear();
                    subscriptions.clear();
                }
                setData(result, loadMore);

                // Load-more stays enabled while the current page is below the maximum; current 3
                // of max 3 turns it off.
                nPage = result.getnCurPage();
                rll.setLoadDataEnable(nPage < result.getnMaxPage());
                notifyData();
                // Only refresh results are cached, re-serialized from the parsed result, so the
                // cache always holds a first page.
                if (!loadMore) {
                    String response = ResultParser.toJson(result);
                    saveListCache(response);
                }
            }

            @Override
            public void onFailure(String strMsg) {
                if(mContext != null) {
                    ToastUtil.show(mContext, strMsg);
                }
            }

            @Override
            public void onError(int statusCode, String content) {
                if (rll != null) Logger.info(CampusLifeFragment.class.getName(), "statusCode:" + statusCode + "->" + content);
            }

            // Ends the refresh or load indicator once the request finishes, if the view still
            // exists.
            @Override
            public void onFinish() {
                super.onFinish();
                if (rll != null) rll.setRefreshComplete();
            }
        });

    }

    /**
     * Appends the page's posts and advances latestId; the banner and the empty state are rebuilt
     * only for a refresh, so load-more pages never touch them.
     */
    private void setData(Result<Object> result, boolean isLoadMore){
        List<Subscription> subscriptionList = result.getNewsList();
        Advertisement advertisement = result.getArrShareList();
        // discoveries is null when the response has no advertisement block, which hides the banner
        // strip.
        List<Discovery> discoveries = advertisement == null? null : advertisement.getArrShareList();

        if (subscriptionList != null && !subscriptionList.isEmpty()) {
            subscriptions.addAll(subscriptionList);
            latestId = subscriptionList.get(subscriptionList.size()-1).getnNewsID();
        }
        if (!firstLock) {
            firstLock = true;
            mRecyclerView.addHeaderView(headView);
            mRecyclerView.addHeaderView(parentLl);
            mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);
        }
        if (!isLoadMore) {
            boolean bannerIslegitimate = discoveries != null;
            vpiLl.setVisibility(bannerIslegitimate? View.VISIBLE:View.GONE);
            if(bannerIslegitimate) {
                bannerList.addAll(discoveries);
                ConflictViewPager csupportCompatConflictViewpager = (ConflictViewPager) viewPagerIndicator.getViewPager();
                csupportCompatConflictViewpager.setIsNeedToMargin(false);
                csupportCompatConflictViewpager.setIsNeedToMeasure(true);
                viewPagerIndicator.enableAutoScroll(true);
                HeadViewShareExperiencePagerAdapter pagerAdapter = new HeadViewShareExperiencePagerAdapter(mContext, bannerList);
                pagerAdapter.setFixedHeight(screenW * 31 / 80);
                csupportCompatConflictViewpager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                csupportCompatConflictViewpager.setOffscreenPageLimit(bannerList.size());
                viewPagerIndicator.updateIndicator();
            }
            if (subscriptions.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The key combines a string resource with classifyId, so each classification has its own
     * cache; getListCache must build the same key.
     */
    private void saveListCache(String s) {
        SharedPrefsUtil.putString(mContext, getString(R.string.campus_life_list_cache)+classifyId, s);
    }

    private String getListCache() {
        return SharedPrefsUtil.getString(mContext, getString(R.string.campus_life_list_cache)+classifyId);
    }

    @Override
    public void onLoad() {
        getData(true);
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the publish screen (FragmentID 6), passing the classification as a long
            // together with the title when one was given.
            case R.id.frag_campus_life_flb_publish:
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 6);
                if(classifyId != -1){
                    bundle.putLong("SINGLE_CLASSIFY_ID", classifyId);
                    bundle.putString("SINGLE_CLASSIFY_NAME", titleName);
                }
                Intent intent = new Intent(mContext, SubActivity.class).putExtras(bundle);
                startActivity(intent);

                break;
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            // Opens the ranking screen as FragmentID 86 inside SubActivity.
            case R.id.headview_campus_life_ranking:
                Intent rankingIntent = new Intent(mContext, SubActivity.class);
                Bundle b = new Bundle();
                b.putInt("FragmentID", 86);
                rankingIntent.putExtras(b);
                startActivity(rankingIntent);
                break;
            // The school picker reports back through onActivityResult with request code 1.
            case R.id.headview_campus_life_tv_school:
                selectAgency();
                break;
            case R.id.first_view_rl:
                firstViewRl.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /*----------------------------------------------------------------------------------------------------------
	 -------------------------------- 赞或者取消赞 -------------------------------------------------------
	 ----------------------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(int position) {
        // Positions past the end of the list are ignored.
        if (position < subscriptions.size()) {
            if (subscriptions.get(position).getnUserGoodStatus() == 0) {
                sendLikeOrUnTask(true, position);
            } else {
                ToastUtil.showResource(mContext, R.string.moment_erroe_liked);
            }
        }
    }

    /**
     * The clicked position is stored in a field. The request takes the item's news id from it when
     * it is sent, and the callback uses that id.
     */
    private void sendLikeOrUnTask(boolean isLike, int nClickPosition) {
        // Shows the loading dialog before the request; each of the three callbacks in sendLikeOrUn
        // dismisses it.
        this.nClickPosition = nClickPosition;
        loadingDialog.show();
        sendLikeOrUn(isLike);
    }

    private void sendLikeOrUn(boolean isLike) {
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        final int nNewsID = subscriptions.get(nClickPosition).getnNewsID();
        params.put("nNewsID", nNewsID+"");
        // nType "1" likes and "0" unlikes.
        params.put("nType", isLike ? "1" : "0");
        NetClient.postAsync(mContext, "News.isGood", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                loadingDialog.dismiss();
                // The local count is not changed here: the posted PositionEvent reaches this
                // fragment's own onEvent(PositionEvent), which calls updataLike, and any other
                // subscriber sees the same event.
                EventBus.getDefault().post(new PositionEvent(nNewsID));
                new IntegrationToast2(mContext).showIntegration(1, 0);
            }

            @Override
            public void onFailure(String msg) {
                loadingDialog.dismiss();
                ToastUtil.show(mContext, msg);
            }

            @Override
            public void onError(int statusCode, String content) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Bumps the first post with a matching id by one like, marks it liked with nNewsStatus 2, and
     * puts the current user, built from preferences, at the front of its liker list. An id of 0 or
     * an empty list does nothing.
     */
    private void updataLike(int nNewsID) {
        if (nNewsID == 0 || subscriptions == null || subscriptions.size() <= 0) {
            return;
        }
        for (Subscription info : subscriptions) {
            if (info.getnNewsID() == nNewsID){
                info.setnGoodCount(info.getnGoodCount() + 1);
                info.setnUserGoodStatus(1);
                info.setnNewsStatus(2);

                User user=new User(
                        MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID),
                        MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName),
                        MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto));

                List<User> list = info.getArrUserGoodList();
                // A post with no liker list yet gets a new one, so the first like still has
                // somewhere to be stored.
                if (list == null)
                    list = new ArrayList<>();
                list.add(0, user);

                info.setArrUserGoodList(list);
                break;
            }
        }
        notifyData();
    }

	/*----------------------------------------------------------------------------------------------------------
	 -------------------------------- 评论数据 -------------------------------------------------------
	 ----------------------------------------------------------------------------------------------------------*/

    private void updateComment(int nNewsID, Serializable commentObj) {
        if (!(commentObj instanceof Comment) || nNewsID == 0)
            return;
        Comment comment = (Comment) commentObj;
        for (Subscription info : subscriptions) {
            if (info.getnNewsID() == nNewsID) {
                List<Comment> list = info.getArrCommentList();
                if (!comment.isDelete()) {
                    if (list == null)
                        list = new ArrayList<>();
                    list.add(0, comment);
                    info.setArrCommentList(list);
                    info.setnCommentCount(info.getnCommentCount()+1);
                } else if (list != null) {
                    for (Comment comment2 : list) {
                        if (comment2.getnCommentID() == comment.getnCommentID()) {
                            // Removing inside the loop is followed by break, which ends the
                            // iteration before the changed list is read again.
                            info.getArrCommentList().remove(comment2);
                            int count = info.getnCommentCount() - 1;
                            if (count <= 0)
                                count = 0;
                            info.setnCommentCount(count);
                            break;
                        }
                    }
                }
                notifyData();
            }
        }
    }

	/*----------------------------------------------------------------------------------------------------------
	 -------------------------------- 关注 -------------------------------------------------------
	 ----------------------------------------------------------------------------------------------------------*/

    private void updateAttention(int nUserID, Serializable userObj) {
        if (userObj instanceof User) {
            User user = (User) userObj;
            for (Subscription subscription : subscriptions) {
                if (subscription.getnUserID() == user.getnUserID())
                    subscription.setnUserFollowStatus(user.getnUserFollowStatus());
            }
            notifyData();
        }
    }

    /**
     * 从列表中删除一条信息
     */
    private void deleteNewsForList(int nNewsID) {
        // Removes only the first post with the id; the break ends the for-each right after the
        // removal so the modified list is not iterated further.
        if (nNewsID == 0 || subscriptions == null || subscriptions.size() <= 0)
            return;
        for (Subscription s : subscriptions) {
            if (s.getnNewsID() == nNewsID) {
                subscriptions.remove(s);
                break;
            }
        }
        notifyData();
    }

    private void startDetail(Subscription subcription) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("subcription_detail", subcription);
        // Post types 0, 1 and 2 open detail screens 1, 16 and 17; any other type puts no
        // FragmentID in the bundle.
        switch (subcription.getnType()) {
            case 0:
                bundle.putInt("FragmentID", 1);
                break;
            case 1:
                bundle.putInt("FragmentID", 16);
                break;
            case 2:
                bundle.putInt("FragmentID", 17);
                break;
            default:
                break;
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        // Undoes the registration from onCreateView, stops playback and unregisters the screen
        // receiver.
        EventBus.getDefault().unregister(this);
        if (mCampusRankingAdapter != null) {
            mCampusRankingAdapter.release();
            mCampusRankingAdapter.resetPlayingHolder();
            mCampusRankingAdapter = null;
        }
        if (listener != null) {
            listener.unregister();
        }
        // Nulling these fields is what the later checks for rll and for the adapter rely on to
        // ignore late callbacks and events.
        subscriptions = null;
        rll = null;
        mCustomRecyclerViewAdapter = null;
        mRecyclerView = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(View view, View view2, int position, int id) {
        // Playback is stopped before the detail screen opens; positions past the list are ignored.
        if (subscriptions != null && position < subscriptions.size()) {
            if (mCampusRankingAdapter != null) {
                mCampusRankingAdapter.resetPlayingHolder();
                mCampusRankingAdapter.release();
            }
            startDetail(subscriptions.get(position));
        }
    }

    private void selectAgency() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AgencyRadioActivity.class);
        // Request code 1 is the one case handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 1:
                        Agency schoolInfo = (Agency) data.getSerializableExtra("AGENCY");
                        int agencyId = schoolInfo.getTempId();
                        // Picking the school already shown does nothing; a new one updates the
                        // label, shows publishFab only for the user's own agency, and refreshes
                        // page 1 for that school.
                        if (agencyId != nAgencyID) {
                            nAgencyID = agencyId;
                            changeSchool.setText(schoolInfo.getName());
                            publishFab.setVisibility(
                                    MiraclePrefs.getInt(mContext, R.string.NewMiracle_nAgency) == nAgencyID ?
                                            View.VISIBLE:View.GONE);
                            rll.headerRefreshing();
                        }
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sent from elsewhere to switch schools; unlike the picker result it always refreshes, and it
     * keeps the old label when no name is given.
     */
    public void onEvent(NoticeEvent event) {
        nAgencyID = event.getAgencyId();
        if(event.getAgencyName() != null) {
            changeSchool.setText(event.getAgencyName());
        }
        publishFab.setVisibility(
                MiraclePrefs.getInt(mContext, R.string.NewMiracle_nAgency) == nAgencyID ?
                        View.VISIBLE:View.GONE);
        rll.headerRefreshing();
    }

    /**
     * Removes the post with the event's news id from the list.
     */
    public void onEvent(HeightEvent event) {
        if (event != null) {
            deleteNewsForList(event.getNewsId());
        }
    }

    /**
     * Applies a like to the post with the event's id, including likes this fragment sent itself.
     */
    public void onEvent(PositionEvent event) {
        if (event != null)
            updataLike(event.getId());
    }

    /**
     * The payload is expected to be a User; anything else is ignored in updateAttention.
     */
    public void onEvent(PayloadEvent event) {
        if (event != null)
            updateAttention(event.getCode(), event.getPayload());
    }

    /**
     * Adds or removes the event's comment on the post it belongs to.
     */
    public void onEvent(ResultEvent event) {
        if (event != null)
            updateComment(event.getNewsId(), event.getComment());
    }

    /**
     * Reloads page 1 from the server.
     */
    public void onEvent(SyncEvent event) {
        rll.headerRefreshing();
    }

    /**
     * Only video code 2 is handled. When playing, playback resumes at the event's position;
     * otherwise playback is stopped.
     */
    public void onEvent(DataEvent event) {
        if (event != null) {
            if (event.getVideoCode() == 2) {
                if (event.isPlaying()) {
                    if (mCampusRankingAdapter != null) {
                        mCampusRankingAdapter.setResumePosition(event.getPosition());
                        mCampusRankingAdapter.play(event.getVideoPath(), null);
                    }
                } else {
                    if (mCampusRankingAdapter != null) {
                        mCampusRankingAdapter.release();
                        mCampusRankingAdapter.resetPlayingHolder();
                    }
                }
            }
        }
    }

    /**
     * Every list change first stops playback and clears the playing holder, so a redraw never
     * leaves a video attached to a rebound row.
     */
    private void notifyData() {
        if (mCampusRankingAdapter != null) {
            mCampusRankingAdapter.release();
            mCampusRankingAdapter.resetPlayingHolder();
            mCampusRankingAdapter.notifyDataSetChanged();
        }
    }

    private ScreenStateReceiver listener ;
    private int screenW = 0;
    /**
     * When scrolling stops, converts the first and last visible rows to adapter positions by
     * subtracting the header rows; with 2 headers, visible rows 3 to 6 become items 1 to 4. A
     * playing item outside that range is stopped.
     */
    private class SubscriptionScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView instanceof CustomRecyclerView) {
                if(mCampusRankingAdapter != null) {
                    int position = mCampusRankingAdapter.getPlayingPosition();
                    CustomRecyclerView customRecyclerView = (CustomRecyclerView) recyclerView;
                    int visibleFirstPosition = customRecyclerView.getFirstVisiblePosition() - customRecyclerView.getHeaderViewsCount();
                    int visibleLastPosition = customRecyclerView.getLastVisiblePosition() - customRecyclerView.getHeaderViewsCount();
                    if (position <= visibleLastPosition && position >= visibleFirstPosition) {
                    } else {
                        mCampusRankingAdapter.release();
                        mCampusRankingAdapter.resetPlayingHolder();
                    }
                }
            }
            // The base listener still receives every state change, idle or not.
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

}
