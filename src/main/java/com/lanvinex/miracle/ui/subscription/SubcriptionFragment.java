/*
 * Shows a paged feed of subscription news items in a pull-to-refresh ListView, optionally topped
 * by a banner image for the first entry of an activity list. initData registers listeners on six
 * event buses, fills the banner and list from cached JSON, then starts the network loads:
 * activities through MyAsyncTask with ActivityCallback, and news pages through LoadNewsTask. All
 * loads and bus callbacks edit the shared subscriptions list in place and then call
 * notifyDataSetChanged on the adapter. onDetach unregisters the listeners, cancels unfinished
 * tasks and clears the fields.
 */
package com.lanvinex.miracle.ui.subscription;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.WebViewShareActivity;
import com.lanvinex.miracle.event.CommentEventBus;
import com.lanvinex.miracle.event.EventDispatcher;
import com.lanvinex.miracle.event.FeedRefreshBus;
import com.lanvinex.miracle.event.GoodEventBus;
import com.lanvinex.miracle.event.LoginEventBus;
import com.lanvinex.miracle.event.UserEventBus;
import com.lanvinex.miracle.event.listener.DataChangeListener;
import com.lanvinex.miracle.event.listener.LikeListener;
import com.lanvinex.miracle.event.listener.SendStateListener;
import com.lanvinex.miracle.model.ActivityData;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subcription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.LoginSession;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ResultCallback;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.JobItemActions;
import com.lanvinex.miracle.ui.base.BackPressListener;
import com.lanvinex.miracle.ui.base.MainBasicFragment;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.eggeche.ProjectListFragment;
import com.lanvinex.miracle.ui.subscription.handler.SubcriptionHandler;
import com.lanvinex.miracle.util.CacheUtils;
import com.lanvinex.miracle.util.LayoutParamsUtil;
import com.lanvinex.miracle.util.NetworkUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.HostCallback;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.LoadingImageView;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Lifecycle order matters here: onCreateView runs initViews and initListeners first, so
 * adapterListener and activityCallback already exist when onActivityCreated runs initData and
 * builds the adapter with them.
 */
public class SubcriptionFragment extends MainBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BackPressListener {
    PullToRefreshView refreshView;
    ListView listView;
    LoadingDialog loadingDialog;
    /**
     * Stays 0 unless NetworkUtil.check returns true in initData, which sets it to 3; reading and
     * writing the first-page news cache both happen only while it is 0.
     */
    private int listMode = 0;

    private ImageLoader imageLoader;
    private JobItemActions newsAdapter;
    private ActivityData activityData;

    private LoadingImageView headerImage;
    List<Subcription> subscriptions;
    private SetGoodTask goodTask;
    /**
     * Index into subscriptions for the pending like request; SetGoodTask reads it in
     * doInBackground and again when it finishes.
     */
    private int goodPosition;
    private JobItemActions.NewsAdapterListener adapterListener;

    private SubcriptionHandler subscriptionHandler;
    /**
     * True only while headerImage is attached to listView; onItemClick uses it to shift list
     * positions by one.
     */
    public boolean headerShown = false;

    /**
     * Passed to PauseOnScrollListener, so image loading keeps running during an ordinary scroll
     * and pauses during a fling.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private MyAsyncTask activityTask;
    private ResultCallback<Result<Object>> activityCallback;
    /**
     * Static, so each newInstance call replaces the callback for every instance, and any
     * instance's onDetach sets it to null for all of them.
     */
    static HostCallback hostCallback;

    public static SubcriptionFragment newInstance(Bundle parms, HostCallback hostCallback2) {
        SubcriptionFragment subscriptionFragement = new SubcriptionFragment();
        subscriptionFragement.setArguments(parms);
        hostCallback = hostCallback2;
        return subscriptionFragement;
    }

    public SubcriptionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.subcription_fragment, container, false);
        initViews();
        return rootView;
    }

    /**
     * initData runs before super because it needs the views that onCreateView already inflated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initData();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(context);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.p2rv_subcription);

        listView = (ListView) rootView.findViewById(R.id.lv_subcription);

        initListeners();
    }

    @Override
    public void initData() {
        EventDispatcher.getInstance().register(newsDeleteListener);
        FeedRefreshBus.getInstance().register(feedRefreshListener);
        UserEventBus.getInstance().register(userFollowListener);
        CommentEventBus.getInstance().register(commentListener);
        GoodEventBus.getInstance().register(goodListener);
        LoginEventBus.getInstance().register(loginListener);

        // When the check returns true, listMode becomes 3, and loadCachedNews and requestNews then
        // skip the news cache.
        if (NetworkUtil.check(context, false)) {
            listMode = 3;
        }
        subscriptions = new ArrayList<Subcription>();

        imageLoader = ImageLoader.getInstance();

        // The adapter wraps the same list object that every loader and listener later changes, so
        // changes only need notifyDataSetChanged and never a new adapter.
        newsAdapter = new JobItemActions(context, imageLoader, true, subscriptions, adapterListener);

        // Cached content is shown first so the screen is not empty while the network requests
        // below are still running.
        loadCachedActivity();
        loadCachedNews();

        // setupRefresh runs before loadActivities, so the loading dialog from loadActivities can
        // appear while the header refresh is already under way.
        setupRefresh();
        loadActivities();
    }

    /**
     * Replaces the list with the items from the stored first-page response, but only if that
     * response carries nFlag 1; an empty or missing cache leaves the list unchanged.
     */
    private void loadCachedNews() {
        String cacheJson = CacheUtils.getString(context, R.string.moment_list_cache);
        if (!TextUtils.isEmpty(cacheJson)) {
            // Cached news is shown only while listMode is still 0, that is when NetworkUtil.check
            // returned false in initData.
            if (listMode == 0) {
                Result<Object> result = ResultParser.parse(cacheJson);
                if (result.getnFlag() == 1) {// 缓存数据标记为成功
                    subscriptions.clear();
                    List<Subcription> items = JSON.parseArray(JSON.toJSONString(result.getNewsList()), Subcription.class);
                    if (items != null && items.size() > 0) {
                        subscriptions.addAll(items);
                    }
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only a cached activity response with nFlag 1 reaches showActivities; an empty cache leaves
     * the header and adapter untouched until ActivityCallback answers.
     */
    private void loadCachedActivity() {
        String cacheJson = CacheUtils.getString(context, R.string.moment_activity);
        if (!TextUtils.isEmpty(cacheJson)) {
            Result<Object> result = ResultParser.parse(cacheJson);
            if (result.getnFlag() == 1) {// 缓存数据标记为成功
                showActivities(result);
            }
        }
    }

    /**
     * Only the first activity of the list is kept in activityData and shown; a null result, a
     * failed flag or an empty list all remove the banner instead.
     */
    private void showActivities(Result<Object> result) {
        if (result == null || result.getnFlag() != 1) {
            showActivityHeader(null);
            return;
        }

        List<ActivityData> data = new ArrayList<ActivityData>();
        data.clear();
        data.addAll(result.getActivityList());// 更新activities数据
        if (data.size() > 0) {
            activityData = data.get(0);
            showActivityHeader(activityData);
        } else {
            showActivityHeader(null);
        }

    }

    /**
     * This is the only place that calls setAdapter, so the list shows nothing until it runs either
     * from the cache or from ActivityCallback.
     */
    private void showActivityHeader(ActivityData data) {
        if (headerImage == null) {
            // The header view is created once and reused, so later calls only change its image and
            // size.
            headerImage = new LoadingImageView(getActivity());
        }

        // Removing a header the list never had is avoided by checking headerShown first.
        if (data == null) {
            if (headerShown) {
                listView.removeHeaderView(headerImage);
            }
            headerShown = false;
            listView.setAdapter(newsAdapter);
        } else {
            // The banner height follows the photo's aspect ratio: a 600 by 300 photo gives 300f /
            // 600 = 0.5.
            headerImage.setLoadingLayoutParam(LayoutParamsUtil.getInstance()
                    .getLayoutParams(LinearLayout.LayoutParams.class,
                            (float) data.getnSmallPhotoheight() / data.getnSmallPhotoWidth()));
            headerImage.displayImage(data.getStrActivitySmallPhoto());

            // The header is added only before the first setAdapter, the order older ListView
            // versions require. If an earlier call already set the adapter without a header, for
            // example after a cached empty activity list, later data only updates the image and
            // headerShown stays false.
            if (listView.getAdapter() == null) {
                listView.addHeaderView(headerImage);
                listView.setAdapter(newsAdapter);
                headerShown = true;
            }
        }
    }

    /**
     * Pulling down reloads page 1 and pulling up fetches the next page; both go through loadNews,
     * which cancels any load still running.
     */
    private void setupRefresh() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadNews(false);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadNews(true);
            }
        });

        refreshView.headerRefreshing();
    }

    @Override
    public void initListeners() {
        activityCallback = new ActivityCallback();
        // Like taps from the adapter arrive here with the adapter position, which toggleGood
        // stores as an index into subscriptions.
        adapterListener = new JobItemActions.NewsAdapterListener() {
            @Override
            public void onGoodClick(boolean isGood, int position) {
                toggleGood(isGood, position);
            }
        };
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling,
                hostCallback));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_subcription:
                imageLoader.clearMemoryCache();

                // With the banner shown, position 0 is the banner: nClass 0 opens the in-app
                // activity detail, nClass 1 opens its URL, and any other nClass does nothing.
                if (headerShown == true && position == 0) {
                    if (activityData == null)
                        return;

                    if (activityData.getnClass() == 0) {
                        openActivityDetail(activityData);
                    } else if (activityData.getnClass() == 1) {

                        openWebUrl(activityData.getStrActivityUrl());
                    }
                } else {

                    // Example: with the header shown, tapping position 3 opens
                    // subscriptions.get(2); without the header it opens subscriptions.get(3).
                    int location = position;
                    if (headerShown) {
                        location--;
                    }
                    // 转到动态详情页
                    openSubscriptionDetail(subscriptions.get(location));
                }

                break;
        }
    }

    /**
     * Needs a login token; without one it shows a toast and opens nothing.
     */
    private void openWebUrl(String url) {
        String userID = LoginSession.getToken();
        if (TextUtils.isEmpty(userID)) {
            ToastUtil.show(getActivity(), "请登录后在操作！");
            return;
        }
        // The token is joined with "&" when the URL already has a query and with "?" otherwise, so
        // "a?x=1" becomes "a?x=1&strToken=T" and "a" becomes "a?strToken=T".
        StringBuilder builder = new StringBuilder(url);
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        builder.append("strToken=").append(userID);
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplication(), WebViewShareActivity.class);
        intent.putExtra("url", builder.toString());
        startActivity(intent);
    }

    /**
     * Opens SubActivity with FragmentID 19 and passes the activity object as the serializable
     * extra "data".
     */
    private void openActivityDetail(ActivityData data) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("come_type", ProjectListFragment.MY_SCHOOL);
        bundle.putSerializable("data", data);
        bundle.putInt("FragmentID", 19);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openSubscriptionDetail(Subcription subcription) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("subcription_detail", subcription);
        // nType 0, 1 and 2 select FragmentID 1, 16 and 17; any other type puts no FragmentID in
        // the bundle.
        switch (subcription.getnType()) {
            case 0:
                bundle2.putInt("FragmentID", 1);
                break;
            case 1:
                bundle2.putInt("FragmentID", 16);
                break;
            case 2:
                bundle2.putInt("FragmentID", 17);
                break;
        }
        intent.putExtras(bundle2);
        this.startActivity(intent);
    }

    /**
     * A fresh load resets the page counter to 1 and re-enables load-more; a load-more keeps the
     * current page, which the last successful load has already advanced.
     */
    private void loadNews(boolean isLoadMore) {
        if (!isLoadMore) {
            this.page = 1;
            refreshView.setEnablePullLoadMoreDataStatus(true);
        }
        // Cancelling the unfinished task means AsyncTask skips its onPostExecute, so only the
        // newest request changes the list and the page counter.
        if (loadNewsTask != null && loadNewsTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadNewsTask.cancel(true);
        }
        loadNewsTask = new LoadNewsTask();
        loadNewsTask.execute();
    }

    /**
     * Only one like request runs at a time: a new tap cancels the unfinished one before
     * overwriting goodPosition.
     */
    private void toggleGood(boolean isGood, int position) {
        if (goodTask != null && goodTask.getStatus() != AsyncTask.Status.FINISHED) {
            goodTask.cancel(true);
        }

        goodPosition = position;
        loadingDialog.show();
        goodTask = new SetGoodTask();
        goodTask.execute(isGood);
    }

    /**
     * page is the next page to request; pageSize asks the server for five items per page.
     */
    private int page = 1, pageSize = 5;
    private LoadNewsTask loadNewsTask;

    @Override
    public void fragmentIdSet() {
        fragmentId = R.string.menu_subcription;
    }

    /**
     * Sends a like or unlike for the item at goodPosition and reports the outcome when it
     * finishes.
     */
    private class SetGoodTask extends AsyncTask<Boolean, Void, Result<Object>> {
        boolean isGood;

        @Override
        protected Result<Object> doInBackground(Boolean... params) {

            return requestGood(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            onGoodResult(result);
        }

        protected Result<Object> requestGood(Boolean... params) {
            isGood = params[0];
            TreeMap<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("nUserID", LoginSession.getUserId());
            paramsMap.put("nNewsID", String.valueOf(subscriptions.get(goodPosition).getnNewsID()));
            // true sends nType "1" and false sends "0".
            paramsMap.put("nType", String.valueOf(isGood ? "1" : "0"));

            String goodJson = LoginSession.request(context, "News.isGood", paramsMap);

            return ResultParser.parse(goodJson);
        }

        /**
         * The dialog shown by toggleGood is dismissed in both outcomes; on success the news ID is
         * broadcast on UserEventBus with 0, and on failure the server error text is shown as a
         * toast.
         */
        protected void onGoodResult(final Result<Object> result) {
            loadingDialog.dismiss();

            if (result.getnFlag() == 1) {
                UserEventBus.getInstance().notifyChange(subscriptions.get(goodPosition).getnNewsID(), 0);
            } else {
                ToastUtil.show(context, result.getStrError());
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onBackPressed() {
    }

    /**
     * News ID 0 is ignored. Only the first item with that ID is marked with status 3 and removed;
     * the adapter is refreshed even if no item matched.
     */
    private void removeNews(int nNewsID) {
        if (nNewsID != 0 && subscriptions != null && subscriptions.size() > 0) {
            Subcription deleteNews = null;
            for (Subcription dy : subscriptions) {
                if (dy.getnNewsID() == nNewsID) {
                    deleteNews = dy;
                    dy.setnNewsStatus(3);
                    break;
                }
            }
            if (deleteNews != null) {
                subscriptions.remove(deleteNews);
            }
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the page held in the fragment's page field; the varargs passed to execute are not
     * used.
     */
    class LoadNewsTask extends AsyncTask<Integer, Void, Result<Subcription>> {

        @Override
        protected Result<Subcription> doInBackground(Integer... page) {
            return requestNews(page);
        }

        @Override
        protected void onPostExecute(Result<Subcription> result) {
            onNewsLoaded(result);
        }

        /**
         * Runs on the background thread, and the raw response is cached before parsing, whatever
         * its flag.
         */
        protected Result<Subcription> requestNews(Integer... page) {
            TreeMap<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("nPage", String.valueOf(SubcriptionFragment.this.page));
            paramsMap.put("nPageSize", String.valueOf(pageSize));
            paramsMap.put("nUserID", LoginSession.getUserId());
            paramsMap.put("nType", String.valueOf(0));

            String newsJson = LoginSession.request(context, "News.getNewsList", paramsMap);
            // Only page 1 is cached, and only while listMode is 0, so loadCachedNews can rebuild
            // the first screen later.
            if (SubcriptionFragment.this.page == 1 && listMode == 0) {
                CacheUtils.putString(context, R.string.moment_list_cache, newsJson);// 首页数据使用缓存
            }
            Log.v("获取moment列表", newsJson);

            return ResultParser.parseNewsList(newsJson);
        }

        /**
         * Runs on the UI thread. On failure the list and page counter stay unchanged, so the next
         * load-more asks for the same page again.
         */
        protected void onNewsLoaded(Result<Subcription> result) {
            if (result.getnFlag() == 1) {
                // A first-page result replaces the list, while later pages are appended to it.
                if (SubcriptionFragment.this.page == 1) {
                    subscriptions.clear();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                        }
                    }, 200);

                }
                subscriptions.addAll(JSON.parseArray(JSON.toJSONString(result.getNewsList()), Subcription.class));

                // If the newest item belongs to the logged-in user, its JSON is stored as that
                // user's latest moment; IDs are compared as strings.
                if (subscriptions.size() > 0) {
                    Subcription news = subscriptions.get(0);
                    String userID = LoginSession.getUserId();
                    if (String.valueOf(news.getnUserID()).equals(userID)) {
                        // 缓存动态的消息到当前用户数据
                        String jsonString = ResultParser.toJson(news);
                        CacheUtils.putString(context, R.string.NewMiracle_strNewestMomentJson, jsonString);
                    }
                }

                // Example: with nMaxPage 3, a successful load of page 3 moves page to 4, which is
                // greater than 3 and turns load-more off.
                SubcriptionFragment.this.page++;
                if (SubcriptionFragment.this.page > result.getnMaxPage()) {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                newsAdapter.notifyDataSetChanged();
            }

            // The pull animation is ended whether or not the request succeeded.
            refreshView.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    /**
     * Called from GoodEventBus. The first item with the ID gets its like count raised by one, its
     * like flags set, and the current user put in front of its liker list; ID 0 is ignored.
     */
    final void addGood(int nNewsID) {
        if (nNewsID != 0 && subscriptions != null && subscriptions.size() > 0) {
            for (Subcription dy : subscriptions) {
                if (dy.getnNewsID() == nNewsID) {
                    dy.setnGoodCount(dy.getnGoodCount() + 1);
                    dy.setnUserGoodStatus(1);
                    dy.setnNewsStatus(2);

                    // The liker is built from the cached user ID, nickname and photo, not from the
                    // server response.
                    List<User> arrUserGoodList = dy.getArrUserGoodList();
                    User user = new User(CacheUtils.getInt(context, R.string.NewMiracle_nUserID),
                            CacheUtils.getString(context, R.string.NewMiracle_strNickName),
                            CacheUtils.getString(context, R.string.NewMiracle_strPhoto));
                    if (arrUserGoodList == null) {
                        arrUserGoodList = new ArrayList<User>();
                    }
                    arrUserGoodList.add(0, user);
                    dy.setArrUserGoodList(arrUserGoodList);

                    break;
                }
            }

            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position argument is unused; every item by that user gets the new follow status, not
     * just the first match.
     */
    private void updateUserFollow(int position, Serializable data) {
        if (data instanceof User) {
            User user = (User) data;
            for (Subcription dy : subscriptions) {
                if (dy.getnUserID() == user.getnUserID()) {
                    dy.setnUserFollowStatus(user.getnUserFollowStatus());
                }
            }
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * newsId arrives in the bus's position argument. Only the first item with that ID is changed,
     * and non-Comment data or ID 0 is ignored.
     */
    final void updateComment(int newsId, Serializable arg) {
        if (!(arg instanceof Comment) || newsId == 0) {
            return;
        }
        Comment comment2 = (Comment) arg;
        for (Subcription dy : subscriptions) {
            if (dy.getnNewsID() == newsId) {
                List<Comment> arrCommentList = dy.getArrCommentList();
                // A new comment goes to the front of the list, creating the list if it is null,
                // and raises the count by one.
                if (!comment2.isDelete()) {

                    // 添加新评论
                    if (arrCommentList == null) {
                        arrCommentList = new ArrayList<Comment>();
                        dy.setArrCommentList(arrCommentList);
                    }
                    dy.getArrCommentList().add(0, comment2);
                    // 更新评论个数
                    dy.setnCommentCount(dy.getnCommentCount() + 1);
                } else {
                    // 删除评论
                    if (arrCommentList != null) {
                        // Deleted comments are matched by nCommentID; if none matches, both the
                        // list and the count stay unchanged.
                        Comment removeComment = null;
                        for (Comment oldComment : arrCommentList) {
                            if (oldComment.getnCommentID() == comment2.getnCommentID()) {
                                removeComment = oldComment;
                                break;
                            }
                        }
                        if (removeComment != null) {
                            dy.getArrCommentList().remove(removeComment);

                            // The count never drops below zero: a stored count of 0 stays 0 after
                            // a removal.
                            int commentCount = dy.getnCommentCount() - 1;
                            dy.setnCommentCount(commentCount > 0 ? commentCount : 0);
                        }
                    }
                }
                newsAdapter.notifyDataSetChanged();
                return;

            }
        }

    }

    /**
     * Cancels any unfinished activity request, so ActivityCallback only receives the newest
     * response.
     */
    private void loadActivities() {

        if (activityTask != null && activityTask.getStatus() != AsyncTask.Status.FINISHED) {
            activityTask.cancel(true);

        }

        // The blocking dialog appears only when no banner is already on screen, for example when
        // the cache held no activity.
        if (!headerShown) {
            loadingDialog.show();
        }

        activityTask = new MyAsyncTask(context);
        activityTask.setCallback(activityCallback);
        // The request goes through MyAsyncTask as the ENCRYPT type with the method name, and its
        // result comes back to ActivityCallback.
        activityTask.setRequestType(MyAsyncTask.RequestType.ENCRYPT).setMethod("Activity.getActivityList");
        activityTask.execute();
    }

    /**
     * 活动列表回调
     */
    class ActivityCallback extends ResultCallback<Result<Object>> {

        /**
         * Parses the raw activity response; bindData2Ui then passes it to showActivities, which
         * checks the flag and list.
         */
        @Override
        public Result<Object> dataParse(String value) {
            return ResultParser.parse(value);
        }

        @Override
        public void bindData2Ui(Result<Object> data) {
            loadingDialog.dismiss();
            showActivities(data);
        }

        /**
         * Any failure dismisses the dialog and removes the banner, even one restored from the
         * cache.
         */
        @Override
        public void showErr(String errStr, String nErrCode, int failType) {
            loadingDialog.dismiss();
            showActivityHeader(null);
        }
    }

    @Override
    public void onDetach() {

        FeedRefreshBus.getInstance().unregister(feedRefreshListener);
        EventDispatcher.getInstance().unregister(newsDeleteListener);
        UserEventBus.getInstance().unregister(userFollowListener);
        CommentEventBus.getInstance().unregister(commentListener);
        GoodEventBus.getInstance().unregister(goodListener);
        LoginEventBus.getInstance().unregister(loginListener);

        userFollowListener = null;
        newsDeleteListener = null;
        feedRefreshListener = null;
        commentListener = null;
        loginListener = null;
        refreshView = null;
        subscriptions = null;
        listView = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        newsAdapter = null;
        activityData = null;
        adapterListener = null;
        subscriptionHandler = null;
        activityCallback = null;

        hostCallback = null;
        // Each task is cancelled only if it has not finished, the same check the loaders use
        // before starting a new one.
        if (activityTask != null && activityTask.getStatus() != AsyncTask.Status.FINISHED) {
            activityTask.cancel(true);

        }
        activityTask = null;

        if (goodTask != null && goodTask.getStatus() != AsyncTask.Status.FINISHED) {
            goodTask.cancel(true);

        }
        goodTask = null;
        if (loadNewsTask != null && loadNewsTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadNewsTask.cancel(true);

        }
        loadNewsTask = null;

        super.onDetach();

    }

    /**
     * Both callbacks pass their first argument and data to updateUserFollow, which ignores the
     * number and uses only a User payload.
     */
    private SendStateListener userFollowListener = new SendStateListener() {
        @Override
        public void onMessageChange(final int eventType, final Serializable data) {
            updateUserFollow(eventType, data);
        }

        @Override
        public void onDataChange(final int position, final int dataPosition,
                final Serializable data) {
            updateUserFollow(position, data);
        }
    };

    /**
     * Registered on EventDispatcher; it uses only the news ID, so the item leaves this list when
     * it is deleted elsewhere.
     */
    private LikeListener newsDeleteListener = new LikeListener() {

        @Override
        public void onLike(int nNewsID, int position) {
            removeNews(nNewsID);
        }
    };

    /**
     * Registered on GoodEventBus; it applies a like made elsewhere to the matching item through
     * addGood.
     */
    private LikeListener goodListener = new LikeListener() {

        @Override
        public void onLike(int nNewsID, int position2) {
            addGood(nNewsID);
        }
    };

    /**
     * Any feed refresh event reloads from page 1, whatever its arguments.
     */
    private DataChangeListener feedRefreshListener = new DataChangeListener() {

        @Override
        public void onDataChange(int position, int dataPosition, Serializable data) {
            loadNews(false);
        }
    };

    /**
     * The event's position argument carries the news ID that updateComment matches against.
     */
    private DataChangeListener commentListener = new DataChangeListener() {
        @Override
        public void onDataChange(int position, int dataPosition, Serializable arg2) {
            updateComment(position, arg2);
        }
    };

    /**
     * Any login event reloads the first page, since the request includes the current user ID; both
     * arguments are ignored.
     */
    private LikeListener loginListener = new LikeListener() {
        @Override
        public void onLike(int isLogin, int arg1) {
            loadNews(false);
        }
    };

    @Override
    public void onDataReceived(Object event) {
    }
}
