/*
 * Shows a pageable list of news moments for one classification, optionally narrowed to one
 * activity, and keeps that list in step with changes made elsewhere in the app. On creation it
 * registers with EventBus, binds its views and shows a cached first page from shared preferences.
 * It then starts a header refresh; getSubscription fetches page 1 to replace the list, or the next
 * page to append to it. Each response is merged into newMoments, with its share block spliced in
 * at the position the server gives. EventBus handlers (like, delete, follow, comment, sync) change
 * that same list in place and notify the adapter, and a like sent from this fragment comes back to
 * it as a PositionEvent.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.ResultEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.event.WakeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.center.EditHarbinActivityFragment;
import com.lanvinex.miracle.model.ActPushTips;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TripToHarbinFragment extends SubBasicFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    private ListView fridayChatLv;
    private RefreshLoadLayout rfll;
    private Button backBtn;
    private TextView titleTv;
    private View emptyView;
    private FloatingActionButton publishFab;
    private Button introduceBt;
    private Button groupBt;
    private LinearLayout tipsLlyt;
    private TextView tipsTv;
    private ImageView deleteTipsTv;

    private SubscriptionAdapter harbinAdapter;
    private List<Serializable> fridayChatList;
    /**
     * Push tips from the latest response or from the cache; only the first entry is used, for the
     * banner title and the banner's click URL.
     */
    private List<ActPushTips> actPushTipsList;
    /**
     * Backing list for harbinAdapter, holding Subscription moments mixed with an Advertisement
     * share block, so every reader checks instanceof before casting. It is cleared and refilled in
     * place, never reassigned.
     */
    private List<Serializable> newMoments;


    /**
     * Page number last reported by the server through getnCurPage, starting at 1; load-more asks
     * for nPage + 1.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;

    private SubscriptionAdapter.OnLikeClickListener onMomentLikeClickListener;
    private LoadingDialog loadingDialog;
    /**
     * Index into newMoments that sendLikeOrUnTask stores and sendLikeOrUn reads when it builds the
     * like request.
     */
    private int nClickPosition;

    /**
     * News ID of the last Subscription in the most recently merged page, or -1 before one arrives;
     * sent as nNewsID on load-more.
     */
    private int latestId = -1;
    /**
     * Kept as a string because it comes from the arguments bundle and is sent as-is; "-1" means no
     * activity.
     */
    private String activityId = "-1";

    public static String classfy_Id_Key = "classfy_Id_Key";//分类ID
    public static String CLASSFY_NAME_KEY = "classfy_Name_Key";//分类名称
    public static String activity_Id_Key = "activity_Id_Key";
    /**
     * Stays -1 when no classification is passed. It is also appended to the cache key, so each
     * classification gets its own cache entry.
     */
    private long classifyid = -1;
    private String classifName;

    /**
     * The bundle becomes the fragment's arguments, which initData reads using the three key
     * constants.
     */
    public static TripToHarbinFragment getInstance(Bundle bundle) {
        TripToHarbinFragment harbinFragment = new TripToHarbinFragment();
        harbinFragment.setArguments(bundle);
        return harbinFragment;
    }

    /**
     * Any WakeEvent received while registered closes this fragment.
     */
    public void onEvent(WakeEvent wakeEvent) {
        onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with the unregister in onDetach, so the onEvent handlers below run only between
        // those two calls.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_trip_to_harbin,
                container, false);
        init();
        return contentView;
    }

    /**
     * findId must run first because setListener and initData use the views. setListener must come
     * before initData so the like listener exists when the adapter is built. headerRefreshing runs
     * last, after the cached page is already on screen.
     */
    private void init() {
        findId();
        setListener();
        initData();
        rfll.headerRefreshing();
    }

    private void setListener() {
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        deleteTipsTv.setOnClickListener(this);
        publishFab.setOnClickListener(this);
        introduceBt.setOnClickListener(this);
        groupBt.setOnClickListener(this);
        tipsLlyt.setOnClickListener(this);

        // Positions from the adapter index newMoments directly. A like is sent only when the user
        // has not liked the moment yet (status 0); otherwise a toast is shown and no request goes
        // out.
        onMomentLikeClickListener = new SubscriptionAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(int position) {
                if (newMoments.get(position) instanceof Subscription) {
                    Subscription subscription1 = (Subscription) newMoments
                            .get(position);
                    if (subscription1.getnUserGoodStatus() == 0) {
                        sendLikeOrUnTask(true, position);
                    } else {
                        ToastUtil.showRes(mContext, R.string.moment_erroe_liked);
                    }
                }
            }
        };

        fridayChatLv.setOnItemClickListener(this);
    }

    private void sendLikeOrUnTask(boolean like, int position) {
        // Stored in the field because sendLikeOrUn reads the position from nClickPosition and
        // takes no index argument. Entries that are not Subscription, such as the share block, are
        // ignored.
        nClickPosition = position;
        if (!(newMoments.get(nClickPosition) instanceof Subscription))
            return;
        // Every callback of the like request dismisses this dialog.
        loadingDialog.show();
        sendLikeOrUn(like);

    }

    private void initData() {
        actPushTipsList = new ArrayList<>();
        // Missing keys give classifyid -1 and an empty title.
        classifyid = getArguments().containsKey(classfy_Id_Key) ? getArguments().getLong(classfy_Id_Key) : -1;
        classifName = getArguments().containsKey(CLASSFY_NAME_KEY) ? getArguments().getString(CLASSFY_NAME_KEY) : "";
        newMoments = new ArrayList<Serializable>();
        loadingDialog = new LoadingDialog(mContext);

        Bundle bundle = getArguments();
        // activityId stays "-1" unless a non-empty string is supplied.
        if (bundle != null && bundle.containsKey(activity_Id_Key) && !TextUtils.isEmpty(bundle.getString(activity_Id_Key)))
            activityId = bundle.getString(activity_Id_Key);
        harbinAdapter = new SubscriptionAdapter(mContext, true, newMoments,
                onMomentLikeClickListener);
        harbinAdapter.setShowBanner(true);
        fridayChatLv.setAdapter(harbinAdapter);
        titleTv.setText(classifName);

        // Load-more stays off until a response reports that more pages exist.
        rfll.setLoadDataEnable(false);
        // Called after the adapter is attached, so cached moments show at once.
        initCache();

    }

    private void initCache() {
        // The key is the cache string resource followed by classifyid; saveListCache writes under
        // the same key.
        String cache = SharedPrefsUtil.getString(mContext, getString(R.string.moment_custom_cache) + classifyid);
        if (!TextUtils.isEmpty(cache)) {
            // Builds the list with the same merge steps as onSuccess, minus the paging update.
            Result<Object> result = ResultParser.parseResult(cache);

            List<ActPushTips> pushTipsList = result.getArrPushLists();
            if (pushTipsList != null && pushTipsList.size() > 0) {
                actPushTipsList.clear();
                actPushTipsList.addAll(pushTipsList);
                String tips = pushTipsList.get(0).getStrTitle();
                tipsTv.setText(TextUtils.isEmpty(tips) ? "" : tips);

                // The banner and emptyView are shown together, and only if the banner was hidden
                // before.
                if (tipsLlyt.getVisibility() == View.GONE) {
                    tipsLlyt.setVisibility(View.VISIBLE);//广告栏
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            List<Serializable> moments = new ArrayList<Serializable>();
            List<Subscription> list = result.getNewsList();
            if (!list.isEmpty()) {
                moments.addAll(list);
                // The ID of the last cached moment becomes latestId, so a load-more before any
                // refresh still continues from the cache.
                latestId = list.get(list.size() - 1).getnNewsID();
            }
            int position = -1;
            Advertisement shareInfo = result.getArrShareList();
            if (shareInfo != null) {
                List<Discovery> shares = shareInfo.getArrShareList();
                if (shares != null && !shares.isEmpty()) {
                    position = shareInfo.getnPosition();
                }
            }
            // Placement is 1-based. With 10 moments, position 3 inserts at index 2 so the share
            // becomes the third item. Positions 0, 10 or more are appended at the end, and -1,
            // meaning no shares, skips insertion.
            if (position >= 0) {
                if (position >= moments.size() || position < 1) {
                    moments.add(shareInfo);
                } else {
                    moments.add(position - 1, shareInfo);
                }
            }

            if (moments != null) {
                for (Serializable serializable : moments) {
                    // The contains check relies on the models' equals and skips entries already in
                    // the list.
                    if (!newMoments.contains(serializable)) {
                        newMoments.add(serializable);
                    }
                }
            }
            if (harbinAdapter != null) {
                harbinAdapter.notifyDataSetChanged();
            }
        }
    }

    private void findId() {
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_harbin_rfll);
        fridayChatLv = (ListView) contentView.findViewById(R.id.frag_harbin_lv);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);

        tipsTv = (TextView) contentView.findViewById(R.id.frag_trip_to_harbin_tv_strTitle);
        deleteTipsTv = (ImageView) contentView.findViewById(R.id.frag_trip_to_harbin_iv_delete);
        tipsLlyt = (LinearLayout) contentView.findViewById(R.id.head_trip_to_harbin_llyt_banner);
        emptyView = contentView.findViewById(R.id.frag_harbin_empte_view);
        publishFab = (FloatingActionButton) contentView.findViewById(R.id.frag_harbin_flb_publish);

        introduceBt = (Button) contentView.findViewById(R.id.bt_ll_top_bar_right_left);
        groupBt = (Button) contentView.findViewById(R.id.bt_ll_top_bar_right_right);
        // Both right-hand top-bar buttons are made visible for this screen.
        introduceBt.setVisibility(View.VISIBLE);
        groupBt.setVisibility(View.VISIBLE);

    }

    /**
     * Called for load-more and appends the next page.
     */
    public void onLoad() {
        getSubscription(true);
    }

    /**
     * Called for pull refresh and replaces the list with page 1.
     */
    public void onRefresh() {
        getSubscription(false);
    }

    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.frag_harbin_flb_publish:
                bundle = new Bundle();
                bundle.putInt("FragmentID", 6);
                // The classification is passed on only when one was supplied.
                if (classifyid != -1) {
                    bundle.putLong("SINGLE_CLASSIFY_ID", classifyid);
                    bundle.putString("SINGLE_CLASSIFY_NAME", classifName);
                }
                intent = new Intent(mContext, SubActivity.class)
                        .putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.bt_top_bar_back://退出
                onBackPressed();
                break;
            // Hides the banner and emptyView together, mirroring how they are shown.
            case R.id.frag_trip_to_harbin_iv_delete://点击移除tip
                tipsLlyt.setVisibility(View.GONE);//广告栏
                emptyView.setVisibility(View.GONE);
                break;
            case R.id.head_trip_to_harbin_llyt_banner://点击链接
                // Opens the first tip's URL when there is one, then hides the banner either way.
                if (actPushTipsList.size() > 0) {
                    String url = this.actPushTipsList.get(0).getStrUrl();
                    UrlNavigator.navigate(mContext, url);
                }

                tipsLlyt.setVisibility(View.GONE);//广告栏
                emptyView.setVisibility(View.GONE);
                break;
            case R.id.bt_ll_top_bar_right_left://介绍
                String server = ServerUrls.getServerDomain();
                // The URL is the server domain plus the detail path plus activityId, so with no
                // activity the aid parameter is "-1".
                StringBuilder stringBuilder = new StringBuilder(server).append("index.php/share/NewsActivity-activityDetail?aid=");
                UrlNavigator.navigate(mContext, stringBuilder + activityId);
                break;
            case R.id.bt_ll_top_bar_right_right://组队
                Bundle bundle2 = new Bundle();
                bundle2.putInt("FragmentID", 70);
                // Narrows the long classifyid to int.
                bundle2.putInt(EditHarbinActivityFragment.CLASSIFY_ID, (int) classifyid);
                // Integer.valueOf turns the default "-1" into -1 and throws NumberFormatException
                // for a non-numeric activityId.
                bundle2.putInt(EditHarbinActivityFragment.ACTIVITY_ID, Integer.valueOf(activityId));
                intent = new Intent(mContext, SubActivity.class)
                        .putExtras(bundle2);
                startActivity(intent);
                break;
        }
    }


    // ///////////////////////////////////////////请求////////////////////////////////////////
    private void getSubscription(final boolean loadMore) {
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        // loadMore is true only when called from onLoad, so load-more asks for the page after
        // nPage while a pull refresh always asks for page 1.
        params.put("nPage", String.valueOf(loadMore ? nPage + 1 : 1));
        params.put("nPageSize", String.valueOf(nPageSize));
        params.put("nUserID", NetClient.getUserId());
        if (classifyid != -1) {
            // nClassifyID is put as a Long while the other parameters are strings, and it is left
            // out when no classification is set.
            params.put("nClassifyID", classifyid);
        }

        // activityid is omitted when it is empty or "-1".
        if (!TextUtils.isEmpty(activityId) && !activityId.equals("-1")) {
            params.put("activityid", activityId);
        }

        // Only load-more sends latestId, which is -1 if no moment has been received yet.
        if (loadMore) {
            params.put("nNewsID", String.valueOf(latestId));
        }

        NetClient.postAsync(mContext, "News.getNewsList", params,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        // Returns without touching the list when rfll is null.
                        if (rfll == null)
                            return;
                        // On refresh, page 1 is cached and the list cleared before merging, so the
                        // response replaces the old content. Load-more keeps the existing entries
                        // and appends.
                        if (!loadMore) {
                            saveListCache(result);
                            newMoments.clear();
                        }

                        List<ActPushTips> pushTipsList = result.getArrPushLists();
                        if (pushTipsList != null && pushTipsList.size() > 0) {
                            actPushTipsList.clear();
                            actPushTipsList.addAll(pushTipsList);
                            String tips = pushTipsList.get(0).getStrTitle();
                            tipsTv.setText(TextUtils.isEmpty(tips) ? "" : tips);

                            if (tipsLlyt.getVisibility() == View.GONE) {
                                tipsLlyt.setVisibility(View.VISIBLE);//广告栏
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        List<Serializable> moments = new ArrayList<Serializable>();
                        List<Subscription> list = result.getNewsList();
                        if (!list.isEmpty()) {
                            moments.addAll(list);
                            // Updates latestId so the next load-more continues after this page.
                            latestId = list.get(list.size() - 1).getnNewsID();
                        }
                        int position = -1;
                        Advertisement shareInfo = result.getArrShareList();
                        if (shareInfo != null) {
                            List<Discovery> shares = shareInfo.getArrShareList();
                            if (shares != null && !shares.isEmpty()) {
                                position = shareInfo.getnPosition();
                            }
                        }
                        // Same share placement as initCache: 1-based inside the list, appended
                        // when the position is 0 or past the end.
                        if (position >= 0) {
                            if (position >= moments.size() || position < 1) {
                                moments.add(shareInfo);
                            } else {
                                moments.add(position - 1, shareInfo);
                            }
                        }

                        if (moments != null) {
                            for (Serializable serializable : moments) {
                                if (!newMoments.contains(serializable)) {
                                    newMoments.add(serializable);
                                }
                            }
                        }

                        // Load-more stays on only while pages remain. For example, page 2 of 3
                        // enables it, while page 3 of 3 disables it.
                        nPage = result.getnCurPage();
                        rfll.setLoadDataEnable(nPage < result.getnMaxPage());
                        if (harbinAdapter != null) {
                            harbinAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtil.showText(mContext, error);
                    }

                    @Override
                    public void onError(int code, String error) {
                        ToastUtil.showText(getActivity(), "statusCode:" + code + "->"
                                + error);
                    }

                    @Override
                    public void onFinish() {
                        // Ends rfll's refresh state once the request finishes, whatever the
                        // outcome.
                        super.onFinish();
                        if (rfll != null) {
                            rfll.setRefreshComplete();
                        }
                    }

                }

        );
    }

    /**
     * Only a page-1 response is cached. The isAdded check matters because getString on a fragment
     * that is not attached throws IllegalStateException.
     */
    private void saveListCache(Result result) {
        // This runs before onSuccess updates nPage, so it checks the page of the response just
        // received rather than nPage.
        if (result.getnCurPage() != 1
                || !isAdded())
            return;
        String key = getString(R.string.moment_custom_cache) + classifyid;
        SharedPrefsUtil.putResult(mContext, key, result);
    }

    // ///////////////////////////////////////////请求////////////////////////////////////////
    private void sendLikeOrUn(boolean isLike) {
        // nType is "1" for a like and "0" otherwise; String.valueOf returns the string unchanged.
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        params.put("nUserID", NetClient.getUserId());
        // Captured as final so the success callback posts this ID even if nClickPosition changes
        // before the reply arrives.
        final int nNewsID = ((Subscription) newMoments.get(nClickPosition)).getnNewsID();
        params.put("nNewsID", String.valueOf(nNewsID));
        params.put("nType", String.valueOf(isLike ? "1" : "0"));

        NetClient.postAsync(mContext, "News.isGood", params,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        loadingDialog.dismiss();
                        // The count is not changed here: the PositionEvent reaches this fragment's
                        // own onEvent, which calls updataLike, and other registered screens
                        // receive it as well.
                        EventBus.getDefault().post(new PositionEvent(nNewsID));
                        new IntegrationToast2(mContext).showIntegration(1, 0);
                    }

                    @Override
                    public void onFailure(String error) {
                        loadingDialog.dismiss();
                        ToastUtil.showText(mContext, error);
                    }

                    @Override
                    public void onError(int code, String error) {
                        loadingDialog.dismiss();
                    }
                }

        );
    }

    // / 更新点赞数
    private void updataLike(int newsId) {
        // A zero ID or an empty list is ignored. Only the first matching moment is updated, and
        // the loop stops there.
        if (newsId == 0 || newMoments == null || newMoments.size() <= 0) {
            return;
        }

        for (Serializable serializable : newMoments) {
            if (!(serializable instanceof Subscription)) {
                continue;
            }
            Subscription subscription = (Subscription) serializable;
            if (subscription.getnNewsID() != newsId) {
                continue;
            }
            subscription.setnGoodCount(subscription.getnGoodCount() + 1);
            subscription.setnUserGoodStatus(1);
            // Its like count goes up by one, its like status is set to 1, and the current user,
            // built from MiraclePrefs, goes to the front of its like list.
            subscription.setnNewsStatus(2);
            User user = new User(MiraclePrefs.getInt(mContext,
                    R.string.NewMiracle_nUserID),
                    MiraclePrefs
                            .getString(mContext,
                                    R.string.NewMiracle_strNickName),
                    MiraclePrefs.getString(mContext,
                            R.string.NewMiracle_strPhoto));
            List<User> users = subscription.getArrUserGoodList();
            if (users == null) {
                users = new ArrayList<User>();
            }
            // A null like list is replaced by a new one before the current user is prepended.
            users.add(0, user);
            subscription.setArrUserGoodList(users);

            break;
        }

        if (harbinAdapter != null) {
            harbinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first Subscription with the matching ID and ignores zero IDs and empty lists.
     */
    private void deleteNewsForList(int newsId) {
        if (newsId == 0 || newMoments == null || newMoments.size() <= 0) {
            return;
        }

        for (Serializable serializable : newMoments) {
            if (!(serializable instanceof Subscription)) {
                continue;
            }
            Subscription subscription = (Subscription) serializable;
            if (subscription.getnNewsID() != newsId) {
                continue;
            }
            newMoments.remove(serializable);
            // Breaks right after the remove, so the for-each loop does not step past the change.
            break;
        }

        if (harbinAdapter != null) {
            harbinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Input that is not a User is ignored.
     */
    private void updateAttention(int status, Serializable serializable) {
        if (!(serializable instanceof User)) {
            return;
        }
        User user = (User) serializable;
        // Does not stop at the first match: every moment posted by that user gets the user's new
        // follow status.
        for (Serializable serializable1 : newMoments) {
            if (!(serializable1 instanceof Subscription)) {
                continue;
            }
            Subscription subscription = (Subscription) serializable1;
            if (subscription.getnUserID() != user.getnUserID()) {
                continue;
            }
            subscription.setnUserFollowStatus(user.getnUserFollowStatus());
        }

        if (harbinAdapter != null) {
            harbinAdapter.notifyDataSetChanged();
        }
    }

    private void updateComment(int newsId, Serializable serializable) {
        // Input that is not a Comment, or a zero news ID, is ignored.
        if (!(serializable instanceof Comment) || newsId == 0) {
            return;
        }
        Comment comment = (Comment) serializable;
        for (Serializable serializable1 : newMoments) {
            if (!(serializable1 instanceof Subscription)) {
                continue;
            }
            Subscription subscription = (Subscription) serializable1;
            if (subscription.getnNewsID() != newsId) {
                continue;
            }
            List<Comment> commentList = subscription.getArrCommentList();
            // A new comment is prepended and the count goes up by one. A deleted comment is
            // removed by comment ID and the count goes down, never below 0.
            if (!comment.isDelete()) {
                if (commentList == null) {
                    commentList = new ArrayList<>();
                }
                commentList.add(0, comment);
                subscription.setArrCommentList(commentList);
                subscription.setnCommentCount(subscription.getnCommentCount()
                        + 1);
            } else {
                if (commentList != null) {
                    for (Comment comment2 : commentList) {
                        if (comment2.getnCommentID() == comment.getnCommentID()) {
                            subscription.getArrCommentList().remove(comment2);
                            int nCount = subscription.getnCommentCount() - 1;
                            subscription.setnCommentCount(nCount <= 0 ? 0
                                    : nCount);
                            // Stops right after the removal so the loop does not continue over the
                            // changed comment list.
                            break;
                        }
                    }
                }
            }
            // Only the first moment with the ID is changed, and the adapter is notified only when
            // a match is found.
            harbinAdapter.notifyDataSetChanged();
            return;
        }
    }

    // ///////////////////////////////////////////事件处理↑////////////////////////////////////////
    @Override
    public void onDetach() {
        // Undoes the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
                            long arg3) {
        // Subtracts the list's header views so the position indexes newMoments.
        position = position - fridayChatLv.getHeaderViewsCount();
        switch (parent.getId()) {
            case R.id.frag_harbin_lv:
                // Clears Fresco's memory cache before a detail screen opens.
                FrescoHelper.clearMemoryCache();
                if (newMoments.get(position) instanceof Subscription) {
                    Subscription subscription = (Subscription) newMoments.get(position);
                    startDetail(subscription);
                }
                break;

        }
    }

    /**
     * SubActivity receives the moment as "subcription_detail" plus a FragmentID chosen by nType 0,
     * 1 or 2; other types set no FragmentID.
     */
    private void startDetail(Subscription subscription) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("subcription_detail", subscription);

        switch (subscription.getnType()) {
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
        startActivity(intent);
    }

    /**
     * Removes the moment named by the event's news ID.
     */
    public void onEvent(HeightEvent event) {
        if (event != null) {
            deleteNewsForList(event.getNewsId());
        }
    }

    /**
     * Applies a like to the moment named by the event's ID, including likes sent by this fragment.
     */
    public void onEvent(PositionEvent event) {
        if (event != null) {
            updataLike(event.getId());
        }
    }

    /**
     * The payload is expected to be a User whose follow status is copied onto that user's moments.
     */
    public void onEvent(PayloadEvent event) {
        if (event != null) {
            updateAttention(event.getCode(), event.getPayload());
        }
    }

    /**
     * The event's news ID names the moment whose comments change.
     */
    public void onEvent(ResultEvent event) {
        if (event != null) {
            updateComment(event.getNewsId(), event.getComment());
        }
    }

    /**
     * Starts a new header refresh on rfll, the same step init takes after showing the cache.
     */
    public void onEvent(SyncEvent event) {
        rfll.headerRefreshing();
    }
}
