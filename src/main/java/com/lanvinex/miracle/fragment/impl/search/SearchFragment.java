/*
 * Runs a search screen that looks up moments, users or club activities by a typed keyword and
 * keeps a local history of search terms. Typing filters the saved history shown in a panel above
 * the results. The IME search action, a history tap or a type change in the popup sets searchStr
 * and records it, then calls headerRefreshing. That call goes through search() to one of three
 * paged network requests. Moment and user results fill a ListView inside a RefreshLoadLayout, and
 * club activities fill a RecyclerView inside a SwipeRefreshLayout. EventBus events update likes,
 * follows, comments and removals in the loaded lists, and the history is written to preferences on
 * every pause.
 */
package com.lanvinex.miracle.fragment.impl.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.ResultEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter3;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.SearchHistoryAdapter;
import com.lanvinex.miracle.ui.adapter.SubscriptionFeedAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.ui.subscription.adapter.UserAdapter;
import com.lanvinex.miracle.util.AnimUtil;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.TopRowItemDecoration;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;
import com.lanvinex.miracle.view.recyclerview.EndlessRecyclerOnScrollListener;
import com.lanvinex.miracle.view.recyclerview.ExStaggeredGridLayoutManager;
import com.lanvinex.miracle.view.recyclerview.HeaderSpanSizeLookup;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as its own listener for the back and clear buttons, both ListViews, the IME action, club
 * activity taps, pull and load on the RefreshLoadLayout, endless paging of the activity grid, and
 * the Handler that finishes the history hide.
 */
public class SearchFragment extends SubBasicFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ClubActivityAdapter3.ItemClickListener, RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener, EndlessRecyclerOnScrollListener.LoadNextPageListener {

    /**
     * Values for nUserListType: USER_LIST_NEWS makes user results come from the like list of the
     * response, and any other value makes them come from the relation list. USER_LIST_MY_FANS is
     * also sent as nType in the user search request.
     */
    public static final int USER_LIST_NEWS = 0;
    public static final int USER_LIST_MY_FANS = 2;
    public static final String USER_LIST_TYPE = "user_list_type";
    private ImageButton menuIb;
    private RefreshLoadLayout p2rv;
    private ListView searchLv, historyLv;
    private RelativeLayout topBarRlyt;
    private LinearLayout historyLlyt;
    private EditText mEditText;
    private ImageView mSearchDelIv;
    private TextView SearchNothingTv;
    /**
     * Index into newMoments of the moment whose like button was last tapped; set by
     * sendLikeOrUnTask and read when the like request is built.
     */
    private int nClickPosition;
    /**
     * Last loaded page of the moment search. A load-more asks for nPage + 1, and each successful
     * response overwrites it with the server's current page.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;
    /**
     * Last loaded page shared by the user and club activity searches, which both request mPage + 1
     * on load-more; the moment search also resets it to 1 on refresh.
     */
    private int mPage = 1;
    private int mPageSize = AppConstants.PAGE_SIZE;
    private int nUserListType = USER_LIST_MY_FANS;
    private int nOtherUserID;
    private List<Serializable> newMoments;
    private SubscriptionFeedAdapter newMomentAdapter;
    private UserAdapter mUserAdapter;
    private List<User> userList;
    /**
     * historyList holds every saved term and is what onPause persists. searchHistoryList is the
     * filtered subset shown by the history adapter, so a change meant for both must be applied to
     * each list.
     */
    private List<Serializable> historyList;
    private List<Serializable> searchHistoryList;
    private View vFoot;
    private SearchHistoryAdapter mSearchAdapter;
    private SearchHistoryAdapter.DeleteListener mOnLikeOrDelClickListener;
    private SearchTypePopupWindow mSimplePopupWindow;
    private SearchType mSearchType = SearchType.MOMENT;
    private String searchStr = "";
    /**
     * Handler with this fragment as its callback, bound to the Looper of the thread that creates
     * the fragment; hideHistory uses it to bring the delayed hide back onto that thread.
     */
    private Handler handler = new Handler(this);
    private SubscriptionFeedAdapter.ItemLikeListener onMomentLikeClickListener;
    private UserAdapter.OnAttentionClickListener onAttentionListener;
    private User clickUserItem;
    /**
     * Set in onDetach so that late moment-search callbacks return without touching views.
     */
    private boolean isFinish = false;
    private LoadingDialog loadingDialog;
    private CustomRecyclerView searchCrv;
    private SwipeRefreshLayout crvP2rv;
    private TextView searchTypeTv;
    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter = null;
    private ClubActivityAdapter3 searchClubAdapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private List<ClubActivity> clubActivityList;
    /**
     * True while the slide-out of the history panel runs and the delayed GONE is still pending;
     * showHistory clears it to cancel that pending hide.
     */
    private boolean isHidingHistory = false;

    public static SearchFragment getInstance(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers for EventBus here and unregisters in onDetach, so the onEvent methods below only
     * run between those two points. The layout is inflated without a parent, then views are bound
     * and data loaded before the keyboard opens on the search box.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_search, null);
        init();
        KeyboardUtil.showKeyboard(mContext, mEditText, getActivity());
        return contentView;
    }

    /**
     * Order matters: initData reads the views bound by findid and the delete listener created in
     * setListener, so it must run second.
     */
    private void init() {
        findid();
        initData();
    }

    private void initData() {
        loadingDialog = new LoadingDialog(mContext);
        searchHistoryList = new ArrayList<>();
        historyList = new ArrayList<>();
        userList = new ArrayList<>();
        newMoments = new ArrayList<>();
        clubActivityList = new ArrayList<>();
        initCache();
        initView();
    }

    /**
     * Loads the saved terms, puts the footer view on the history list and binds the adapter. Both
     * result containers start hidden and the history panel starts shown. The footer is added
     * before setAdapter, which older ListView versions require.
     */
    private void initCache() {
        historyList.addAll(MiraclePrefs.getStringList(mContext, R.string.all_search_history));
        vFoot = LayoutInflater.from(mContext).inflate(R.layout.foot_search_clean_history, null);
        historyLv.addFooterView(vFoot);
        // With no saved terms, only the ListView is hidden; its surrounding panel is still made
        // visible below.
        if (historyList.size() < 1) {
            historyLv.setVisibility(View.GONE);
        }
        mSearchAdapter = new SearchHistoryAdapter(mContext, searchHistoryList, R.layout.listitem_search_history, mOnLikeOrDelClickListener);
        historyLv.setAdapter(mSearchAdapter);
        p2rv.setVisibility(View.GONE);
        crvP2rv.setVisibility(View.GONE);
        searchHistoryList.addAll(historyList);
        historyLlyt.setVisibility(View.VISIBLE);
    }

    private void findid() {
        menuIb = (ImageButton) contentView.findViewById(R.id.frag_search_ibt_back);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.frag_search_list_p2rv);
        crvP2rv = (SwipeRefreshLayout) contentView.findViewById(R.id.frag_search_list_crv_p2rv);
        searchLv = (ListView) contentView.findViewById(R.id.frag_search_list_lv);
        historyLv = (ListView) contentView.findViewById(R.id.frag_search_history_list_lv);
        searchCrv = (CustomRecyclerView) contentView.findViewById(R.id.frag_search_list_crv);
        mEditText = (EditText) contentView.findViewById(R.id.frag_search_xet_search);
        mSearchDelIv = (ImageView) contentView.findViewById(R.id.frag_search_iv_search_del);
        searchTypeTv = (TextView) contentView.findViewById(R.id.frag_search_select_item);
        SearchNothingTv = (TextView) contentView.findViewById(R.id.frag_search_tv_nothing);
        topBarRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_search_top_bar);
        historyLlyt = (LinearLayout) contentView.findViewById(R.id.frag_search_history_list_llyt);
        setListener();
    }

    /**
     * Attaches every listener. Both a scroll of the result list and a scroll of the activity grid
     * collapse the history panel, so browsing results moves it out of the way.
     */
    private void setListener() {
        menuIb.setOnClickListener(this);
        p2rv.setOnRefreshListener(this);
        p2rv.setOnLoadListener(this);
        // Pulling the activity grid always reloads page one of the club activity search, whatever
        // mSearchType is.
        crvP2rv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getClubActivityList(false);
            }
        });
        //列表滚动时收起搜索历史
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv, new RefreshLoadOnScrollListener.OnScrollStateChangedListener() {
            @Override
            public void onChanged(AbsListView view, int scrollState) {
                hideHistory();
            }
        }));
        searchLv.setOnItemClickListener(this);
        historyLv.setOnItemClickListener(this);
        mEditText.setOnEditorActionListener(this);
        mSearchDelIv.setOnClickListener(this);
        searchTypeTv.setOnClickListener(this);
        // Deleting a term removes the first equal object from historyList and then removes the
        // entry at that index from the filtered list. If the visible list becomes empty, the panel
        // is hidden.
        mOnLikeOrDelClickListener = new SearchHistoryAdapter.DeleteListener() {

            @Override
            public void onDelete(final int position) {
                // The term must be read before searchHistoryList.remove(position) shifts the
                // indices, so this line has to stay first.
                historyList.remove(searchHistoryList.get(position));
                searchHistoryList.remove(position);
                mSearchAdapter.notifyDataSetChanged();
                if (searchHistoryList.size() < 1 && historyLv.getFooterViewsCount() > 0) {
                    hideHistory();
                }
            }
        };
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, including the setText calls made by this class. It toggles the
            // clear icon and refilters the history by the trimmed text, which can show or hide the
            // panel.
            @Override
            public void afterTextChanged(Editable s) {
                changeStatus(s.length() > 0 ? true : false);
                matchSearchStr(s.toString().trim());
                mSearchAdapter.notifyDataSetChanged();
                Logger.info("SearchFragment", s.toString());
            }
        });
        // Only an unliked moment (nUserGoodStatus 0) sends a request, and a liked one shows a
        // toast, so this listener never sends an unlike.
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
        // A tap is ignored when the user is already followed (status 1) or is the signed-in user,
        // whose id is compared as a string with NetClient.getUserId(). The follow callback is
        // empty, so follow state in userList changes only through PayloadEvent in onEvent.
        onAttentionListener = new UserAdapter.OnAttentionClickListener() {

            @Override
            public void onAttentionClick(int position) {
                clickUserItem = userList.get(position);
                if (clickUserItem.getnUserFollowStatus() == 1 || NetClient.getUserId().equals(String.valueOf(clickUserItem.getnUserID()))) {
                    return;
                }
                FollowUserHelper helper = new FollowUserHelper(mContext, clickUserItem, new FollowUserHelper.FollowCallback() {
                    @Override
                    public void onFollowChanged() {
                    }
                });
                helper.requestFollow();
            }
        };
        // The endless scroll listener pages the activity grid through onLoadNextPage and also
        // reports scrolls, which hide the history panel.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(getActivity(), this, nPageSize);
        searchCrv.setOnScrollListener(endlessRecyclerOnScrollListener);
        endlessRecyclerOnScrollListener.setScrollerListener(new EndlessRecyclerOnScrollListener.OnScrollerListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                hideHistory();
            }
        });
    }

    private void changeStatus(boolean status) {
        mSearchDelIv.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    private void sendLikeOrUnTask(boolean isGood, int position) {
        // The position is kept in a field; the request reads the liked moment's news id from
        // newMoments at this index when it is sent.
        nClickPosition = position;
        // Rows that are not Subscriptions, such as an inserted Advertisement, are skipped, so the
        // loading dialog is only shown when a request follows.
        if (newMoments.get(nClickPosition) instanceof Subscription) {
            loadingDialog.show();
            sendLikeOrUn(isGood);
        }
    }

    /**
     * Sends nType "1" for a like and "0" otherwise, keyed by the news id read now. On success, the
     * PositionEvent carrying that id also reaches this fragment, whose updataLike raises the like
     * count. The local row therefore changes only after the server accepts, and each of the three
     * callbacks closes the loading dialog.
     */
    private void sendLikeOrUn(final boolean isGood) {
        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("nUserID", NetClient.getUserId());
        final int nNewsID = ((Subscription) newMoments.get(nClickPosition)).getnNewsID();
        map.put("nNewsID", String.valueOf(nNewsID));
        map.put("nType", String.valueOf(isGood ? "1" : "0"));

        NetClient.postAsync(mContext, "News.isGood", map,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        loadingDialog.dismiss();
                        EventBus.getDefault().post(new PositionEvent(nNewsID));
                        new IntegrationToast2(mContext).showIntegration(1, 0);
                    }

                    @Override
                    public void onFailure(String result) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(mContext, result);
                    }

                    @Override
                    public void onError(int error_code, String errorMessage) {
                        loadingDialog.dismiss();
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_search_ibt_back:
                onBackPressed();
                break;
            // Clearing the box already refilters through the TextWatcher. The explicit
            // matchSearchStr call and the refill below then reset the list to all saved terms and
            // put the footer back if it is missing. The panel reopens only when there is a term to
            // show.
            case R.id.frag_search_iv_search_del:
                mEditText.setText("");
                SearchNothingTv.setVisibility(View.GONE);
                matchSearchStr("");
                if (searchHistoryList != null) {
                    searchHistoryList.clear();
                    searchHistoryList.addAll(historyList);
                    mSearchAdapter.notifyDataSetChanged();
                    if (searchHistoryList.size() > 0) {
                        if (historyLv.getFooterViewsCount() == 0) {
                            historyLv.addFooterView(vFoot);
                        }
                        showHistory();
                    }
                }
                break;

            // The popup is created on first use and then reused; a tap while it is open does
            // nothing.
            case R.id.frag_search_select_item:
                if (mSimplePopupWindow == null) {
                    mSimplePopupWindow = new SearchTypePopupWindow(mContext);
                }
                if (!mSimplePopupWindow.isShowing()) {
                    mSimplePopupWindow.showAsDropDown(searchTypeTv);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pull-up and pull-down on the RefreshLoadLayout both go through search(), which picks the
     * request from mSearchType.
     */
    @Override
    public void onLoad() {
        search(true);
    }

    @Override
    public void onRefresh() {
        search(false);
    }

    /**
     * Both ListViews report here and are told apart by id. Positions are shifted by the header
     * count so that they index the backing lists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.frag_search_history_list_lv:
                position = position - historyLv.getHeaderViewsCount();
                if (searchHistoryList.size() > 0) {
                    // The footer sits right after the last term, so a position equal to the list
                    // size is a footer tap, which wipes both the visible and the saved history.
                    if (position == searchHistoryList.size()) {
                        searchHistoryList.clear();
                        historyList.clear();
                        mSearchAdapter.notifyDataSetChanged();
                        hideHistory();
                    } else {
                        KeyboardUtil.hideKeyboard(mContext, mEditText);
                        searchStr = searchHistoryList.get(position).toString();
                        if (searchStr.isEmpty()) {
                            ToastUtil.showErrorToast(mContext, mContext.getResources().getString(R.string.error_exit_tips));
                            return;
                        }
                        // setText fires the TextWatcher, which refilters the history and may
                        // reopen the panel; hideHistory below closes it again after the search
                        // starts. The term goes into the visible list only, not into historyList.
                        mEditText.setText(searchStr);
                        if (!searchHistoryList.contains(searchStr)) {
                            searchHistoryList.add(0, searchStr);
                        }
                        headerRefreshing();
                        hideHistory();
                        // Only the container for the current type is made visible; the other one
                        // is left as it is.
                        if (mSearchType == SearchType.CLUBACTIVITY) {
                            crvP2rv.setVisibility(View.VISIBLE);
                        } else {
                            p2rv.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.frag_search_list_lv:
                position = position - searchLv.getHeaderViewsCount();
                // A user row opens SubActivity with FragmentID 44 plus the user's id and nickname.
                // A moment row follows the moment's URL when it has one and otherwise opens its
                // detail page.
                if (searchLv.getAdapter().getItem(position) instanceof User) {//点击用户跳转至个人首页
                    KeyboardUtil.hideKeyboard(mContext, mEditText);
                    if (null != userList && userList.size() > 0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(getActivity(), SubActivity.class);
                        bundle.putInt("rcuserid", userList.get(position).getnUserID());// 被查看的用户id
                        bundle.putString("rcname", userList.get(position).getStrNickName());// 被查看的用户昵称
                        bundle.putInt("FragmentID", 44);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (searchLv.getAdapter().getItem(position) instanceof Subscription) {
                    KeyboardUtil.hideKeyboard(mContext, mEditText);
                    FrescoHelper.clearMemoryCache();
                    if (newMoments.get(position) instanceof Subscription) {//点击瞬间跳转至瞬间详情
                        String strUrl = ((Subscription) newMoments.get(position)).getStrUrl();
                        Logger.info("SubscriptionFragment", strUrl + "");
                        if (!TextUtils.isEmpty(strUrl)) {
                            UrlNavigator.navigate(mContext, strUrl);
                        } else {
                            startDetail(((Subscription) newMoments.get(position)));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Maps the moment's nType to the FragmentID that SubActivity opens: 0 gives 1, 1 gives 16 and
     * 2 gives 17. Any other type leaves FragmentID unset in the bundle.
     */
    private void startDetail(Subscription subscription) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("subcription_detail", subscription);
        switch (subscription.getnType()) {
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
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Sends a refresh or next-page request to the search that matches mSearchType; each of the
     * three types has its own request method.
     */
    private void search(boolean isLoadMore) {
        if (mSearchType == SearchType.MOMENT) {
            // The list is moved back to the top before the request, on refresh only.
            if (!isLoadMore) {
                searchLv.setSelection(0);
            }
            getSubscription(isLoadMore);
        } else if (mSearchType == SearchType.MAN) {
            if (!isLoadMore) {
                searchLv.setSelection(0);
            }
            getUserListTask(isLoadMore);
        } else if (mSearchType == SearchType.CLUBACTIVITY) {
            searchCrv.scrollToPosition(0);
            getClubActivityList(isLoadMore);
        }
    }

    /**
     * Handles only the IME search action from the search box. The result container for the current
     * type is shown before the query is checked, and an empty query then only produces a toast.
     * Returning false leaves the action unconsumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v.getId() == R.id.frag_search_xet_search) {
                if (mSearchType == SearchType.CLUBACTIVITY) {
                    crvP2rv.setVisibility(View.VISIBLE);
                } else {
                    p2rv.setVisibility(View.VISIBLE);
                }
                searchStr = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(searchStr)) {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.search_null_tips));
                } else {
                    // Clearing first means the visible history afterwards holds at most the new
                    // term. addSearchStr inserts into it only when the term was not already saved,
                    // so a repeated term leaves the list empty until the next edit.
                    searchHistoryList.clear();
                    addSearchStr();
                    headerRefreshing();
                    KeyboardUtil.hideKeyboard(mContext, mEditText);
                }
            }
        }
        return false;
    }


    /**
     * Dropdown that switches mSearchType. Each option copies its label into searchTypeTv and
     * closes the popup. If the box holds text, it also swaps to the matching result container,
     * starts a refresh and records the term. Being focusable and outside-touchable with a
     * transparent background lets a tap outside close it.
     */
    public class SearchTypePopupWindow extends PopupWindow {

        private LayoutInflater inflater = null;

        private TextView manTv, momentTv, clubActivityTv;

        public SearchTypePopupWindow(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);

            View v = inflater.inflate(R.layout.item_search_type, null);
            MiracleApp app = (MiracleApp) context.getApplicationContext();
            MiracleApp.getStoredScreenHeight();
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setBackgroundDrawable(new ColorDrawable(0));
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(v);

            manTv = (TextView) v.findViewById(R.id.item_search_type_man);
            momentTv = (TextView) v.findViewById(R.id.item_search_type_moment);
            clubActivityTv = (TextView) v.findViewById(R.id.item_search_type_club_activity);

            manTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchType = SearchType.MAN;
                    String selVisit = manTv.getText().toString();
                    searchTypeTv.setText(TextUtils.isEmpty(selVisit) ? "" : selVisit);
                    mSimplePopupWindow.dismiss();
                    searchStr = mEditText.getText().toString().trim();
                    if (!searchStr.isEmpty()) {
                        if (p2rv.getVisibility() == View.GONE) {
                            crvP2rv.setVisibility(View.GONE);
                            p2rv.setVisibility(View.VISIBLE);
                        }
                        headerRefreshing();
                        addSearchStr();
                    }
                }
            });
            momentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchType = SearchType.MOMENT;
                    String selVisit = momentTv.getText().toString();
                    searchTypeTv.setText(TextUtils.isEmpty(selVisit) ? "" : selVisit);
                    mSimplePopupWindow.dismiss();
                    searchStr = mEditText.getText().toString().trim();
                    if (!searchStr.isEmpty()) {
                        if (p2rv.getVisibility() == View.GONE) {
                            crvP2rv.setVisibility(View.GONE);
                            p2rv.setVisibility(View.VISIBLE);
                        }
                        headerRefreshing();
                        addSearchStr();
                    }
                }
            });
            clubActivityTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchType = SearchType.CLUBACTIVITY;
                    String selVisit = clubActivityTv.getText().toString();
                    searchTypeTv.setText(TextUtils.isEmpty(selVisit) ? "" : selVisit);
                    mSimplePopupWindow.dismiss();
                    searchStr = mEditText.getText().toString().trim();
                    if (!searchStr.isEmpty()) {
                        // The activity option checks the grid container, while the user and moment
                        // options check the list container, so switching between users and moments
                        // keeps the same container.
                        if (crvP2rv.getVisibility() == View.GONE) {
                            p2rv.setVisibility(View.GONE);
                            crvP2rv.setVisibility(View.VISIBLE);
                        }
                        headerRefreshing();
                        addSearchStr();
                    }
                }
            });
        }

        /**
         * Every drop-down is placed 20 pixels below the anchor, with no horizontal offset.
         */
        @Override
        public void showAsDropDown(View anchor) {
            showAsDropDown(anchor, 0, 20);
            update();
        }

    }

    /**
     * Called by the endless scroll listener when the activity grid nears its end; it always loads
     * the next club activity page.
     */
    @Override
    public void onLoadNextPage(View view) {
        getClubActivityList(true);
    }

    /**
     * On a club activity tap, position indexes clubActivityList directly, and the item is passed
     * serialized to SubActivity with FragmentID 63.
     */
    @Override
    public void onItemClick(int position) {
        KeyboardUtil.hideKeyboard(mContext, mEditText);
        FrescoHelper.clearMemoryCache();
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 63);
        bundle.putSerializable("clubActivityData", clubActivityList.get(position));
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The active kind of result; mSearchType starts as MOMENT.
     */
    private enum SearchType {
        MAN, MOMENT, CLUBACTIVITY
    }

    /**
     * 用户列表
     */
    private void getUserListTask(final boolean isLoadMore) {
        // Requests page 1 on refresh or mPage + 1 on load-more, with searchStr as the keyword; for
        // example, mPage 2 asks for page 3. On success, a refresh empties userList and shows the
        // ListView in place of the grid before the new users are appended.
        TreeMap<String, Serializable> map = new TreeMap<>();
        int nPage = isLoadMore ? mPage + 1 : 1;
        map.put("nPage", String.valueOf(nPage));
        map.put("nPageSize", String.valueOf(mPageSize));
        map.put("nUserID", NetClient.getUserId());
        map.put("nType", String.valueOf(USER_LIST_MY_FANS));
        map.put("strKeyWords", searchStr);
        NetClient.postAsync(mContext, "News.getUserRelationList", map,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {

                        if (!isLoadMore) {
                            SearchFragment.this.nPage = 1;
                            userList.clear();
                            searchCrv.setVisibility(View.GONE);
                            searchLv.setVisibility(View.VISIBLE);
                        }

                        // nUserListType stays USER_LIST_MY_FANS here, so results come from the
                        // relation list rather than the like list.
                        userList.addAll(nUserListType == USER_LIST_NEWS ? result.getArrUserGoodList() : result.getArrUserRelationList());
                        mPage = result.getnCurPage();
                        // Load-more stays on while the current page is below the server's maximum;
                        // for example, page 3 of 3 turns it off.
                        p2rv.setLoadDataEnable(mPage >= result.getnMaxPage() ? false : true);

                        // The adapter is only touched if MAN is still selected. A refresh builds a
                        // new UserAdapter over userList, and a load-more just notifies the
                        // existing one.
                        if (mSearchType == SearchType.MAN) {
                            if (isLoadMore) {
                                if (null != mUserAdapter) {
                                    mUserAdapter.notifyDataSetChanged();
                                }
                            } else {
                                mUserAdapter = new UserAdapter(mContext, userList, onAttentionListener);
                                searchLv.setAdapter(mUserAdapter);
                                searchLv.setDividerHeight(0);
                            }
                        }
                        showSearchTips(userList);
                    }

                    // A failure ends the pull indicator but leaves the list and the page counter
                    // as they were.
                    @Override
                    public void onFailure(String result) {
                        ToastUtil.showToast(mContext, result);
                        p2rv.setRefreshComplete();
                    }

                    @Override
                    public void onError(int error_code, String errorMessage) {
                        Logger.info("SearchFragment", "onError::" + error_code + " " + errorMessage);
                        p2rv.setRefreshComplete();
                    }

                });
    }

    /**
     * 动态搜索
     */
    private void getSubscription(final boolean isLoadMore) {
        // Asks for page 1 on refresh or nPage + 1 on load-more, with searchStr as the content
        // filter. Each callback returns early once the fragment is detached.
        TreeMap<String, Serializable> map = new TreeMap<>();
        final int nPage1 = isLoadMore ? nPage + 1 : 1;
        map.put("nPage", String.valueOf(nPage1));
        map.put("nPageSize", String.valueOf(nPageSize));
        map.put("nUserID", NetClient.getUserId());
        map.put("strContent", searchStr);

        NetClient.postAsync(mContext, "News.searchNews", map, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (isFinish) {
                    return;
                }
                // On refresh, the old moments are dropped and the ListView replaces the grid.
                // mPage, which the other two searches use, is also reset to 1.
                if (!isLoadMore) {
                    newMoments.clear();
                    mPage = 1;
                    searchCrv.setVisibility(View.GONE);
                    searchLv.setVisibility(View.VISIBLE);
                }
                // The page is built in a temporary list so that the advertisement can be inserted
                // before the rows are merged into newMoments.
                List<Serializable> advistment_list = new ArrayList<Serializable>();
                List<Subscription> sub_list = result.getNewsList();
                if (!sub_list.isEmpty()) {
                    advistment_list.addAll(sub_list);
                }
                Advertisement advertisement = result.getArrShareList();

                //获取广告信息，并插入到列表项目
                if (advertisement != null) {
                    List<Discovery> daiscoveryList = advertisement.getArrShareList();
                    if (daiscoveryList != null && !daiscoveryList.isEmpty()) {
                        // nPosition counts from 1. A value from 1 to one less than the page size
                        // puts the ad at index nPosition - 1, so with 10 moments and nPosition 3
                        // it becomes the third row. A value of 0 or below, or of 10 and above,
                        // appends it at the end.
                        int n_up_dapo_count = advertisement.getnPosition();
                        if (n_up_dapo_count < advistment_list.size() && n_up_dapo_count >= 1) {
                            advistment_list.add(n_up_dapo_count - 1, advertisement);
                        } else {
                            advistment_list.add(advertisement);
                        }
                    }
                }

                // Rows already in newMoments, as judged by contains and so by equals, are skipped,
                // which keeps overlapping pages from repeating a moment.
                if (advistment_list != null) {
                    for (Serializable o : advistment_list) {
                        if (!newMoments.contains(o)) {
                            newMoments.add(o);
                        }
                    }
                }
                // nPage follows the server's current page, and load-more stays on while it is
                // below the maximum page.
                nPage = result.getnCurPage();
                p2rv.setLoadDataEnable(nPage >= result.getnMaxPage() ? false : true);

                // As with users, a refresh binds a new feed adapter with the banner off, and a
                // load-more only notifies the existing one, provided MOMENT is still selected.
                if (mSearchType == SearchType.MOMENT) {
                    if (isLoadMore) {
                        if (null != newMomentAdapter) {
                            newMomentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        newMomentAdapter = new SubscriptionFeedAdapter(mContext, true, newMoments, onMomentLikeClickListener);
                        newMomentAdapter.setShowBanner(false);
                        searchLv.setAdapter(newMomentAdapter);
                        searchLv.setDividerHeight(DensityUtil.dpToPx(mContext, 8.0F));
                    }
                }
                showSearchTips(newMoments);
            }

            @Override
            public void onFailure(String result) {
                if (isFinish) {
                    return;
                }
                p2rv.setRefreshComplete();
                ToastUtil.showToast(mContext, result);
            }

            @Override
            public void onError(int error_code, String errorMessage) {
                if (isFinish) {
                    return;
                }
                p2rv.setRefreshComplete();
            }
        });
    }

    /**
     * 活动
     */
    private void getClubActivityList(final boolean isLoadMore) {
        // Uses mPage like the user search: page 1 on refresh, mPage + 1 on load-more. The page
        // values go in as numbers here, while the other two requests send strings.
        TreeMap<String, Serializable> map = new TreeMap<>();
        final int nPage1 = isLoadMore ? mPage + 1 : 1;
        map.put("nPage", nPage1);
        map.put("nPageSize", nPageSize);
        map.put("nUserid", NetClient.getUserId());
        map.put("strSearch", searchStr);
        NetClient.postAsync(mContext, "OrgActivity.orgActivitySearch", map,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        final List<ClubActivity> activities = result.getActivities();
                        // A null activity list returns without changing the grid or the
                        // empty-result text; the spinner is stopped in onFinish.
                        if (activities == null) {
                            return;
                        }
                        if (!isLoadMore) {
                            searchCrv.setVisibility(View.VISIBLE);
                            searchLv.setVisibility(View.GONE);
                            clubActivityList.clear();
                            searchLv.setDividerHeight(DensityUtil.dpToPx(mContext, 8.0F));
                        }

                        clubActivityList.addAll(activities);


                        // The adapter chain, layout manager, span lookup, item decoration and
                        // spinner colours are set up only on the first response. Later responses
                        // only notify after clubActivityList, the list given to the adapter, has
                        // changed.
                        if (mCustomRecyclerViewAdapter == null) {
                            searchClubAdapter = new ClubActivityAdapter3(getActivity(), clubActivityList, R.layout.item_club_act);
                            searchClubAdapter.setItemClickListener(SearchFragment.this);
                            mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(searchClubAdapter);
                            searchCrv.setAdapter(mCustomRecyclerViewAdapter);
                            final ExStaggeredGridLayoutManager layoutManager = new ExStaggeredGridLayoutManager(2, 1);
                            layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(mCustomRecyclerViewAdapter, layoutManager.getSpanCount()));
                            searchCrv.setLayoutManager(layoutManager);
                            int topSize = getResources().getDimensionPixelSize(R.dimen.item_space);
                            searchCrv.addItemDecoration(new TopRowItemDecoration(topSize));
                            crvP2rv.setColorSchemeResources(R.color.bg_top_bar);
                        } else {
                            mCustomRecyclerViewAdapter.notifyDataSetChanged();
                        }
                        mPage = result.getnCurPage();
                        // Paging here is switched on the endless scroll listener, not on p2rv, and
                        // it stops once mPage reaches the server's maximum page.
                        endlessRecyclerOnScrollListener.setLoadEnable(mPage >= result.getnMaxPage() ? false : true);
                        showSearchTips(clubActivityList);
                    }

                    @Override
                    public void onFailure(String result) {
                        ToastUtil.showToast(mContext, result);
                    }

                    @Override
                    public void onError(int error_code, String errorMessage) {
                    }

                    // The grid spinner is stopped here rather than in onSuccess or onFailure.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        crvP2rv.setRefreshing(false);
                    }
                });

    }

    /**
     * 添加历史搜索信息
     */
    private void addSearchStr() {
        // A term counts as saved only on an exact, case-sensitive match in historyList. A new term
        // goes to index 0 of both the visible and the saved list, so the newest comes first. The
        // panel is hidden either way.
        boolean isAdd = false;
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i) instanceof String && (((String) historyList.get(i))).equals(searchStr)) {
                isAdd = true;
                break;
            }
        }
        hideHistory();
        if (!isAdd) {
            searchHistoryList.add(0, searchStr);//更新显示页面信息
            historyList.add(0, searchStr);//更新原list，插入到原数据的头部
        }
    }

    /**
     * 动态移除被删除的信息
     */
    private void deleteNewsForList(int newsId) {
        if (newsId != 0 && newMoments != null && newMoments.size() > 0) {
            // The break right after remove is required: continuing this for-each after removing
            // from newMoments would throw ConcurrentModificationException. The value from
            // HeightEvent.getNewsId() is compared against news IDs here, and 0 is ignored.
            for (Object news : newMoments) {
                if (news instanceof Subscription) {
                    if (((Subscription) news).getnNewsID() == newsId) {
                        newMoments.remove(news);
                        break;
                    }
                }
            }
            // The adapter is notified after the scan, whether or not a matching moment was found.
            if (null != newMomentAdapter) {
                newMomentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 动态更改点赞信息
     */
    private void updataLike(int nNewsID) {
        // Applies a confirmed like to the first moment with this id. The like count rises by one,
        // the like flag becomes 1 and nNewsStatus becomes 2. The signed-in user, rebuilt from
        // stored preferences, is put first in the likers list, which is created if absent. An id
        // of 0 is ignored.
        if (nNewsID != 0 && newMoments != null && newMoments.size() > 0) {
            for (Object news : newMoments) {
                if (news instanceof Subscription) {
                    if (((Subscription) news).getnNewsID() == nNewsID) {
                        Subscription subscription = ((Subscription) news);

                        subscription.setnGoodCount(subscription.getnGoodCount() + 1);
                        subscription.setnUserGoodStatus(1);
                        subscription.setnNewsStatus(2);
                        User rcuser = new User(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID),
                                MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName),
                                MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto));
                        List<User> arrUserGoodList = subscription.getArrUserGoodList();
                        if (arrUserGoodList == null) {
                            arrUserGoodList = new ArrayList<User>();
                        }
                        arrUserGoodList.add(0, rcuser);
                        subscription.setArrUserGoodList(arrUserGoodList);
                        break;
                    }
                }
            }
            if (null != newMomentAdapter) {
                newMomentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 动态更改关注信息
     */
    private void updateAttention(int code, Serializable payload) {
        // Copies the follow status from a User payload onto every loaded moment by that user, with
        // no early exit, so all of that user's rows change together.
        if ((payload instanceof User) && newMoments != null && newMoments.size() > 0) {
            User rcuser = (User) payload;
            for (Object object : newMoments) {
                if (object instanceof Subscription) {
                    if (((Subscription) object).getnUserID() == rcuser.getnUserID()) {
                            ((Subscription) object).setnUserFollowStatus(((User) payload).getnUserFollowStatus());
                    }
                }
            }
            if (null != newMomentAdapter) {
                newMomentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 动态更改评论数信息
     */
    private void updateComment(int nNewsID, Serializable payload) {
        // Only a Comment payload for a non-zero news id is applied, and only once the moment
        // adapter exists. A new comment is prepended and the count is raised. A comment flagged as
        // deleted is removed by comment id and the count is lowered but held at 0. The adapter is
        // notified only when the moment is found.
        if (payload instanceof Comment) { //新增评论
            if (nNewsID != 0) {
                if (newMomentAdapter != null && newMoments != null && newMoments.size() > 0) {
                    for (Object news : newMoments) {
                        if (news instanceof Subscription) {
                            if (((Subscription) news).getnNewsID() == nNewsID) {
                                List<Comment> arrCommentList = ((Subscription) news).getArrCommentList();
                                Comment comment = (Comment) payload;
                                if (!comment.isDelete()) {
                                    if (arrCommentList == null) {
                                        arrCommentList = new ArrayList<Comment>();
                                    }
                                    arrCommentList.add(0, (Comment) payload);
                                    ((Subscription) news).setArrCommentList(arrCommentList);
                                    ((Subscription) news).setnCommentCount(((Subscription) news).getnCommentCount() + 1);
                                } else {
                                    if (arrCommentList != null) {
                                        for (Object obj : arrCommentList) {
                                            if (obj instanceof Comment) {
                                                Comment rcComment = (Comment) obj;
                                                if (rcComment.getnCommentID() == comment.getnCommentID()) {
                                                    ((Subscription) news).getArrCommentList().remove(rcComment);
                                                    int temp = ((Subscription) news).getnCommentCount() - 1;
                                                    ((Subscription) news).setnCommentCount(temp <= 0 ? 0 : temp);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                                newMomentAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 修改用戶列表信息
     */
    private void updataUserlist(final Serializable payload) {
        // Mirrors a User's follow change into the user results, once a user adapter exists.
        if (payload instanceof User && mUserAdapter != null) {
            normalChangeRelation((User) payload);
            mUserAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Every entry with the same user id gets the new follow status.
     */
    private void normalChangeRelation(User user) {
        if (userList != null && userList.size() > 0) {
            for (User temp : userList) {
                if (temp.getnUserID() == user.getnUserID()) {
                    temp.setnUserFollowStatus(user.getnUserFollowStatus());
                }
            }
        }
    }

    /**
     * 根据关键字匹配搜索的信息
     */
    private void matchSearchStr(String result) {
        // Rebuilds the visible history from historyList. An empty query restores all saved terms
        // and shows the panel. Otherwise, terms containing the query as a case-sensitive substring
        // are kept in saved order; for example, "cat" keeps "my cat" but drops "Cat". The panel is
        // shown when something matches and hidden otherwise.
        searchHistoryList.clear();
        if (TextUtils.isEmpty(result)) {
            searchHistoryList.addAll(historyList);
            mSearchAdapter.notifyDataSetChanged();
            showHistory();
            return;
        }
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).toString().contains(result)) {
                searchHistoryList.add(historyList.get(i));
            }
        }
        if (searchHistoryList.size() > 0) {
            showHistory();
        } else {
            hideHistory();
        }
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early when the panel is visible and not in the middle of hiding. If a hide is
     * pending, clearing isHidingHistory stops handleMessage from setting GONE, and the slide-in
     * plays over the slide-out.
     */
    private void showHistory() {
        if (historyLlyt.getVisibility() == View.VISIBLE && !isHidingHistory) {
            return;
        }
        isHidingHistory = false;
        historyLlyt.setVisibility(View.VISIBLE);
        AnimUtil.getInstance().setDuration(300);
        AnimUtil.getInstance().play(Techniques.SlideInDown, historyLlyt);
    }

    /**
     * Plays a 300 ms slide-out, then a background task waits 350 ms, just past the animation, and
     * sends message 0. handleMessage sets the panel GONE only if no showHistory came in between. A
     * second call during the hide starts another animation and another delayed message, because
     * the view is still VISIBLE.
     */
    private void hideHistory() {
        if (historyLlyt.getVisibility() == View.GONE) {
            return;
        }
        isHidingHistory = true;
        AnimUtil.getInstance().setDuration(300);
        AnimUtil.getInstance().play(Techniques.SlideOutUp, historyLlyt);
        // The Thread object only serves as a Runnable on the shared executor, so the sleep blocks
        // a pool thread for 350 ms.
        FileUtil.getExecutor().execute(new Thread() {
            @Override
            public void run() {
                try {
                    sleep(350);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
                super.run();
            }
        });
    }

    /**
     * Runs on the handler's thread. Message 0 finishes a hide only while isHidingHistory is still
     * true, and then clears the flag.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (isHidingHistory) {
                    historyLlyt.setVisibility(View.GONE);
                    isHidingHistory = false;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * isFinish is raised before unregistering, so moment callbacks that arrive after detach return
     * early; the EventBus registration made in onCreateView ends here.
     */
    @Override
    public void onDetach() {
        isFinish = true;
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * 搜索结果提示 （例如搜索后，判断结果是否为空：若为空，提示搜索结果为空
     */
    private void showSearchTips(Collection<? extends Serializable> collection) {
        // The refresh indicator to stop is chosen by the currently selected type, not by the type
        // of the request that finished.
        SearchNothingTv.setVisibility(collection.isEmpty() ? View.VISIBLE : View.GONE);
        if (mSearchType == SearchType.CLUBACTIVITY) {
            crvP2rv.setRefreshing(false);
        } else {
            p2rv.setRefreshComplete();
        }
    }

    /**
     * The whole saved history, including deletions and a cleared list, is written on every pause,
     * and initCache starts from it next time.
     */
    @Override
    public void onPause() {
        MiraclePrefs.putStringList(mContext, R.string.all_search_history, historyList);
        super.onPause();
    }

    private void initView() {

    }

    /**
     * setRefreshing is posted to the view's queue and so runs later, while the request starts at
     * once through search(false). The spinner is turned off again by showSearchTips or by the
     * failure paths.
     */
    public void headerRefreshing() {
        if (mSearchType == SearchType.CLUBACTIVITY) {
            crvP2rv.post(new Runnable() {
                @Override
                public void run() {
                    crvP2rv.setRefreshing(true);
                }
            });
        } else {
            p2rv.post(new Runnable() {
                @Override
                public void run() {
                    p2rv.setRefreshing(true);
                }
            });
        }
        search(false);
    }

    /**
     * This fragment's own successful like posts a PositionEvent, so its count update also arrives
     * here.
     */
    public void onEvent(PositionEvent event) {
        if (event != null) {
            updataLike(event.getId());
        }
    }

    /**
     * One payload updates both the moment authors and the user results; each of the two methods
     * ignores a payload that is not a User.
     */
    public void onEvent(PayloadEvent event) {
        if (event != null) {
            updateAttention(event.getCode(), event.getPayload());
            updataUserlist(event.getPayload());
        }
    }

    /**
     * A ResultEvent carries a news id and a comment payload, which updateComment applies.
     */
    public void onEvent(ResultEvent event) {
        if (event != null) {
            updateComment(event.getNewsId(), event.getComment());
        }
    }

    /**
     * The HeightEvent news id names a moment to drop from the loaded results.
     */
    public void onEvent(HeightEvent event) {
        if (event != null) {
            deleteNewsForList(event.getNewsId());
        }
    }

    /**
     * Delegates to p2rv's own headerRefreshing, not to this fragment's method, so mSearchType is
     * not consulted here.
     */
    public void onEvent(SyncEvent event) {
        p2rv.headerRefreshing();
    }
}
