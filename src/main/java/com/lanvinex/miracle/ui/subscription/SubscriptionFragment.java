/*
 * Shows a paged feed of moments in a pull-to-refresh list: first from a cached first page, then
 * refreshed and extended over the network. MOMENT_TYPE in the arguments picks the variant. Types
 * 0, 3 and 5 have fixed titles, cache keys and adapter options; any other value uses the classify
 * name, and its cache key is the type itself turned into a string. initViews finds the views and
 * calls setListener, which ends by calling initData. initData runs only once both isPrepared and
 * isVisible are set; it builds the adapter over newMoments, loads the cache and may start a
 * refresh. EventBus events edit newMoments in place for likes, comments, follow status, deletions,
 * new posts and video state, between registration in onCreateView and unregistration in onDetach.
 */
package com.lanvinex.miracle.ui.subscription;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.ExitEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.ProgressEvent;
import com.lanvinex.miracle.event.ResultEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.event.SubscriptionEvent;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.ScrollPositionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Entrance;
import com.lanvinex.miracle.model.OrgActivityList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.model.LanguageRecord;
import com.lanvinex.miracle.sql.model.LanguageRecordDao;
import com.lanvinex.miracle.sql.model.MultiLanguage;
import com.lanvinex.miracle.sql.model.MultiLanguageDao;
import com.lanvinex.miracle.ui.adapter.SubscriptionFeedAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.ActivityTransition;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.IntentLauncher;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.view.ApplyMomentsDialog;
import com.lanvinex.miracle.view.CustomFloatingActionButton;
import com.lanvinex.miracle.view.ListTripsView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RecommendView;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 状态更新fragment
 */
@SuppressLint("ValidFragment")
public class SubscriptionFragment extends SubBasicFragment implements AdapterView.OnItemClickListener, ViewInitializer {

    /**
     * Keys read back from the fragment's argument Bundle; the MOMENT_TYPE value also prefixes the
     * per-type "isFirstAppStartPage" preference key, e.g. "3isFirstAppStartPage".
     */
    public static final String MOMENT_TYPE = "moment_type";
    public static final String CLASSIFY_ID = "classify_id";
    public static final String CLASSIFY_NAME = "classify_name";

    /**
     * Static, so it is shared by every instance; initData overwrites it from the current type's
     * preference, so it holds the value read by whichever instance initialized last.
     */
    public static boolean isFirstAppStartPage = true;

    /**
     * Static flag set in onDetach and cleared at the end of initP2rv; while set, it suppresses the
     * first-start refresh and the immediate load that setListener arms for types above 1280.
     */
    private static boolean isOnDetach;
    /**
     * The list the adapter renders, mixing Subscription, Advertisement and OrgActivityList items;
     * initData replaces it before constructing the adapter, so from then on the adapter and this
     * fragment share one list.
     */
    private List<Serializable> newMoments = new ArrayList<>();
    private int nMomentType = 0;
    /**
     * Page number last reported by the server; a load-more request asks for nPage + 1, while a
     * refresh asks for page 1.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;
    private int nClickPosition;
    /**
     * News id of the last Subscription in the most recent non-empty response, sent as nNewsID on
     * load-more requests; stays -1 until such a response arrives.
     */
    private int latestId = -1;

    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;

    public ListView lvSubscription;
    private View headView;
    private RecommendView recommendView;
    private ListTripsView toastView;
    private RefreshLoadLayout p2rv;

    /**
     * isPrepared and isVisible both gate initData: setListener sets isPrepared, and
     * setUserVisibleHint or setListener sets isVisible. initData clears both, so each arming
     * produces one initialization.
     */
    private boolean isPrepared = false;
    private boolean isVisible = false;
    private boolean hasTitle = true;
    /**
     * Set from initCache's result; true means no cached list was found, which forces a refresh in
     * initP2rv.
     */
    private boolean isFresh = true;

    private SubscriptionFeedAdapter mAdapter;
    private BDLocation myLocation;

    private RelativeLayout topTitleLayout;
    private TextView titleText;
    private Button backBtn;
    private CustomFloatingActionButton publishFab;
    private LoadingDialog loadingDialog;

    private LanguageRecordDao recordDao;
    private MultiLanguageDao multiLanguageDao;

    /**
     * Created in setListener, which runs before initData builds the adapter, so it is already set
     * when it is passed to the adapter constructor.
     */
    private SubscriptionFeedAdapter.ItemLikeListener onMomentLikeClickListener;

    private ApplyMomentsDialog applyMomentsDialog;
    /**
     * Vertical space in pixels below the publish button, computed once in the pre-draw listener
     * and handed to the button.
     */
    private int limitHeight;

    /**
     * Builds the publish chooser once and reuses it on later taps; the picture-text option goes to
     * startPublish(0) and the video option to startVideo. Titled instances call
     * setMarginTabHeight(false) once, at creation.
     */
    private void showDialog() {
        if (applyMomentsDialog == null) {
            applyMomentsDialog = new ApplyMomentsDialog(getActivity(), new ApplyMomentsDialog.ApplyDialogListener() {
                @Override
                public void clickApplyPicText() {
                    startPublish(0);
                }

                @Override
                public void clickApplyVideo() {
                    startVideo();
                }
            });
            if (hasTitle) {
                applyMomentsDialog.setMarginTabHeight(false);
            }
        }

        applyMomentsDialog.show();
    }

    /**
     * Clears the Fresco memory cache, then opens SubActivity with FragmentID 6 and the given
     * publish_type. It dismisses applyMomentsDialog afterwards, so it relies on showDialog having
     * created that dialog first.
     */
    public void startPublish(int publishType) {
        FrescoHelper.clearMemoryCache();
        Intent mIntent = new Intent(getActivity(), SubActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("FragmentID", 6);
        mBundle.putInt("publish_type", publishType);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
        applyMomentsDialog.dismiss();
    }

    /**
     * Opens SubActivity with FragmentID 100 and then dismisses the chooser; like startPublish it
     * needs applyMomentsDialog to exist already.
     */
    public void startVideo() {
        Intent mIntent = new Intent(getActivity(), SubActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("FragmentID", 100);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
        applyMomentsDialog.dismiss();
    }

    /**
     * Progress flags 0, 1 and 2 match moment types 0, 3 and 5, so only the matching instance
     * reacts. For example, flag 1 refreshes an instance whose nMomentType is 3 and is ignored by
     * one of type 0. The matching instance jumps to the first row and, 100 ms later on a Handler
     * for the calling thread's Looper, shows the spinner and requests page 1.
     */
    public void onEvent(ProgressEvent event) {
        if (event != null) {
            int flag = event.getProgress();
            if ((flag == 0 && nMomentType == 0) || (flag == 1 && nMomentType == 3) || (flag == 2 && nMomentType == 5)) {
                if (lvSubscription != null) {
                    lvSubscription.setSelection(0);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        p2rv.setRefreshing(true);

                        getSubscription(false);
                    }
                }, 100);

            }
        }
    }

    /**
     * Re-arms this type's first-start preference, so the next initP2rv for this type refreshes, as
     * long as isOnDetach is not set.
     */
    public void onEvent(ScrollPositionEvent event) {
        MiraclePrefs.putBooleanByKey(mContext, getArguments().getInt(MOMENT_TYPE) + "isFirstAppStartPage", true);
    }

    /**
     * The framework recreates fragments through this constructor; hasTitle then keeps its default
     * true.
     */
    public SubscriptionFragment() {
        super();
    }

    /**
     * Takes the arguments and title flag directly; the class-level ValidFragment suppression
     * covers this non-default constructor.
     */
    public SubscriptionFragment(Bundle bundle, boolean hasTitle) {
        super();
        setArguments(bundle);
        this.hasTitle = hasTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for EventBus before inflating; the matching unregister is in onDetach.
        EventBus.getDefault().register(this);
        // contentView must be assigned before initViews, because every view lookup goes through
        // it.
        contentView = inflater.inflate(R.layout.subcription_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void initViews() {
        // Runs first because the title switch below, and later setListener and initData, all
        // branch on nMomentType.
        setMomentType();
        loadingDialog = new LoadingDialog(mContext);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_subcription);
        lvSubscription = (ListView) contentView.findViewById(R.id.lv_subcription);
        headView = View.inflate(mContext, R.layout.item_search_view, null);
        recommendView = (RecommendView) contentView.findViewById(R.id.rcv_subcription);
        topTitleLayout = (RelativeLayout) contentView.findViewById(R.id.top_title_layout);
        titleText = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        toastView = (ListTripsView) contentView.findViewById(R.id.list_trips_view);
        publishFab = (CustomFloatingActionButton) contentView.findViewById(R.id.frag_campus_life_flb_publish);
        if (!hasTitle) {
            topTitleLayout.setVisibility(View.GONE);
        }
        // Type 3 shows tab3 and type 5 shows tab4. Any other type shows tab1 when the classify id
        // is 0, the classify name when it is non-empty, and otherwise leaves the layout's title
        // text unchanged.
        switch (nMomentType) {
            case 3:
                titleText.setText(mContext.getString(R.string.tab3));
                break;
            case 5:
                titleText.setText(mContext.getString(R.string.tab4));
                break;
            default:
                String classifyName = mBundle.getString(CLASSIFY_NAME);
                int classifyId = mBundle.getInt(CLASSIFY_ID);
                if (classifyId == 0) {
                    titleText.setText(mContext.getString(R.string.tab1));
                } else if (!TextUtils.isEmpty(classifyName)) {
                    titleText.setText(classifyName);
                }
                break;
        }
        // setListener ends by calling initData, so every view above must already be found.
        setListener();
        // Measures the publish button's screen position once, at the first pre-draw, then removes
        // the listener. Returning false cancels that single draw pass.
        publishFab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] outLocation = new int[2];
                publishFab.getLocationOnScreen(outLocation);
                // For example, at density 3 an untitled instance subtracts 165 px (55dp) and 150
                // px (50dp) from getStoredScreenHeight() minus the button's screen y.
                limitHeight = MiracleApp.getStoredScreenHeight() - outLocation[1] - (hasTitle ? 0 : DensityUtil.dp2px(mContext, 55)) - DensityUtil.dp2px(mContext, 50);
                publishFab.setnHeight(limitHeight);
                publishFab.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // initData can be called from setListener, setUserVisibleHint and reloadFragment; this
        // guard and the flag resets below make only an armed call do the work. That keeps the
        // header from being added twice and the adapter from being rebuilt.
        if (isPrepared && isVisible && mContext != null) {
            if (mContext == null) {
                mContext = getActivity();
            }
            // Reads the per-type first-start flag, defaulting to true when no preference has been
            // stored yet.
            isFirstAppStartPage = MiraclePrefs.getBooleanByKey(mContext, getArguments().getInt(MOMENT_TYPE) + "isFirstAppStartPage", true);
            Logger.debug("init", "isFirstAppStartPage = " + getArguments().getInt(MOMENT_TYPE) + " " + isFirstAppStartPage);
            isPrepared = false;
            newMoments = new ArrayList<>();
            mAdapter = new SubscriptionFeedAdapter(mContext, true, newMoments, onMomentLikeClickListener);
            mAdapter.setShowBanner(true);
            mAdapter.setShowClassify(true);
            // Per-type adapter options: type 0 shows the recommend view, type 3 hides the agency,
            // and type 5 shows distance.
            if (nMomentType == 0) {
                setPageFunction(mContext.getResources().getString(R.string.campus_news_page));
                recommendView.showRecommend();
            } else if (nMomentType == 3) {
                setPageFunction(mContext.getResources().getString(R.string.my_campus_page));
                mAdapter.setShowAgency(false);
            } else if (nMomentType == 5) {
                setPageFunction(mContext.getResources().getString(R.string.nearby_page));
                mAdapter.setShowDistance(true);
            }
            // The search header is added before setAdapter; it shifts every adapter position by
            // the header count, which onItemClick subtracts.
            lvSubscription.addHeaderView(headView, null, true);
            lvSubscription.setHeaderDividersEnabled(false);
            lvSubscription.setAdapter(mAdapter);

            // The cache fills newMoments before initP2rv decides whether a network refresh is also
            // needed.
            isFresh = initCache();
            initP2rv();
            isVisible = false;
        }
    }

    /**
     * Jumps to the first row and asks p2rv for a header refresh; it does nothing before initViews
     * has found the list.
     */
    @Override
    public void backToTop() {
        if (lvSubscription != null) {
            lvSubscription.setSelection(0);
            p2rv.headerRefreshing();
        }
    }

    /**
     * Leaves nMomentType at 0 when there is no bundle or it lacks MOMENT_TYPE.
     */
    private void setMomentType() {
        if (mBundle != null) {
            if (mBundle.containsKey(MOMENT_TYPE)) {
                nMomentType = mBundle.getInt(MOMENT_TYPE);
            }
        }
    }

    /**
     * Returns true only when no cached string exists. A non-empty cache returns false even when
     * its nFlag is not 1, and in that case the list is left untouched. The key choice mirrors
     * saveListCache, so what a refresh writes is what this reads.
     */
    private boolean initCache() {
        int id = 0;
        String resultStr = "";
        boolean hasId = false;
        // Types 0, 3 and 5 read by string-resource id. Any other type reads a key built from its
        // MOMENT_TYPE value, e.g. type 1300 reads the key "1300".
        switch (nMomentType) {
            case 0:
                id = R.string.moment_list_cache;
                break;
            case 3:
                id = R.string.moment_list_school_cache;
                break;
            case 5:
                id = R.string.moment_list_nearby_cache;
                break;
            default:
                id = getArguments().getInt(MOMENT_TYPE);
                Logger.debug("init", "saveId = " + id);
                hasId = true;
                break;
        }

        if (hasId) {
            resultStr = SharedPrefsUtil.getString(mContext, id + "");
        } else {
            resultStr = SharedPrefsUtil.getStringById(mContext, id);
        }

        if (!TextUtils.isEmpty(resultStr)) {
            Result<Object> result = ResultParser.parseResult(resultStr);
            if (result.getnFlag() == 1) {
                List<Serializable> cacheLists = new ArrayList<>();
                cacheLists.clear();
                newMoments.clear();
                if (result.getNewsList() != null) {
                    cacheLists.addAll(result.getNewsList());
                }
                // The advertisement's position counts from 1 and applies only when it has share
                // items. With 10 cached news and position 3, it goes in at index 2 as the third
                // row; position 0, or a position of 10 or more, appends it at the end.
                int index = -1;
                Advertisement advertisement = result.getArrShareList();
                if (advertisement != null) {
                    List<Discovery> discoverys = advertisement.getArrShareList();
                    if (discoverys != null && !discoverys.isEmpty()) {
                        index = advertisement.getnPosition();
                    }
                }

                // Entrances attach only when both the advertisement and the entrance list are
                // present; without an advertisement, entrances are dropped.
                List<Entrance> entrances = result.getArrEntrance();
                if (advertisement != null && entrances != null) {
                    advertisement.setArrEntrance(entrances);
                }

                if (index >= 0) {
                    if (index < cacheLists.size() && index >= 1) {
                        cacheLists.add(index - 1, advertisement);
                    } else {
                        cacheLists.add(advertisement);
                    }
                }
                // Each activity goes in at nIndex - 1 when 1 ≤ nIndex ≤ the current size, and is
                // appended otherwise. They are inserted in list order, so earlier insertions shift
                // later ones; e.g. with 11 items, nIndex 11 lands at index 10, just before the
                // last item.
                List<OrgActivityList> orgActivityLists = result.getArrOrgActivityList();
                if (orgActivityLists != null && orgActivityLists.size() > 0) {
                    for (OrgActivityList activity : orgActivityLists) {
                        int position = activity.getnIndex();
                        if (position >= 1 && position <= cacheLists.size()) {
                            cacheLists.add(position - 1, activity);
                        } else {
                            cacheLists.add(activity);
                        }
                    }
                }
                // The adapter already exists, because initData builds it before calling initCache,
                // so notifyData refreshes the visible list.
                newMoments.addAll(cacheLists);
                notifyData();
            }
            return false;
        }
        return true;
    }

    /**
     * Looks up the device location before loading. A null location stops the spinner and shows a
     * toast. Otherwise the location is kept and the same refresh or load-more request proceeds.
     * Once myLocation is set, the refresh and load listeners skip this lookup.
     */
    private void getLocationFirst(final boolean loadMore) {
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                // Without this return, getSubscription would run for type 5 with no strLocation
                // parameter.
                if (location == null) {
                    p2rv.setRefreshing(false);
                    ToastUtil.showToast(mContext, "");
                    return;
                }
                myLocation = location;
                getSubscription(loadMore);
            }
        };
        LocationHelper.getInstance().startLocation(mContext, callback);
    }

    private void initP2rv() {
        // Refreshes when there is no cache, on this type's first start unless just detached, or
        // whenever the instance has a title. The request is queued on p2rv's message queue. This
        // path calls getSubscription directly, so for type 5 the request carries strLocation only
        // if myLocation is already set.
        if (isFresh || (isFirstAppStartPage && !isOnDetach) || hasTitle) {
            Logger.debug("init", "p2rv.headerRefreshing()");
            p2rv.post(new Runnable() {
                @Override
                public void run() {
                    p2rv.setRefreshing(true);
                    getSubscription(false);
                    // After the first automatic fetch, this type's first-start flag is stored as
                    // false, so later initializations rely on the cache.
                    MiraclePrefs.putBooleanByKey(mContext, getArguments().getInt(MOMENT_TYPE) + "isFirstAppStartPage", false);
                }
            });
        }
        // Cleared whether or not a refresh was queued, so only the first initialization after a
        // detach is affected.
        isOnDetach = false;
    }

    @Override
    public void setListener() {
        // The position indexes newMoments directly. Only a Subscription the user has not yet liked
        // (status 0) sends a like; an already-liked one shows a toast instead.
        onMomentLikeClickListener = new SubscriptionFeedAdapter.ItemLikeListener() {
            @Override
            public void onLikeClick(int position) {
                if (newMoments.get(position) instanceof Subscription) {
                    if (((Subscription) newMoments.get(position)).getnUserGoodStatus() == 0) {
                        sendLikeOrUnTask(true, position);
                    } else {
                        ToastUtil.showToast(mContext, R.string.moment_erroe_liked);
                    }
                }
            }
        };
        lvSubscription.setOnItemClickListener(this);

        // A pull refresh stops any playing video first. Type 5 without a known location goes
        // through getLocationFirst; everything else requests page 1.
        p2rv.setOnRefreshListener(new RefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mAdapter != null) {
                    mAdapter.stopPlayer();
                }
                if (myLocation == null && nMomentType == 5) {
                    getLocationFirst(false);
                } else {
                    getSubscription(false);
                    Logger.info("SubscriptionFragment", false + "  " + false);
                }
            }
        });

        // Load-more follows the same location rule but asks for the next page.
        p2rv.setOnLoadListener(new RefreshLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (myLocation == null && nMomentType == 5) {
                    getLocationFirst(true);
                    Logger.info("SubscriptionFragment", "true getLocationFirst " + true);
                } else {
                    getSubscription(true);
                    Logger.info("SubscriptionFragment", "true " + " " + true);
                }
            }
        });

        // Stops the video when scrolling settles with the playing row off screen; see
        // ScrollIdleListener.
        RefreshLoadOnScrollListener scrollListener = new RefreshLoadOnScrollListener(p2rv, new ScrollIdleListener());
        p2rv.setViewOnScrollListener(scrollListener);
        // Arms initData; the branches below also set isVisible for types above 1280 (unless just
        // detached) and for titled instances. The initData call at the end then runs at once,
        // without waiting for setUserVisibleHint.
        isPrepared = true;

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBack();
            }
        });

        publishFab.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View view) {
                showDialog();
            }
        });
        if (getArguments().getInt(MOMENT_TYPE) > 1280 && !isOnDetach) {
            isVisible = true;
            isPrepared = true;
        } else if (hasTitle) {
            isVisible = true;
            isPrepared = true;
        }

        // Shows or hides the publish button from the vertical distance between touch-down and the
        // current move. For example, down at y=200 and a move to 220 gives +20, which is over 15
        // px, so the button shows; a move to 180 hides it. Returning false leaves scrolling to the
        // list.
        lvSubscription.setOnTouchListener(new View.OnTouchListener() {
            private float rawX;
            private float rawY;
            private float downY;
            private float upY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        upY = event.getY();
                        Logger.debug("data", "mDownY :" + downY);
                        Logger.debug("data", "mUpY :" + upY);
                        if (upY - downY > 0 && Math.abs(upY - downY) > 15) {
                            if (publishFab != null && !publishFab.isShow()) {
                                publishFab.show();
                            }
                        } else if (upY - downY < 0 && Math.abs(upY - downY) > 15) {
                            if (publishFab != null && publishFab.isShow()) {
                                publishFab.hide();
                            }
                        }
                        break;
                }
                return false;
            }
        });

        initData();
    }

    /**
     * Estimates the scrolled distance assuming every row has the first visible child's height,
     * plus the list's height once past position 0. Example: first visible 2, top -30, child height
     * 100 and list height 800 give 30 + 200 + 800 = 1030. It returns 0 when the list has no
     * children.
     */
    public int getScrollY() {
        View c = lvSubscription.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = lvSubscription.getFirstVisiblePosition();
        int top = c.getTop();
        int headerHeight = 0;
        if (firstVisiblePosition >= 1)
            headerHeight = lvSubscription.getHeight();
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions include the header rows. With one header, position 3 maps to
        // newMoments index 2, and position 0 maps to -1, the search header.
        int headViewCount = lvSubscription.getHeaderViewsCount();
        int clickPosition = position - headViewCount;
        if (position < 0 || clickPosition >= newMoments.size()) {
            return;
        }

        switch (parent.getId()) {
            case R.id.lv_subcription:
                // The search header opens search. A Subscription opens its detail unless it is
                // local. An OrgActivityList opens its activity detail. Other item types do
                // nothing.
                if (clickPosition < 0) {
                    IntentLauncher.openSearchActivity(getActivity());
                } else {
                    FrescoHelper.clearMemoryCache();
                    if (newMoments.get(clickPosition) instanceof Subscription) {
                        if (!((Subscription) newMoments.get(clickPosition)).isLocal()) {
                            if (mAdapter != null) {
                                mAdapter.stopPlayer();
                            }
                            startDetail((Subscription) newMoments.get(clickPosition), view);
                        }
                    } else if (newMoments.get(clickPosition) instanceof OrgActivityList) {
                        startActDetail(((OrgActivityList) newMoments.get(clickPosition)).getOrgActInfo());
                    }
                }
                break;
        }
    }

    /**
     * A null activity is ignored; otherwise it opens SubActivity with FragmentID 105 and the
     * activity's classify id under the GroupDetailPresenter key.
     */
    private void startActDetail(ClubActivity activity) {
        if (activity == null) {
            return;
        }

        Bundle mBundle = new Bundle();
        mBundle.putInt("FragmentID", 105);
        mBundle.putLong(GroupDetailPresenter.classifyIdKey, activity.getnClassifyID());
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Picks the detail screen from the moment's nType: 0, 1 and 2 map to FragmentID 1, 16 and 17,
     * and any other nType leaves FragmentID unset. The transition cast needs mContext to be an
     * Activity.
     */
    private void startDetail(Subscription detailsMoments, View view) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, SubActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("subcription_detail", detailsMoments);
        switch (detailsMoments.getnType()) {
            case 0:
                mBundle.putInt("FragmentID", 1);
                break;
            case 1:
                mBundle.putInt("FragmentID", 16);
                break;
            case 2:
                mBundle.putInt("FragmentID", 17);
                break;
        }
        mIntent.putExtras(mBundle);
        ActivityTransition.startWithTransition((Activity) mContext, mIntent, view, R.color.white);
    }

    /**
     * The flag is true for load-more: it requests page nPage + 1 and sends latestId as nNewsID.
     * False requests page 1 and replaces the list. Parameters go in a TreeMap, so they are ordered
     * by key.
     */
    private void getSubscription(boolean resfresh) {
        int timeLanguage = MiraclePrefs.getInt(mContext, R.string.classify_mullanguage_updatetime);
        int classifyId = getArguments().getInt(CLASSIFY_ID);
        Logger.error("init", "getSubscription");
        Logger.debug("init", "classifid = " + classifyId);
        Logger.debug("init", "momentType = " + getArguments().getInt(MOMENT_TYPE));
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nPage", resfresh ? String.valueOf(nPage + 1) : String.valueOf(1));
        params.put("nPageSize", String.valueOf(nPageSize));
        params.put("nUserID", NetClient.getUserId());
        // Sends the stored language-sync time; a response carrying language records overwrites it
        // below.
        params.put("nUpdateTime", timeLanguage);
        // A non-zero classify id sends nClassifyID with nType fixed at 0; otherwise nType is the
        // moment type.
        if (classifyId == 0) {
            params.put("nType", String.valueOf(nMomentType));
        } else {
            params.put("nClassifyID", classifyId);
            params.put("nType", 0);
        }
        if (nMomentType == 5) {
            // Sent as "longitude,latitude", e.g. "116.4,39.9", and only for type 5 with a known
            // location.
            if (myLocation != null) {
                params.put("strLocation", String.valueOf(myLocation.getLongitude()) + "," + String.valueOf(myLocation.getLatitude()));
            }
        }

        if (resfresh) {
            params.put("nNewsID", String.valueOf(latestId));
        }

        NetClient.postAsync(mContext, "News.getNewsList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Drops responses that arrive after the views or context are gone.
                if (p2rv == null || mContext == null) {
                    return;
                }

                if (result == null) {
                    return;
                }
                // Language records and multi-language rows are handed to background saves. The
                // stored update time comes from the first record's updatetime.
                if (result.getArrSyncData() != null) {
                    if (result.getArrSyncData().getQjapp_language_record() != null) {
                        List<LanguageRecord> languageRecords = result.getArrSyncData().getQjapp_language_record();
                        if (languageRecords.size() > 0) {
                            SyncClassifyMulLanguageRecord(languageRecords);
                            MiraclePrefs.putInt(mContext, R.string.classify_mullanguage_updatetime, Integer.valueOf(languageRecords.get(0).getUpdatetime() + ""));
                        }
                    }
                    if (result.getArrSyncData().getQjapp_multi_language() != null) {
                        List<MultiLanguage> multiLanguages = result.getArrSyncData().getQjapp_multi_language();
                        if (multiLanguages.size() > 0) {
                            SyncClassifyMulLanguageData(multiLanguages);
                        }
                    }
                }

                // A page-1 response resets nPage before saveListCache, so that call writes the
                // cache, and clears the list so this response replaces it.
                if (!resfresh) {
                    nPage = 1;
                    saveListCache(result);
                    newMoments.clear();
                }

                // latestId is taken from the last news item before advertisements and activities
                // are inserted, so it is always a news id.
                List<Serializable> cacheLists = new ArrayList<>();
                List<Subscription> cacheList = result.getNewsList();
                if (cacheList != null && !cacheList.isEmpty()) {
                    cacheLists.addAll(cacheList);
                    latestId = cacheList.get(cacheList.size() - 1).getnNewsID();
                }
                // Same advertisement and activity placement as initCache, but here entrances
                // attach only inside the advertisement check.
                int index = -1;
                Advertisement advertisement = result.getArrShareList();
                if (advertisement != null) {
                    List<Discovery> discoverys = advertisement.getArrShareList();
                    if (discoverys != null && !discoverys.isEmpty()) {
                        index = advertisement.getnPosition();
                    }
                }

                List<Entrance> entrances = result.getArrEntrance();
                if (advertisement != null) {
                    if (entrances != null) {
                        advertisement.setArrEntrance(entrances);
                    }

                    if (index >= 0) {
                        if (index < cacheLists.size() && index >= 1) {
                            cacheLists.add(index - 1, advertisement);
                        } else {
                            cacheLists.add(advertisement);
                        }
                    }
                }

                List<OrgActivityList> orgActivityLists = result.getArrOrgActivityList();
                if (orgActivityLists != null && orgActivityLists.size() > 0) {
                    for (OrgActivityList activity : orgActivityLists) {
                        int position = activity.getnIndex();
                        if (position >= 1 && position <= cacheLists.size()) {
                            cacheLists.add(position - 1, activity);
                        } else {
                            cacheLists.add(activity);
                        }
                    }
                }

                if (cacheLists != null) {
                    // Skips items the list already contains according to equals, so an overlap
                    // between pages does not duplicate rows.
                    for (Serializable serializable : cacheLists) {
                        if (!newMoments.contains(serializable)) {
                            newMoments.add(serializable);
                        }
                    }
                }

                if (!newMoments.isEmpty()) {
                    saveUsersInfo(newMoments);
                }

                // On page-1 loads only: compares the server's nTotal with the stored count. With
                // 40 stored and 45 now, it shows a "5 new" banner; a stored 0 shows nothing.
                // nTotal is then stored for the next comparison.
                if (!resfresh) {
                    int count = MiraclePrefs.getInt(mContext, R.string.APP_UPDATE_MOMENTS_COUNT);
                    int diff = result.getnTotal() - count;
                    if (count != 0 && diff > 0) {
                        String remind = String.format(getResources().getString(R.string.app_new_moments), diff);
                        toastView.setTextInfo(remind.toString());
                        toastView.showView();
                    }
                    MiraclePrefs.putInt(mContext, R.string.APP_UPDATE_MOMENTS_COUNT, result.getnTotal());
                }

                // nPage follows the server's current page; load-more stays enabled while it is
                // below nMaxPage, e.g. page 3 of 3 disables it.
                nPage = result.getnCurPage();
                p2rv.setLoadDataEnable(nPage < result.getnMaxPage());
                notifyData();
            }

            @Override
            public void onError(int statusCode, String error) {
                if (mContext != null)
                    ToastUtil.showToast(getActivity(), "statusCode:" + statusCode + "->" + error);
            }

            @Override
            public void onFailure(String msg) {
                if (mContext != null) {
                    ToastUtil.showToast(mContext, msg);
                }
            }

            // Ends the refresh or load animation once the request finishes, whatever its outcome.
            @Override
            public void onFinish() {
                super.onFinish();
                if (p2rv != null) {
                    p2rv.setRefreshComplete();
                }
            }
        });
    }

    /**
     * Fetches the DAO once and reuses it; the save itself is handed to FileUtil's executor.
     */
    private void SyncClassifyMulLanguageRecord(final List<LanguageRecord> list) {
        if (recordDao == null) {
            recordDao = DaoMasterManager.getInstance().getDaoSession().getLanguageRecordDao();
        }
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                recordDao.saveAll(list);
            }
        });
    }

    private void SyncClassifyMulLanguageData(final List<MultiLanguage> list) {
        if (multiLanguageDao == null) {
            multiLanguageDao = DaoMasterManager.getInstance().getDaoSession().getMultiLanguageDao();
        }
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                multiLanguageDao.saveAll(list);
            }
        });
    }

    /**
     * Writes only page-1 results. Types 0, 3 and 5 use resource-id keys and any other type uses
     * its MOMENT_TYPE string, mirroring initCache.
     */
    private void saveListCache(Result result) {
        // A refresh resets nPage to 1 before this runs, so only a page-1 response is written.
        if (nPage != 1) {
            return;
        }
        int idKey = 0;
        boolean saveById = false;
        switch (nMomentType) {
            case 0:
                idKey = R.string.moment_list_cache;
                break;
            case 3:
                idKey = R.string.moment_list_school_cache;
                break;
            case 5:
                idKey = R.string.moment_list_nearby_cache;
                break;
            default:
                idKey = getArguments().getInt(MOMENT_TYPE);
                saveById = true;
                break;
        }
        if (saveById) {
            SharedPrefsUtil.putResult(mContext, idKey + "", result);
            return;
        } else if (idKey != 0) {
            SharedPrefsUtil.putResultById(mContext, idKey, result);
        }
        Logger.debug("init", "saveListCache saveId = " + idKey);
    }

    /**
     * Copies the list on the calling thread, then saves from that copy on the executor.
     */
    private void saveUsersInfo(final List<Serializable> list) {
        // The items are saved as name and photo pairs keyed by user id, for each moment's author
        // and for every user in its like list.
        final List<Serializable> items = new ArrayList<>(list);
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Subscription subscription = null;
                for (Serializable obj : items) {
                    if (obj instanceof Subscription) {
                        subscription = (Subscription) obj;
                    }
                    if (subscription == null) {
                        continue;
                    }
                    MiraclePrefs.saveImagePair(mContext, subscription.getnUserID(), subscription.getStrNickName(), subscription.getStrPhoto());
                    List<User> users = subscription.getArrUserGoodList();
                    if (users != null) {
                        for (User user : users) {
                            MiraclePrefs.saveImagePair(mContext, user.getnUserID(), user.getStrNickName(), user.getStrPhoto());
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the position in nClickPosition, which sendLikeOrUn reads. A non-Subscription item or
     * a missing context returns before the loading dialog shows; otherwise the dialog stays up
     * until a callback dismisses it.
     */
    private void sendLikeOrUnTask(boolean islike, int position) {
        nClickPosition = position;
        if (!(newMoments.get(nClickPosition) instanceof Subscription)|| mContext == null) {
            return;
        }
        loadingDialog.show();
        sendLikeOrUn(islike);
    }

    /**
     * 点赞 || 取消点赞
     *
     * @param islike true 点赞 flase 取消点赞
     */
    private void sendLikeOrUn(boolean islike) {

        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        // Captured as final so the success callback can post it. The PositionEvent comes back to
        // onEvent(PositionEvent) in every registered instance, including this one, which then
        // updates the like locally.
        final int nNewsID = ((Subscription) newMoments.get(nClickPosition)).getnNewsID();
        params.put("nNewsID", String.valueOf(nNewsID));
        // "1" asks for a like and "0" for its removal.
        params.put("nType", String.valueOf(islike ? "1" : "0"));
        NetClient.postAsync(mContext, "News.isGood", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (mContext == null) {
                    return;
                }
                loadingDialog.dismiss();
                EventBus.getDefault().post(new PositionEvent(nNewsID));

                new IntegrationToast2(mContext).showIntegration(1, 0);
            }

            @Override
            public void onError(int statusCode, String error) {
                if (mContext == null) {
                    return;
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(String msg) {
                if (mContext == null) {
                    return;
                }
                loadingDialog.dismiss();
                ToastUtil.showToast(mContext, msg);
            }
        });
    }

    /**
     * Removes the first Subscription with this id. Breaking straight after the removal ends the
     * for-each before it touches the modified list, which would otherwise throw
     * ConcurrentModificationException. An id of 0 or an empty list is ignored.
     */
    private void deleteNewsForList(int id) {
        if (id == 0 || newMoments == null || newMoments.size() <= 0) {
            return;
        }
        for (Serializable obj : newMoments) {
            if (obj instanceof Subscription) {
                if (((Subscription) obj).getnNewsID() == id) {
                    newMoments.remove(obj);
                    break;
                }
            }
        }
        notifyData();
    }

    /**
     * Applies a like to the first Subscription with this id. It adds one to the count (e.g. 4
     * becomes 5), sets the user's like status to 1 and nNewsStatus to 2, and puts the current
     * user, built from stored preferences, at the front of the liker list.
     */
    private void updataLike(int id) {
        if (id == 0 || newMoments == null || newMoments.size() <= 0) {
            return;
        }
        for (Serializable serializable : newMoments) {
            if (!(serializable instanceof Subscription)) {
                continue;
            }
            Subscription subscription = (Subscription) serializable;
            if (subscription.getnNewsID() != id) {
                continue;
            }
            subscription.setnGoodCount(subscription.getnGoodCount() + 1);
            subscription.setnUserGoodStatus(1);
            subscription.setnNewsStatus(2);
            User user = new User(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID), MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName), MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto));
            List<User> users = subscription.getArrUserGoodList();
            if (users == null) {
                users = new ArrayList<>();
            }
            users.add(0, user);
            subscription.setArrUserGoodList(users);
            break;
        }
        notifyData();
    }


    /**
     * Only a User payload applies: its follow status is copied to every Subscription by that
     * author. Any other payload returns without refreshing the list.
     */
    private void updateAttention(int code, Serializable object) {
        if (object instanceof User) {

            User user = (User) object;

            for (Serializable serializable : newMoments) {
                if (serializable instanceof Subscription) {
                    Subscription subscription = (Subscription) serializable;
                    if (subscription.getnUserID() == user.getnUserID()) {
                        subscription.setnUserFollowStatus(user.getnUserFollowStatus());
                    }
                }
            }
            notifyData();
        }
    }

    /**
     * For the first Subscription with this id, a new comment is put first and the count goes up by
     * one. A deleted comment is removed by comment id, and the count goes down but never below 0;
     * a count of 0 stays 0. An id of 0 or a non-Comment payload is ignored.
     */
    private void updateComment(int id, Serializable object) {
        if (!(object instanceof Comment) || id == 0) {
            return;
        }
        Comment comment = (Comment) object;

        for (Serializable serializable : newMoments) {
            if (serializable instanceof Subscription) {
                Subscription subscription = (Subscription) serializable;
                if (subscription.getnNewsID() == id) {
                    List<Comment> comments = subscription.getArrCommentList();
                    if (!comment.isDelete()) {
                        if (comments == null) {
                            comments = new ArrayList<>();
                        }
                        comments.add(0, comment);
                        subscription.setArrCommentList(comments);
                        subscription.setnCommentCount(subscription.getnCommentCount() + 1);
                    } else {
                        if (comments != null) {
                            for (Comment co : comments) {
                                if (co.getnCommentID() == comment.getnCommentID()) {
                                    subscription.getArrCommentList().remove(co);
                                    int count = subscription.getnCommentCount() - 1;
                                    subscription.setnCommentCount(count <= 0 ? 0 : count);
                                    break;
                                }
                            }
                        }
                    }
                    notifyData();
                    break;
                }
            }
        }
    }

    /**
     * When scrolling goes idle, playback stops if the adapter's playing position falls outside the
     * visible range; e.g. playing 2 while 5 to 9 are visible stops it.
     */
    class ScrollIdleListener implements RefreshLoadOnScrollListener.OnScrollStateChangedListener {
        @Override
        public void onChanged(AbsListView view, int newState) {
            if (mAdapter != null && newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int pos = mAdapter.getPlayingPosition();
                if (pos > view.getLastVisiblePosition() || pos < view.getFirstVisiblePosition()) {
                    mAdapter.stopPlayer();
                }
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Unregisters from EventBus, stops the video and drops the adapter and two views. It then sets
     * the static isOnDetach and re-arms this type's first-start preference, which the next
     * initP2rv reads.
     */
    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        if (mAdapter != null) {
            mAdapter.stopPlayer();
            mAdapter = null;
        }
        topTitleLayout.removeAllViews();
        recommendView.removeAllViews();
        topTitleLayout = null;
        recommendView = null;
        super.onDetach();
        Logger.error("init", "isOnDetach = true");
        isOnDetach = true;
        MiraclePrefs.putBooleanByKey(mContext, getArguments().getInt(MOMENT_TYPE) + "isFirstAppStartPage", true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before initData runs, so becoming visible after setListener has set isPrepared
        // triggers the one-time initialization.
        this.isVisible = isVisibleToUser;
        Logger.error("init", "setUserVisibleHint =" + isVisibleToUser);
        initData();
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void reloadFragment() {
        // Acts only when the stored selected tab equals this MOMENT_TYPE. After a detach it
        // re-arms both flags so initData rebuilds the adapter and reloads.
        if (MiraclePrefs.getInt(mContext, R.string.classify_tab_select) == getArguments().getInt(MOMENT_TYPE)) {
            Logger.debug("", "onActivityCreated=" + getArguments().getInt(MOMENT_TYPE));

            if (isOnDetach) {
                isPrepared = true;
                isVisible = true;
                Logger.error("init", "reloadFragment");
            }
            initData();
        }
    }

    /**
     * Triggers a header refresh when the layout exists.
     */
    public void onEvent(ExitEvent event) {
        if (p2rv != null) {
            p2rv.headerRefreshing();
        }
    }

    /**
     * A newly posted moment goes in at the top of the list.
     */
    public void onEvent(SubscriptionEvent event) {
        if (event != null) {
            newMoments.add(0, event.getSubscription());
            notifyData();
        }
    }

    /**
     * The event's news id is removed from the list.
     */
    public void onEvent(HeightEvent event) {
        if (event != null) {
            deleteNewsForList(event.getNewsId());
        }
    }

    /**
     * Applies the like locally, including for likes sent by this fragment.
     */
    public void onEvent(PositionEvent event) {
        if (event != null) {
            updataLike(event.getId());
        }
    }

    /**
     * The event's code and payload go to updateAttention.
     */
    public void onEvent(PayloadEvent event) {
        if (event != null) {
            updateAttention(event.getCode(), event.getPayload());
        }
    }

    /**
     * Adds or removes the comment for the given news id.
     */
    public void onEvent(ResultEvent event) {
        if (event != null) {
            updateComment(event.getNewsId(), event.getComment());
        }
    }

    /**
     * Like ExitEvent, this triggers a header refresh when the layout exists.
     */
    public void onEvent(SyncEvent event) {
        if (p2rv != null) {
            p2rv.headerRefreshing();
        }
    }

    /**
     * Only events with video code 0 apply: playing resumes at the given position, otherwise
     * playback stops.
     */
    public void onEvent(DataEvent event) {
        // mAdapter is null after onDetach, so both branches check it.
        if (event != null && event.getVideoCode() == 0) {
            if (event.isPlaying()) {
                if (mAdapter != null) {
                    mAdapter.setPlaybackPosition(event.getPosition());
                }
            } else {
                if (mAdapter != null) {
                    mAdapter.stopPlayer();
                }
            }
        }
    }

    /**
     * False once the adapter has been dropped in onDetach.
     */
    public boolean isPlaying() {
        return mAdapter != null && mAdapter.isVideoPlaying();
    }

    /**
     * Every list change stops video playback before the adapter redraws.
     */
    private void notifyData() {
        if (mAdapter != null) {
            mAdapter.stopPlayer();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An open publish chooser is cancelled and absorbs the back press; otherwise it goes to the
     * base class.
     */
    @Override
    public void onBackPressed() {
        if (applyMomentsDialog != null && applyMomentsDialog.isShowing()) {
            applyMomentsDialog.cancelDialog();
        } else {
            super.onBackPressed();
        }
    }
}
