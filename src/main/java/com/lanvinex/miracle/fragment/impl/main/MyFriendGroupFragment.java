/*
 * Shows a paged feed of friends' moments in a pull-to-refresh list, with a search header and a
 * grid of recommended users above it. onCreateView registers for EventBus events and inflates the
 * layout. initViews wires the listeners, and initData builds the adapters, restores page 1 from
 * the SharedPreferences cache and starts a header refresh that loads page 1 through
 * getSubscription. Server responses either replace or extend the shared newMoments list that the
 * adapter renders. Like, comment, follow, delete and video events change entries in place and
 * redraw through notifyData. A floating publish button opens a dialog that starts the picture/text
 * or video publishing screens.
 */
package com.lanvinex.miracle.fragment.impl.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.ExitEvent;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.ResultEvent;
import com.lanvinex.miracle.event.SubscriptionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Comment;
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
import com.lanvinex.miracle.ui.adapter.RecommendUserAdapter;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ActivityTransition;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.IntentLauncher;
import com.lanvinex.miracle.view.ApplyMomentsDialog;
import com.lanvinex.miracle.view.CustomFloatingActionButton;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.ListTripsView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;
import com.lanvinex.miracle.view.progressbutton.CircularProgressButton;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class MyFriendGroupFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,ViewInitializer {

    /**
     * The list the adapter renders. initData swaps in a new list before it builds the adapter, so
     * every later change clears or adds in place; reassigning it afterwards would leave the
     * adapter showing the old list.
     */
    private List<Subscription> newMoments = new ArrayList<Subscription>();

    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    public ListView lvSubscription;
    private SubscriptionAdapter2 mAdapter;

    /**
     * Page number last reported by the server. A refresh requests page 1 and a load-more requests
     * nPage + 1, and each successful response overwrites nPage with the response's current page.
     */
    private int nPage = 1;
    /**
     * The recommended-user exchange asks for a quarter of this size, using integer division, so a
     * size of 20 would request 5 users.
     */
    private int nPageSize = AppConstants.PAGE_SIZE;

    /**
     * Set to the news ID of the last moment in each loaded or cached page, and -1 until a
     * non-empty page arrives.
     */
    private int latestId = -1;

    /**
     * Both DAOs are fetched lazily by the Sync methods the first time they run.
     */
    private MultiLanguageDao multiLanguageDao;
    private LanguageRecordDao recordDao;

    /**
     * Becomes true at the end of setListener; getData consumes it once, turning it back to false
     * after starting a refresh.
     */
    private boolean isPrepared = false;
    private boolean isVisible = false;
    /**
     * True when initCache found no cached string; initData then hides the list until the first
     * server response shows it.
     */
    private boolean isFresh = true;
    private ViewStub emptyView;//新闻listView为空样式
    private RelativeLayout  rlSearch;//无好友空白界面，搜索跳转
    private Button sendBtn;


    private GridViewCompatibleScrollView recommendUserGv;
    private List<User> userList;
    private RecommendUserAdapter friendGroupUserAdapter;
    private ApplyMomentsDialog applyMomentsDialog;
    private ListTripsView toastView;//新消息提示View

    /**
     * Wraps the list; headerRefreshing calls start the refresh listener set in setListener, and
     * setRefreshComplete ends the indicator when a request finishes.
     */
    private RefreshLoadLayout p2rv;

    private CircularProgressButton changeBtn;

    /**
     * Index into newMoments of the moment whose like request is in flight.
     */
    private int nClickPosition;
    private ImageView delIv;
    private LoadingDialog loadingDialog;


    /**
     * headView sits at list position 0 and recommentHeadView at position 1 until the delete icon
     * removes it; onItemClick subtracts the current header count to map taps onto newMoments.
     */
    private View headView;
    private View recommentHeadView;

    /**
     * Next page of recommended users to fetch; the exchange button cycles it upward and wraps to 1
     * after the last page.
     */
    private int changePage = 2;

    private CustomFloatingActionButton publishFab;

    /**
     * Passes the bundle through setArguments, so the arguments also survive when the system
     * recreates the fragment through the no-argument constructor.
     */
    public MyFriendGroupFragment(Bundle arguments) {
        super();
        setArguments(arguments);
    }

    /**
     * Builds the dialog on the first call and reuses it afterwards; startPublish and startVideo
     * dismiss this same instance.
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
        }
        applyMomentsDialog.show();
    }

    /**
     * Factory that uses the no-argument constructor, which is the path Android takes when it
     * recreates the fragment.
     */
    public static MyFriendGroupFragment newInstance(Bundle bundle){
        MyFriendGroupFragment  myFriendGroupFragment =  new  MyFriendGroupFragment();
        myFriendGroupFragment.setArguments(bundle);
        return myFriendGroupFragment;
    }

    public MyFriendGroupFragment() {

    }

    /**
     * Registration here is balanced by the unregister in onDetach; the onEvent methods below only
     * receive events while the fragment is registered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.my_friend_group_fragment,container,false);
        initViews();
        return contentView;
    }

    /**
     * setListener must run before initData, because the adapter takes onMomentLikeClickListener
     * when it is constructed. Reversing the order would hand the adapter a null like listener.
     */
    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_subcription);
        lvSubscription = (ListView) contentView.findViewById(R.id.lv_subcription);

        headView = View.inflate(mContext, R.layout.item_search_view, null);
        recommentHeadView = View.inflate(mContext, R.layout.headview_recommend_friend_user, null);
        changeBtn = (CircularProgressButton) recommentHeadView.findViewById(R.id.friend_group_bt_exchange);
        delIv = (ImageView) recommentHeadView.findViewById(R.id.iv_delete);
        recommendUserGv = (GridViewCompatibleScrollView) recommentHeadView.findViewById(R.id.friend_group_gridview);
        publishFab = (CustomFloatingActionButton) contentView.findViewById(R.id.frag_campus_life_flb_publish);
        toastView = (ListTripsView)contentView.findViewById(R.id.list_trips_view);
        emptyView = (ViewStub)contentView.findViewById(R.id.empty_viewstub);

        setListener();
        // Measures the button once it has a screen position. The listener removes itself so the
        // height is computed only on the first draw, and returning false skips that one frame.
        publishFab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw(){

                int[] location= new int[2];
                publishFab.getLocationOnScreen(location);
                // Space left for the floating button is the value from getStoredScreenHeight, minus the
                // button's top on screen, minus 55dp. Example: 1800 - 1500 - 165 (55dp at density
                // 3) = 135.
                limitHeight = ((MiracleApp)getActivity().getApplicationContext()).getStoredScreenHeight() - location[1] - DensityUtil.dip2px(mContext, 55.0F);
                publishFab.setnHeight(limitHeight);
                publishFab.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        changeBtn.setIndeterminateProgressMode(true);
        initData();
    }

    private int  limitHeight ;

    /**
     * Headers are added before setAdapter, which older ListView versions require. The header
     * refresh runs whether or not the cache restored anything, so cached content is shown first
     * and then replaced by server data.
     */
    @Override
    public void initData() {
        if(mContext == null){
            return;
        }
        newMoments = new ArrayList<>();
        userList = new ArrayList<>();
        mAdapter = new SubscriptionAdapter2(mContext, newMoments,onMomentLikeClickListener);
        friendGroupUserAdapter = new RecommendUserAdapter(mContext,userList,R.layout.griditem_recommend_user);

        String pageString = mContext.getResources().getString(R.string.friend_news_page);
        setPageFunction(pageString);
        lvSubscription.addHeaderView(headView);
        lvSubscription.addHeaderView(recommentHeadView);
        lvSubscription.setHeaderDividersEnabled(false);
        lvSubscription.setAdapter(mAdapter);
        recommendUserGv.setAdapter(friendGroupUserAdapter);
        isFresh = initCache();
        if(isFresh){
            lvSubscription.setVisibility(View.GONE);
        }
        if(p2rv != null){
            p2rv.headerRefreshing();
        }
        isVisible = false;
    }

    private void getData(){
        if(isPrepared){
            if(p2rv != null){
                p2rv.headerRefreshing();
            }
            isPrepared = false;
        }
    }
    /**
     * Jumps to the top and reloads page 1; p2rv is expected to exist whenever the list does.
     */
    @Override
    public void backToTop() {
        if (lvSubscription != null) {
            lvSubscription.setSelection(0);
            p2rv.headerRefreshing();
        }
    }

    /**
     * Returns true only when nothing is cached. Any non-empty string returns false, even if its
     * flag is not 1 and nothing was restored. The cached result is processed the same way as a
     * fresh page-1 response, including the same-school insertion.
     */
    private boolean initCache() {
        String result = SharedPrefsUtil
                .getString(mContext, getString(R.string.moment_my_friend_group_list_cache));
        if (!TextUtils.isEmpty(result)) {
            Result<Object> cacheResult = ResultParser.parseResult(result);
            if (cacheResult.getnFlag() == 1) {
                List<Subscription> myFriendGroupList = new ArrayList<Subscription>();
                myFriendGroupList.clear();
                newMoments.clear();

                List<User> userGroupList = cacheResult.getArrFocusUserList();
                if(userGroupList != null){
                    userList.clear();
                    userList.addAll(userGroupList);
                    friendGroupUserAdapter.notifyDataSetChanged();
                }
                List<Subscription> momentsList = cacheResult.getArrNewsList();
                // getArrNewsList must return a list here, because isEmpty is called on it
                // directly.
                if (!momentsList.isEmpty()) {
                    myFriendGroupList.addAll(momentsList);
                    if(momentsList.size() > 0){
                        latestId = momentsList.get(momentsList.size()-1).getnNewsID();
                    }
                    List<Subscription> sameSchool =  cacheResult.getArrSameSchool();
                    // Only the first same-school moment is used. With 8 moments it goes in at
                    // index 4 and becomes the fifth item. With 3 it goes in at index 2, before the
                    // last, and with 1 it goes in at index 0, ahead of the only item.
                    if(sameSchool != null && !sameSchool.isEmpty() && sameSchool.size() > 0){
                        sameSchool.get(0).setIsTheSameSchool(true);
                        if(myFriendGroupList.size() > 5){
                            myFriendGroupList.add(4,sameSchool.get(0));
                        }else if(myFriendGroupList.size() == 0){
                        }else {
                            myFriendGroupList.add(myFriendGroupList.size() - 1, sameSchool.get(0));
                        }
                    }
                    if(myFriendGroupList != null){
                        newMoments.addAll(myFriendGroupList);
                    }
                    if (!newMoments.isEmpty()) {
                        saveUsersInfo(newMoments);
                    }
                    // The cache path makes p2rv visible, while the server path below toggles
                    // lvSubscription itself.
                    emptyView.setVisibility(View.GONE);
                    p2rv.setVisibility(View.VISIBLE);
                    recommendUserGv.setVisibility(View.VISIBLE);
                }else{
                    // A ViewStub can be inflated only once. On a second call inflate throws, and
                    // the catch falls back to setVisibility, which after inflation applies to the
                    // inflated layout.
                    try{
                        setEmptyViewValue();
                    }catch (Exception e){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    recommendUserGv.setVisibility(View.GONE);
                }
                notifyData();
            }
            return false;
        }
        return true;
    }
    private SubscriptionAdapter2.ItemLikeListener onMomentLikeClickListener;

    @Override
    public void setListener() {
        // Positions here index newMoments directly. Only an unliked moment (status 0) sends a
        // request; an already-liked moment just shows a toast, so this path never sends an unlike.
        onMomentLikeClickListener = new SubscriptionAdapter2.ItemLikeListener() {
            @Override
            public void onItemLike(int position) {
                if(newMoments.get(position) instanceof Subscription){
                    if(((Subscription)newMoments.get(position)).getnUserGoodStatus() == 0){
                        sendLikeOrUnTask(true,position);
                    }else {
                        //点赞过了
                        ToastUtil.showResource(mContext,R.string.moment_erroe_liked);
                    }
                }
            }
        };

        lvSubscription.setOnItemClickListener(this);
        // Stops any playing video before page 1 reloads, because the refresh replaces the items
        // the player is attached to.
        p2rv.setOnRefreshListener(new RefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (mAdapter != null) {
                    mAdapter.stopPlayback();
                }
                getSubscription(false);
                Logger.info("SubscriptionFragment", "false  false");
            }
        });

        // Asks for the page after nPage; getSubscription appends the results instead of clearing
        // the list.
        p2rv.setOnLoadListener(new RefreshLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                getSubscription(true);
            }
        });


        // Wraps ScrollStateHandler so that playback is checked each time scrolling settles.
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv, new ScrollStateHandler()));
        isPrepared = true;
        delIv.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        // The publish button goes through ClickGuardListener's onGuardedClick rather than a plain
        // click listener.
        publishFab.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                showDialog();
            }
        });
        //listView触屏事件
        lvSubscription.setOnTouchListener(new View.OnTouchListener() {

            private float mDownY = 0;
            private float mUpY = 0;
            private float mDownX = 0;
            private float mUpX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mUpY = event.getY();
                        Logger.debug("data", "mDownY :" + mDownY);
                        Logger.debug("data", "mUpY :" + mUpY);
                        // Compares the current Y with the Y recorded at touch-down. A finger
                        // moving down 20 px (400 to 420) is past the 15 px threshold and shows the
                        // button; moving up by more than 15 px hides it. Returning false leaves
                        // scrolling and item clicks to the list.
                        if(mUpY - mDownY > 0 && Math.abs(mUpY - mDownY) > 15){
                            if(publishFab != null && !publishFab.isShow()){
                                publishFab.show();
                            }
                        }else if(mUpY - mDownY < 0 && Math.abs(mUpY - mDownY) > 15){
                            if(publishFab != null && publishFab.isShow()){
                                publishFab.hide();
                            }
                        }
                        break;
                }
                return false;
            }

        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_group_bt_exchange:
                // Progress 0 or 100 becomes 50, which shows the spinner because indeterminate mode
                // was turned on in initViews; the request's onFinish sets it back to 0.
                if(changeBtn.getProgress() == 0){
                    changeBtn.setProgress(50);
                }else if(changeBtn.getProgress() == 100){
                    changeBtn.setProgress(50);
                }
                changeRecommendUser();
                break;
            case R.id.iv_delete:
                // Removing this header lowers getHeaderViewsCount, and onItemClick's offset
                // follows that change automatically.
                lvSubscription.removeHeaderView(recommentHeadView);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With both headers present, position 0 gives -2 and opens search, position 1 gives -1 and
        // does nothing, and position 2 gives 0, the first moment. Positions past the end of
        // newMoments are ignored.
        int itemPosition = position - lvSubscription.getHeaderViewsCount();
        if (position >= 0 && itemPosition < newMoments.size()) {
            switch (adapterView.getId()) {
                case R.id.lv_subcription:
                    if (itemPosition < 0) {
                        if (position == 0) {
                            IntentLauncher.openSearchActivity(getActivity());
                        }
                    } else {
                        FrescoHelper.clearMemoryCache();
                        // Local moments are skipped, so only server moments open the detail
                        // screen.
                        if(newMoments.get(itemPosition) instanceof Subscription && !newMoments.get(itemPosition).isLocal()){
                            if(mAdapter != null){
                                mAdapter.stopPlayback();
                            }
                            startDetail(newMoments.get(itemPosition), view);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Puts the moment in the bundle and picks FragmentID 1, 16 or 17 for type 0, 1 or 2; any other
     * type leaves FragmentID unset. mContext must be an Activity for the transition cast.
     */
    private void startDetail(Subscription subscription, View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("subcription_detail", subscription);
        switch (subscription.getnType()){
            case 0:
                bundle.putInt("FragmentID", 1);
                break;
            case 1:
                bundle.putInt("FragmentID", 16);
                break;
            case 2:
                bundle.putInt("FragmentID", 17);
                break;
        }
        intent.putExtras(bundle);
        ActivityTransition.startWithTransition((Activity) mContext, intent, view,  R.color.white);
    }

    private void getSubscription(final boolean loadMore) {
        MiraclePrefs.getInt(mContext, R.string.classify_mullanguage_updatetime);

        TreeMap<String, Serializable> params = new TreeMap<>();
        // After page 3 has loaded, a load-more sends nPage=4, while a refresh always sends 1.
        params.put("nPage", String.valueOf(loadMore ? nPage + 1 : 1));
        params.put("nPageSize", String.valueOf(nPageSize));
        params.put("nUserID", NetClient.getUserId());
        // Sends 0 when the stored preference is true and 1 otherwise.
        params.put("nIsShow",MiraclePrefs.getBoolean(mContext,R.string.classmate_group_isshow)? 0 : 1);
        NetClient.postAsync(mContext, "Recommend.focusList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {


                // Drops the response when the view or context is gone, for example after the
                // fragment has been detached.
                if (p2rv == null || mContext == null) {
                    return;
                }
                if (result == null) {
                    return;
                }
                // saveListCache runs before nPage is updated at the end of this method, so it
                // checks the page reported in this result.
                if (!loadMore) {
                    // A refresh caches the result and clears the list, so this page replaces the
                    // old items; a load-more skips both steps and appends.
                    saveListCache(result);
                    newMoments.clear();
                }

                List<User> userGroupList = result.getArrFocusUserList();

                // The recommended-user grid is replaced by every response that carries a user
                // list, load-more pages included.
                if(userGroupList != null){
                    userList.clear();
                    userList.addAll(userGroupList);
                    friendGroupUserAdapter.notifyDataSetChanged();
                }

                List<Subscription> myFriendGroupList = new ArrayList<Subscription>();
                List<Subscription> momentsList = result.getArrNewsList();
                // The same-school insertion is applied per page, so on a load-more the extra item
                // lands at index 4 of the new page before that page is appended.
                if (!momentsList.isEmpty()) {
                    myFriendGroupList.addAll(momentsList);
                    if(momentsList.size() > 0){
                        latestId = momentsList.get(momentsList.size()-1).getnNewsID();
                    }

                    List<Subscription> sameSchool =  result.getArrSameSchool();
                    if(sameSchool != null && !sameSchool.isEmpty() && sameSchool.size() > 0){
                        sameSchool.get(0).setIsTheSameSchool(true);
                        if(myFriendGroupList.size() > 5){
                            myFriendGroupList.add(4,sameSchool.get(0));
                        }else if(myFriendGroupList.size() == 0){
                        }else {
                            myFriendGroupList.add(myFriendGroupList.size() - 1, sameSchool.get(0));
                        }
                    }
                    if(myFriendGroupList != null){
                        newMoments.addAll(myFriendGroupList);
                    }
                    if (!newMoments.isEmpty()) {
                        saveUsersInfo(newMoments);
                    }
                    emptyView.setVisibility(View.GONE);
                    lvSubscription.setVisibility(View.VISIBLE);
                    recommendUserGv.setVisibility(View.VISIBLE);
                } else{
                    // An empty load-more page leaves the list as it is; only an empty refresh
                    // switches to the empty view and hides the list and the grid.
                    if(!loadMore){
                        try{
                            setEmptyViewValue();
                        }catch (Exception e){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        lvSubscription.setVisibility(View.GONE);
                        recommendUserGv.setVisibility(View.GONE);
                    }
                }

                // Compares the server total with the total stored by the previous refresh. Stored
                // 40 and total 43 give changeNum 3, so the banner reports 3 new moments. When the
                // stored value is 0, as on first use, no banner appears; the total is then stored
                // for the next refresh.
                if(!loadMore){
                    int localMoments = MiraclePrefs.getInt(mContext, R.string.APP_UPDATE_FRIEND_MOMENTS_COUNT);
                    int changeNum = result.getnTotal() - localMoments;
                    if(localMoments != 0  && changeNum > 0){
                        String changeNumText = String.format(getResources().getString(R.string.app_new_moments),changeNum);
                        toastView.setTextInfo(changeNumText.toString());
                        toastView.showView();
                    }
                    MiraclePrefs.putInt(mContext,R.string.APP_UPDATE_FRIEND_MOMENTS_COUNT,result.getnTotal());
                }

                nPage = result.getnCurPage();
                // Load-more stays enabled only while the current page is below the maximum, so
                // current 3 of max 3 disables it.
                p2rv.setLoadDataEnable(nPage < result.getnMaxPage());
                notifyData();
            }

            @Override
            public void onFailure(String errorMsg) {
                if (mContext == null) {
                    return;
                }
                ToastUtil.show(mContext, errorMsg);
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                if (mContext == null) {
                    return;
                }
                ToastUtil.show(getActivity(), "statusCode:" + errorNo + "->" + strMsg);
            }

            // Ends the pull or load indicator once the request finishes, so it does not keep
            // spinning after a failure.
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
     * The DAO is fetched on the calling thread and saveAll runs on FileUtil's executor. The caller
     * should not change the records list afterwards, because it is read later on another thread.
     */
    private void SyncClassifyMulLanguageRecord(final List<LanguageRecord> records) {
        if (recordDao == null) {
            recordDao = DaoMasterManager.getInstance().getDaoSession().getLanguageRecordDao();
        }
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                recordDao.saveAll(records);
            }
        });
    }

    /**
     * Same pattern as the record sync: the DAO is fetched lazily and the languages are saved off
     * the calling thread.
     */
    private void SyncClassifyMulLanguageData(final List<MultiLanguage> languages) {
        if (multiLanguageDao == null) {
            multiLanguageDao = DaoMasterManager.getInstance().getDaoSession().getMultiLanguageDao();
        }
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                multiLanguageDao.saveAll(languages);
            }
        });
    }

    private void saveListCache(Result result) {
        // Caches only a result for page 1; initCache reads this back as the whole list on the
        // next start.
        if (result.getnCurPage() != 1) {
            return;
        }

        // Stores the whole result object, including the user and same-school lists that initCache
        // reads back.
        SharedPrefsUtil.putResult(mContext, getString(R.string.moment_my_friend_group_list_cache), result);

    }


    private void sendLikeOrUnTask(boolean isLike, final int position) {
        // The position is kept in a field; the request takes the moment's news ID from it, so
        // the response applies to that moment.
        nClickPosition = position;
        if (newMoments.get(nClickPosition) instanceof Subscription) {
            if (mContext == null) {
                return;
            }
            // The loading dialog stays up until one of the request callbacks dismisses it.
            loadingDialog.show();
            sendLikeOrUn(isLike);
        }
    }

    private void sendLikeOrUn(boolean isLike) {
        // The ID is captured when the request is sent, so the success event names the same moment
        // even if another tap changes nClickPosition meanwhile.
        final int nNewsID = newMoments.get(nClickPosition).getnNewsID();

        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nNewsID", String.valueOf(newMoments.get(nClickPosition).getnNewsID()));
        params.put("nType", String.valueOf(isLike ? "1" : "0"));
        NetClient.postAsync(mContext, "News.isGood",
                params, new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (mContext == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                        // The local like count is not changed here; this event comes back to
                        // onEvent(PositionEvent), which calls updataLike and updates the list.
                        EventBus.getDefault().post(new PositionEvent(nNewsID));
                        IntegrationToast2 toast2 = new IntegrationToast2(mContext);
                        toast2.showIntegration(1,0);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (mContext == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                        ToastUtil.show(mContext, errorMsg);
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        if (mContext == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                    }
                });
    }


    /**
     * 描述：从列表中删除动态.
     * @param NewsID 动态ID
     */
    private void deleteNewsForList(int NewsID) {
        // An ID of 0 is ignored. Only the first matching moment is removed, and the loop breaks
        // straight after the removal, because continuing a for-each over a list just modified
        // would throw ConcurrentModificationException.
        if(NewsID == 0){
            return;
        }
        if(newMoments != null && newMoments.size() > 0){
            for(Serializable item : newMoments){
                if(item instanceof Subscription){
                    if(((Subscription)item).getnNewsID() == NewsID){
                        newMoments.remove(item);
                        break;
                    }
                }
            }
            notifyData();
        }
    }

    /**
     * 描述：更新点赞信息
     * @param NewsID 点赞的新闻ID
     */
    private void updataLike(int NewsID){
        // For the first moment with this ID, adds one to the like count, marks it liked, and puts
        // the current user (built from stored preferences) at the front of the liker list,
        // creating the list if it is null. An ID of 0 does nothing.
        if(NewsID == 0){
            return;
        }
        if(newMoments != null && newMoments.size() > 0){
            for (Serializable subscriptionTemp : newMoments) {
                if (subscriptionTemp instanceof Subscription) {
                    if (((Subscription)subscriptionTemp).getnNewsID() == NewsID) {
                        ((Subscription)subscriptionTemp).setnGoodCount(((Subscription)subscriptionTemp).getnGoodCount() + 1);
                        ((Subscription)subscriptionTemp).setnUserGoodStatus(1);
                        ((Subscription)subscriptionTemp).setnNewsStatus(2);
                        //当前用户点赞
                        User likeUser = new User(
                                MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID),
                                MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName),
                                MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto)
                        );
                        List<User> tempUserList = ((Subscription)subscriptionTemp).getArrUserGoodList();
                        if(tempUserList == null){
                            tempUserList = new ArrayList<User>();
                        }
                        tempUserList.add(0,likeUser);
                        ((Subscription)subscriptionTemp).setArrUserGoodList(tempUserList);
                        break;
                    }
                }
            }
            notifyData();
        }
    }

    /**
     * 更新关注状态
     * @param payload
     */
    private void updateAttention(int nStatus,Serializable payload){
        // The status argument is not read. Every moment by the payload's user gets the new follow
        // status, with no break, because one user can have several moments in the list.
        if(payload instanceof User){
            User userAttention = (User) payload;
            for (Serializable subscriptionTemp : newMoments) {
                if (subscriptionTemp instanceof Subscription) {
                    if (((Subscription)subscriptionTemp).getnUserID() == userAttention.getnUserID()) {
                        ((Subscription)subscriptionTemp).setnUserFollowStatus(userAttention.getnUserFollowStatus());
                    }
                }
            }
            notifyData();
        }
    }

    /**
     * nStatus carries the news ID, and 0 is ignored. A new comment is added at the front and
     * raises the count by one. A deleted comment is matched by comment ID and lowers the count,
     * clamped so 0 stays 0. The method returns after the first matching moment.
     */
    private void updateComment(int nStatus,Serializable payload){
        if(payload instanceof Comment){
            int nNewsID = nStatus;
            if(nNewsID == 0){
                return;
            }
            Comment comment = (Comment) payload;
            for (Serializable subscriptionTemp : newMoments) {
                if (subscriptionTemp instanceof Subscription) {
                    if (((Subscription)subscriptionTemp).getnNewsID() == nNewsID) {
                        List<Comment> commentList = ((Subscription)subscriptionTemp).getArrCommentList();
                        if(!comment.isDelete()){
                            //新建评论
                            if(commentList == null){
                                commentList = new ArrayList<>();
                            }
                            commentList.add(0,comment);
                            ((Subscription)subscriptionTemp).setArrCommentList(commentList);
                            ((Subscription)subscriptionTemp).setnCommentCount(((Subscription)subscriptionTemp).getnCommentCount() + 1);

                        }else{
                            //删除评论
                            if(commentList != null){
                                for(Comment item : commentList){
                                    if(item.getnCommentID() == comment.getnCommentID()){
                                        ((Subscription)subscriptionTemp).getArrCommentList().remove(item);
                                        int commentCount = ((Subscription)subscriptionTemp).getnCommentCount() - 1;
                                        if(commentCount <= 0){
                                            commentCount = 0;
                                        }
                                        ((Subscription)subscriptionTemp).setnCommentCount(commentCount);
                                        // Breaking right after the remove keeps the for-each from
                                        // continuing over the changed list.
                                        break;
                                    }
                                }
                            }
                        }
                        notifyData();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Stops playback when scrolling settles with the playing item off screen; for example, visible
     * positions 3 to 7 with the video at 9 stop the video.
     */
    class ScrollStateHandler implements RefreshLoadOnScrollListener.OnScrollStateChangedListener {

        @Override
        public void onChanged(AbsListView view, int scrollState) {
            if (mAdapter != null) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int play = mAdapter.getPlayingPosition();
                    if (play > view.getLastVisiblePosition() || play < view.getFirstVisiblePosition()) {
                        mAdapter.stopPlayback();
                    }
                }
            }
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Unregisters before the adapter is cleared; the null checks elsewhere on mAdapter cover
        // callbacks that still arrive after this point.
        EventBus.getDefault().unregister(this);
        if(mAdapter != null){
            mAdapter.stopPlayback();
            mAdapter = null;
        }
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only records the flag; the refresh logic in this class does not check it.
        isVisible = isVisibleToUser;
        Logger.error("init","setUserVisibleHint ="+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    //刷新数据
    public void onEvent(ExitEvent event){
        if(p2rv != null){
            p2rv.headerRefreshing();
        }
    }

    //插入新发表的动态
    public void onEvent(SubscriptionEvent event){
        if(event != null){
            // Inserts the new moment as the second item, not the first. On an empty list it
            // becomes the first item.
            newMoments.add(newMoments.isEmpty() ? 0 : 1,event.getSubscription());
            notifyData();
        }
    }

    //动态删除数据
    public void onEvent(HeightEvent event){
        if(event != null){
            deleteNewsForList(event.getNewsId());
        }
    }

    //动态点赞数据
    public void onEvent(PositionEvent event){
        if(event != null){
            updataLike(event.getId());
        }
    }

    //关注或者取消关注
    public void onEvent(PayloadEvent event){
        if(event != null){
            updateAttention(event.getCode(),event.getPayload());
        }
        if(p2rv != null){
            p2rv.headerRefreshing();
        }
    }

    //动态评论回复数据
    public void onEvent(ResultEvent event){
        if(event != null){
            updateComment(event.getNewsId(),event.getComment());
        }
    }

    //播放动态视频
    public void onEvent(DataEvent event){
        // Only events with video code 6 are handled. A playing event moves the adapter's playback
        // to the event's position; any other event with that code stops playback.
        if(event != null && event.getVideoCode() == 6){
            if(event.isPlaying()){
                if(mAdapter != null){
                    mAdapter.setPlaybackPosition(event.getPosition());
                }
            }else {
                if(mAdapter != null){
                    mAdapter.stopPlayback();
                }
            }
        }
    }

    /**
     * Returns false once onDetach has cleared the adapter.
     */
    public boolean isPlaying(){
        if(mAdapter != null){
            return mAdapter.isVideoPlaying();
        }
        return false;
    }

    private void saveUsersInfo(List<Subscription> newMomentss) {
    }

    /**
     * 设置空界面
     *
     */
    private void setEmptyViewValue(){
        RelativeLayout layout = (RelativeLayout) emptyView.inflate();//通过inflate方法导入，导入后返回view;
        TextView text_1 = (TextView) layout.findViewById(R.id.icon_text_id);
        ImageView emptyImage = (ImageView) layout.findViewById(R.id.icon_image_id);
        rlSearch = (RelativeLayout) layout.findViewById(R.id.rl_search_layout);
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mContext != null){
                    IntentLauncher.openSearchActivity(getActivity());
                }
            }
        });
        sendBtn  = (Button) layout.findViewById(R.id.icon_btn_id);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 113);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * 描述：刷新列表.
     */
    private void notifyData(){
        if(mAdapter != null){
            mAdapter.stopPlayback();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the grid with the next page of recommended users and reports failures as a toast.
     */
    private void changeRecommendUser() {

        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nPage", changePage);
        params.put("nPageSize",nPageSize/4);
        NetClient.postAsync(mContext, "Recommend.focusRecommentList",
                params, new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (mContext == null) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        List<User> userTempList = result.getArrUserList();

                        if(userList != null){
                            userList.clear();
                            userList.addAll(userTempList);
                        }
                        // With a maximum of 3 pages, successive taps request pages 2, 3, 1, 2, and
                        // so on.
                        if(changePage >= result.getnMaxPage()){
                            changePage = 1;
                        }else{
                            changePage ++;
                        }
                        friendGroupUserAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (mContext == null) {
                            return;
                        }
                        ToastUtil.show(mContext, errorMsg);
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        if (mContext == null) {
                            return;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        // Resets the exchange button from the spinner so the next tap can start
                        // again.
                        changeBtn.setProgress(0);
                    }
                });
    }

    /**
     * Opens SubActivity with FragmentID 6 and the publish type. It then dismisses
     * applyMomentsDialog, so it must only run after showDialog has created the dialog.
     */
    public void startPublish(int type) {
        FrescoHelper.clearMemoryCache();
        Intent intent = new Intent(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 6);
        bundle.putInt("publish_type", type);
        intent.putExtras(bundle);
        startActivity(intent);
        applyMomentsDialog.dismiss();
    }

    /**
     * Opens SubActivity with FragmentID 100 and, like startPublish, relies on applyMomentsDialog
     * already existing.
     */
    public void startVideo() {
        Intent intent = new Intent(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 100);
        intent.putExtras(bundle);
        startActivity(intent);
        applyMomentsDialog.dismiss();
    }
}
