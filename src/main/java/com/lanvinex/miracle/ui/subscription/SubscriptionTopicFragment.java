/*
 * Shows a list of subscription posts for one topic, fetched page by page with a signed
 * "News.getNewsList" request and held in two lists that back a feed adapter. Pull-to-refresh
 * resets paging to page 1, and load-more appends the next page; each request runs in an AsyncTask
 * that cancels any unfinished one before it starts. EventBus events for likes, comments, follow
 * changes, deletions and video playback edit the held items in place and then redraw the list. The
 * fragment registers on EventBus in initData and unregisters in cleanMemory, which onDetach calls.
 * Screen on/off and scroll state pause, resume or stop the adapter's video player.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.db.MomentCacheManager;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.TaggedEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.SubscriptionFeedAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ScreenStateReceiver;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 话题详情
 */
public class SubscriptionTopicFragment extends SubBasicFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer {
    /**
     * Arguments key for the int topic id; initData reads it only when the topic text key is also
     * present.
     */
    public static final String SUBCRIPTION_TOPIC_ID = "subcription_topic_id";
    /**
     * Arguments key for the topic text, which becomes the title and decides whether the topic id
     * is sent with the list request.
     */
    public static final String SUBCRIPTION_TOPIC = "subcription_type";
    private ScreenStateReceiver listener;
    private RefreshLoadLayout pullRefreshLayout;
    private ListView lvSubcription;
    private TextView tvTitle;
    private Button btBack;
    private LoadingDialog loadingDialog;
    /**
     * Holds the same item references in the same order as listData. Click positions index into
     * this list, so every add, clear and remove must be done to both lists.
     */
    private List<Subscription> listSub;
    /**
     * The list the adapter is built on. Because both lists hold the same objects, in-place edits
     * made through listSub show up after notifyData.
     */
    private List<Serializable> listData;
    private SubscriptionFeedAdapter adapter;
    /**
     * The most recent list request; getSubcription cancels it if it has not finished before
     * starting a new one.
     */
    private NewsListTask getSubcription;
    private LikeTask sendLikeOrUnTask;
    private String strTopic = null;
    /**
     * 0 means no topic filter is added to the request.
     */
    private int nTopicID = 0;
    private int nClickPosition;
    /**
     * Next page to request. It starts at 1, returns to 1 on refresh and goes up by one after each
     * successful load.
     */
    private int nPage = 1;
    private int nPageSize = 20;
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    /**
     * Built in setListener, which runs from initViews in onCreateView, before initData hands it to
     * the adapter in onActivityCreated; reversing that order would give the adapter null.
     */
    private SubscriptionFeedAdapter.ItemLikeListener onLikeClickListener;

    /**
     * initData sets up the list only when the bundle holds both SUBCRIPTION_TOPIC and
     * SUBCRIPTION_TOPIC_ID.
     */
    public static SubscriptionTopicFragment getInstance(Bundle bundle) {
        SubscriptionTopicFragment subcriptionTopicFrag = new SubscriptionTopicFragment();
        subcriptionTopicFrag.setArguments(bundle);
        return subcriptionTopicFrag;
    }

    /**
     * Receives the id of a liked post, including the event that LikeTask posts after a successful
     * like.
     */
    public void onEvent(PositionEvent positionEvent) {
        updataLike(positionEvent.getId());
    }
    /**
     * Carries a post id and a comment that was created or deleted for that post.
     */
    public void onEvent(TaggedEvent event){
        if(event!=null){
            updataComment(event.getSecID(),  event.getComment());
        }
    }

    /**
     * Carries a User whose follow status has changed; the code is passed on but updataAttention
     * does not read it.
     */
    public void onEvent(PayloadEvent event){
        updataAttention( event.getCode(), event.getPayload());
    }

    public void onEvent(DataEvent event) {
        if (event != null) {
            // Only events with video code 3 matter here. Playing seeks playback to the event's
            // position; otherwise playback stops.
            if (event.getVideoCode() == 3) {
                if (event.isPlaying()) {
                    if (adapter != null) {
                        adapter.setPlaybackPosition(event.getPosition());
                    }
                } else {
                    if (adapter != null) {
                        adapter.stopPlayer();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(
                R.layout.subcription_topic_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs after onCreateView, so the views it fills (title, list, refresh layout)
        // already exist.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        pullRefreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_subcription);
        lvSubcription = (ListView) contentView.findViewById(R.id.lv_subcription);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.topic_list_page));
        EventBus.getDefault().register(this);
        // If either key is missing, the lists, adapter and refresh listeners are never created and
        // the screen stays empty.
        if (mBundle != null && mBundle.containsKey(SUBCRIPTION_TOPIC) && mBundle.containsKey(SUBCRIPTION_TOPIC_ID)) {

            strTopic = mBundle.getString(SUBCRIPTION_TOPIC);
            nTopicID = mBundle.getInt(SUBCRIPTION_TOPIC_ID);
            if (!TextUtils.isEmpty(strTopic)) {
                String strTitle = strTopic;
                // A topic "travel" is shown as "#travel#"; text that already contains any '#' is
                // shown unchanged.
                if (!strTitle.contains("#"))
                    strTitle = "#" + strTitle + "#";
                tvTitle.setText(strTitle);
            }
            listSub = new ArrayList<Subscription>();
            listData = new ArrayList<Serializable>();
            adapter = new SubscriptionFeedAdapter(mContext, false, listData, onLikeClickListener);
            lvSubcription.setAdapter(adapter);
            initP2rv();
        }
    }

    private void initP2rv() {
        pullRefreshLayout.setOnRefreshListener(new RefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSubcription(false);
            }
        });
        pullRefreshLayout.setOnLoadListener(new RefreshLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                getSubcription(true);
            }
        });
        // Puts the layout into its header-refreshing state on open; the first page comes through
        // the refresh listener above, which calls getSubcription(false).
        pullRefreshLayout.headerRefreshing();
    }

    @Override
    public void setListener() {
        btBack.setOnClickListener(this);
        pullRefreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(pullRefreshLayout));
        onLikeClickListener = new SubscriptionFeedAdapter.ItemLikeListener() {

            @Override
            public void onLikeClick(int nPosition) {
                // nPosition indexes listSub. Status 0 means not yet liked, so only a like is ever
                // sent from here; an item that is already liked gets a toast.
                if (listSub.get(nPosition).getnUserGoodStatus() == 0) {
                    sendLikeOrUnTask(true, nPosition);
                } else {
                    ToastUtil.showToast(mContext, R.string.moment_erroe_liked);
                }
            }
        };
        lvSubcription.setOnItemClickListener(this);
        lvSubcription.setOnScrollListener(new ListScrollListener());

        // Unregistered and released in onDetach.
        listener = new ScreenStateReceiver(mContext);
        listener.setScreenListener(new ScreenStateReceiver.ScreenListener() {

            @Override
            public void onUserPresent() {
                if (adapter != null) {
                    adapter.resumePlayer();
                }
            }

            @Override
            public void onScreenOn() {
                Log.e("onScreenOn", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                if (adapter != null) {
                    adapter.pausePlayer();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Opens SubActivity with FragmentID 6 and the given publish type in the extras.
     */
    private void startPublish(int nType) {
        Intent intent = new Intent(mContext, SubActivity.class);
        Bundle bun = new Bundle();
        bun.putInt("FragmentID", 6);
        bun.putInt("publish_type", nType);
        intent.putExtras(bun);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list counts header views in position, so they are subtracted to get an index into
        // listSub; with one header, a click at position 3 opens item 2.
        int nHeadSize = lvSubcription.getHeaderViewsCount();
        position = position - nHeadSize;
        if (parent.getId() == R.id.lv_subcription) {
            String strUrl = listSub.get(position).getStrUrl();
            Intent intent = new Intent();
            intent.setClass(mContext, SubActivity.class);

            Bundle bun = new Bundle();
            bun.putSerializable("subcription_detail", listSub.get(position));
            // 按动态类型打开对应的详情页
            switch (listSub.get(position).getnType()) {
                case 0:
                    bun.putInt("FragmentID", 1);
                    break;
                case 1:
                    bun.putInt("FragmentID", 16);
                    break;

                case 2:
                    bun.putInt("FragmentID", 17);
                    break;
                // Any other type puts no FragmentID, so SubActivity gets only the serialized item.
                default:
                    break;
            }
            // Stops any playing video before the detail screen opens.
            if (adapter != null) {
                adapter.stopPlayer();
            }
            intent.putExtras(bun);
            startActivity(intent);
        }
    }

    /**
     * false means refresh: paging restarts at 1 and load-more is turned back on. true keeps nPage
     * so the next page is appended.
     */
    private void getSubcription(boolean isLoadPage) {
        if (!isLoadPage) {
            nPage = 1;
            pullRefreshLayout.setLoadDataEnable(true);
        }

        // Cancelling with AsyncTask makes the old task skip onPostExecute, so a stale response
        // cannot append to or clear the lists after the new request.
        if (getSubcription != null
                && getSubcription.getStatus() != AsyncTask.Status.FINISHED) {
            getSubcription.cancel(true);
        }
        getSubcription = new NewsListTask();
        getSubcription.execute();
    }

    private void sendLikeOrUnTask(boolean isLike, int nPosition) {
        // Cancelling an unfinished like means only the newest click posts a result.
        if (sendLikeOrUnTask != null
                && sendLikeOrUnTask.getStatus() != AsyncTask.Status.FINISHED) {
            sendLikeOrUnTask.cancel(true);
        }
        // The clicked index is stored on the fragment. LikeTask reads the news id at that index
        // when it sends the request and posts that id in onPostExecute.
        this.nClickPosition = nPosition;
        // Dismissed in onLikeResult on both success and failure.
        loadingDialog.show();
        sendLikeOrUnTask = new LikeTask();
        sendLikeOrUnTask.execute(isLike);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 获得刚刚创建的评论去更新列表的评论
     *
     */
    private void updataComment(int nNewsID, Serializable payload) {

        // Only the first post with a matching id is changed. A new comment is put at the head and
        // adds one to the count. A deleted comment is removed by comment id and takes one off the
        // count, kept at 0 or more (count 0 gives -1, which becomes 0). The list is redrawn only
        // when a post matched.
        if (payload instanceof Comment) {
            if (nNewsID != 0) {
                Comment newsComment = (Comment) payload;
                for (Subscription data : listSub) {
                    if (data.getnNewsID() == nNewsID) {
                        List<Comment> arrComment = data.getArrCommentList();
                        if (!newsComment.isDelete()) {
                            if (arrComment == null) {
                                arrComment = new ArrayList<Comment>();
                            }
                            arrComment.add(0, newsComment);
                            data.setArrCommentList(arrComment);
                            int nCommentCount = data.getnCommentCount() + 1;
                            data.setnCommentCount(nCommentCount);
                        } else {
                            if (arrComment != null) {
                                for (Comment data2 : arrComment) {
                                    if (data2.getnCommentID() == newsComment.getnCommentID()) {
                                        // The break right after removal keeps the for-each from
                                        // asking the changed list's iterator for another element,
                                        // which would throw ConcurrentModificationException.
                                        data.getArrCommentList().remove(data2);
                                        int nCommentCount = data.getnCommentCount() - 1;
                                        nCommentCount = nCommentCount <= 0 ? 0 : nCommentCount;
                                        data.setnCommentCount(nCommentCount);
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
     * 删除动态
     *
     * @param id 动态ID
     */
    private void deleteNewsForList(int id) {
        // Marks the matched post with status 3 and saves it to the moment cache before dropping it
        // from both lists; listData.remove works because both lists hold the same object. The list
        // is redrawn even when no id matched.
        if (id != 0) {
            if (listSub != null && listSub.size() > 0) {
                for (Subscription data : listSub) {
                    if (data.getnNewsID() == id) {
                        data.setnNewsStatus(3);
                        MomentCacheManager.getInstance(mContext).saveSubscription(data);
                        listSub.remove(data);
                        listData.remove(data);
                        break;
                    }
                }
                notifyData();
            }
        }
    }


    /**
     * 点赞
     *
     * @param id 动态ID
     */
    private void updataLike(int id) {
        // Updates the first matching post: like count plus one, user like status 1, post status 2,
        // and the current user, built from saved prefs, put at the head of the liked-users list.
        if (id != 0) {
            if (listSub != null && listSub.size() > 0) {
                for (Subscription subscription : listSub) {
                    if (subscription.getnNewsID() == id) {
                        int nCount = subscription.getnGoodCount() + 1;
                        subscription.setnGoodCount(nCount);
                        subscription.setnUserGoodStatus(1);
                        subscription.setnNewsStatus(2);
                        User user = new User(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID),
                                MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName),
                                MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto));
                        List<User> userList = subscription.getArrUserGoodList();
                        if (userList == null) {
                            userList = new ArrayList<User>();
                        }
                        userList.add(0, user);
                        subscription.setArrUserGoodList(userList);
                        break;
                    }
                }
                notifyData();
            }
        }
    }

    /**
     * 关注或者取消关注
     */
    private void updataAttention(int code, Serializable payload) {
        // Unlike the other updaters, this does not stop at the first match, so every post by that
        // user gets the new follow status.
        if(payload instanceof User){
            User user = (User) payload;
            for (Subscription subscription : listSub) {
                if(subscription.getnUserID()==user.getnUserID()){
                    subscription.setnUserFollowStatus(user.getnUserFollowStatus());
                }
            }
            notifyData();
        }
    }

    /**
     * Carries the id of a post to drop from this list.
     */
    public void onEvent(HeightEvent event) {
        if (event != null) {
            deleteNewsForList(event.getNewsId());
        }
    }

    /**
     * The player is stopped while the adapter is still set; cleanMemory then nulls it.
     */
    @Override
    public void onDetach() {
        if (listener != null) {
            listener.unregister();
            listener = null;
        }
        if (adapter != null) {
            adapter.stopPlayer();
            adapter = null;
        }
        cleanMemory();
        super.onDetach();
    }

    /**
     * 清理内存操作
     */
    private void cleanMemory() {
        // Cancels both tasks so their onPostExecute does not run against the fields nulled here.
        strTopic = null;
        tvTitle = null;
        btBack = null;
        EventBus.getDefault().unregister(this);
        pullRefreshLayout = null;
        if (listSub != null) {
            listSub.clear();
            listSub = null;
        }
        lvSubcription = null;
        loadingDialog = null;
        adapter = null;
        cancelTask(getSubcription);
        cancelTask(sendLikeOrUnTask);
        getSubcription = null;
        sendLikeOrUnTask = null;

    }

    /**
     * Any list change stops the video before redrawing, because row positions may shift under the
     * player.
     */
    private void notifyData() {
        if (adapter != null) {
            adapter.stopPlayer();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The execute params are ignored; nPage, nPageSize and the topic fields are read from the
     * fragment when doInBackground runs.
     */
    private class NewsListTask extends AsyncTask<Integer, Integer, Result<Subscription>> {
        @Override
        protected Result<Subscription> doInBackground(Integer... params) {
            return requestNewsList(params);
        }

        @Override
        protected void onPostExecute(Result<Subscription> result) {
            onNewsListResult(result);
        }

        protected Result<Subscription> requestNewsList(Integer... params) {
            TreeMap<String, String> mSortedParams = new TreeMap<String, String>();
            // The params go into a TreeMap, so they are passed to postSignedWithParams sorted by
            // key; nType is always 1 here.
            mSortedParams.put("nPage", String.valueOf(nPage));
            mSortedParams.put("nPageSize", String.valueOf(nPageSize));
            mSortedParams.put("nUserID", NetClient.getUserId());
            mSortedParams.put("nType", String.valueOf(1));
            // The topic id is sent only when both the topic text is non-empty and the id is
            // non-zero.
            if (!TextUtils.isEmpty(strTopic) && nTopicID != 0) {
                mSortedParams.put("nTopicID", String.valueOf(nTopicID));
                Log.v("topicid", String.valueOf(nTopicID));
            }
            String strResult = NetClient.postSignedWithParams(mContext, "News.getNewsList",
                    mSortedParams);
            Log.v("get Moment",strResult);
            return ResultParser.parseSubscriptionResult(strResult);
        }

        protected void onNewsListResult(Result<Subscription> result) {
            // Flag 1 is success; on failure the lists are left as they were.
            if (result.getnFlag() == 1) {
                if (nPage == 1) {
                    listSub.clear();
                    listData.clear();
                    // Scrolls back to the top 200 ms after a first-page load; the null check
                    // covers the case where the fragment was detached in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lvSubcription != null)
                                lvSubcription.setSelection(0);
                        }
                    }, 200);
                }
                listSub.addAll(result.getNewsList());
                listData.addAll(result.getNewsList());
                // With a max page of 3, loading page 3 moves nPage to 4, which is over 3, so
                // load-more is turned off.
                nPage++;
                if (nPage > result.getnMaxPage())
                    pullRefreshLayout.setLoadDataEnable(false);
                notifyData();
            }
            // The refresh or load indicator is cleared whether or not the request succeeded.
            pullRefreshLayout.setRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * isLike and nNewsID are set in doInBackground and read again in onPostExecute.
     */
    private class LikeTask extends AsyncTask<Boolean, Integer, Result<Object>> {
        boolean isLike;
        int nNewsID;

        @Override
        protected Result<Object> doInBackground(Boolean... params) {
            return requestLikeState(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            onLikeResult(result);
        }

        protected Result<Object> requestLikeState(Boolean... params) {
            isLike = params[0];
            TreeMap<String, String> mSortedParams = new TreeMap<String, String>();
            mSortedParams.put("nUserID", NetClient.getUserId());
            // Uses nClickPosition as it is when the task runs, so a later click that replaces this
            // task changes which post is sent.
            nNewsID = listSub.get(nClickPosition).getnNewsID();
            mSortedParams.put("nNewsID", String.valueOf(nNewsID));
            // "1" asks for a like and "0" for an unlike.
            mSortedParams.put("nType", String.valueOf(isLike ? "1" : "0"));
            String strResult = NetClient.postSignedWithParams(mContext, "News.isGood",
                    mSortedParams);
            return ResultParser.parseResult(strResult);
        }

        protected void onLikeResult(Result<Object> result) {
            loadingDialog.dismiss();
            if (result.getnFlag() == 1) {
                // On success the id goes out on EventBus; this fragment's own
                // onEvent(PositionEvent) then updates the post through updataLike.
                EventBus.getDefault().post(new PositionEvent(nNewsID));
                new IntegrationToast2(mContext).showIntegration(1, 0);
            }else {
                ToastUtil.showToast(mContext, result.getStrError());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * When scrolling stops, the video is stopped if the playing row is outside the visible range;
     * with rows 5 to 9 visible and row 3 playing, playback stops.
     */
    class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter != null) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int playingPosition = adapter.getPlayingPosition();
                    if (playingPosition > view.getLastVisiblePosition() || playingPosition < view.getFirstVisiblePosition()) {
                        adapter.stopPlayer();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
