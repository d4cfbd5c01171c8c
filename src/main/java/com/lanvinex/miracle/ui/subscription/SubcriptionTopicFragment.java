/*
 * Shows a paged list of news items for one topic and keeps it in step with like, comment, delete
 * and follow events raised elsewhere in the app. onCreateView binds the views and builds the
 * like-click listener, then onActivityCreated reads the topic from the arguments, registers
 * observers on four stores, wraps listSub in a SubscriptionAdapter and starts the first load.
 * GetSubcriptionList requests "News.getNewsList" through UserSession using the shared nPage,
 * nPageSize and topic fields, then replaces or appends to listSub. SendLikeOrUnTask posts a like
 * and broadcasts it through LikeStore, and the fragment's own likeMoment observer applies it to
 * the list. cleanMemory unregisters the observers and cancels both tasks on detach.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.db.MomentCacheManager;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.mode.CommentStore;
import com.lanvinex.miracle.mode.LikeStore;
import com.lanvinex.miracle.mode.NewsCacheManager;
import com.lanvinex.miracle.mode.NewsStore;
import com.lanvinex.miracle.mode.listener.DataListener;
import com.lanvinex.miracle.mode.listener.DataUpdateListener;
import com.lanvinex.miracle.mode.listener.ViewPagerObserver;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter;
import com.lanvinex.miracle.ui.base.Refreshable;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ActionUtil;
import com.lanvinex.miracle.util.PreferenceUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 订阅
 */
@SuppressWarnings("deprecation")
public class SubcriptionTopicFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, Refreshable {

    /**
     * 订阅type传值
     */
    public static final String SUBCRIPTION_TOPIC = "subcription_type";
    /**
     * 订阅topicid用来请求
     */
    public static final String SUBCRIPTION_TOPIC_ID = "subcription_topic_id";

    /**
     * Shown while a like request runs and dismissed in SendLikeOrUnTask.onPostExecute.
     */
    private LoadingDialog loadingDialog;
    /**
     * Both come from the arguments; a topic ID of 0 means no nTopicID parameter is sent, so the
     * list is not filtered by topic.
     */
    private String strTopic = null;
    private int nTopicID = 0;

    /**
     * 顶部上拉刷新布局
     */
    RefreshLoadLayout refreshLayout;
    /**
     * 订阅数据列表
     */
    ListView lvSubcription;
    /**
     * The adapter holds this same list object, so every change to it must be followed by
     * adapter.notifyDataSetChanged(). It stays null if the arguments lack either key.
     */
    List<Subscription> listSub;
    private SubscriptionAdapter adapter;
    private ImageLoader imageLoader;
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 返回按钮
     */
    private Button btBack;
    /**
     * 页码
     */
    private int nPage = 1;
    /**
     * 页数量
     */
    private int nPageSize = 5;

    /**
     * Index into listSub of the item being liked; SendLikeOrUnTask reads it both when building the
     * request and when broadcasting the result.
     */
    private int nClickPosition;
    /**
     * Sets whether ImageLoader will pause on scroll or not
     */
    protected boolean pauseOnScroll = false;

    /**
     * Sets whether ImageLoader will pause on fling or not
     */
    protected boolean pauseOnFling = true;

    /**
     * At most one list request runs at a time; starting a new one cancels the one still running.
     */
    private GetSubcriptionList getSubcription;
    private SendLikeOrUnTask sendLikeOrUnTask;
    private SubscriptionAdapter.OnLikeClickListener onLikeClickListener;

    /**
     * Arguments set here are what initData later reads through the two SUBCRIPTION_TOPIC keys.
     */
    public static SubcriptionTopicFragment getInstance(Bundle bundle) {
        SubcriptionTopicFragment fragment = new SubcriptionTopicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the inherited contentView field because initViews looks up
        // every child view through it.
        contentView = inflater
                .inflate(R.layout.subcription_topic_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before the base call and needs the views bound in onCreateView, including
        // tvTitle and lvSubcription.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_subcription);
        lvSubcription = (ListView) contentView.findViewById(R.id.lv_subcription);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);

        // setListener creates onLikeClickListener here, in onCreateView, so it already exists when
        // initData passes it to the adapter; building the adapter first would hand it a null
        // listener.
        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.topic_list_page));
        // Observers are registered even when the arguments are incomplete and listSub stays null;
        // cleanMemory removes all four.
        CommentStore.getInstance().addObserver(updataCommentObserver);
        NewsCacheManager.getInstance().addObserver(updataAttentionObserver);
        NewsStore.getInstance().addObserver(deleteMoment);
        LikeStore.getInstance().addObserver(likeMoment);
        // Both keys are required; without them no adapter is created and no data is loaded.
        if (mBundle != null && mBundle.containsKey(SUBCRIPTION_TOPIC) && mBundle.containsKey(SUBCRIPTION_TOPIC_ID)) {
            strTopic = mBundle.getString(SUBCRIPTION_TOPIC);
            nTopicID = mBundle.getInt(SUBCRIPTION_TOPIC_ID);
            if (!TextUtils.isEmpty(strTopic)) {
                String title = strTopic;
                // The topic is wrapped in # marks unless it already contains one: "music" becomes
                // "#music#", while "#music" is shown unchanged.
                if (title.indexOf("#") <= -1) {
                    title = "#" + title + "#";
                }

                tvTitle.setText(title);
            }
            listSub = new ArrayList<Subscription>();
            imageLoader = ImageLoader.getInstance();
            // Generic lists are invariant, so the list is cast through List<?> to reach the
            // adapter's List<Serializable>; the adapter still shares the same object.
            adapter = new SubscriptionAdapter(mContext, false, (List<Serializable>) (List<?>) listSub, onLikeClickListener);
            lvSubcription.setAdapter(adapter);
            // Called after the adapter is attached because it starts a load whose result calls
            // adapter.notifyDataSetChanged().
            initP2rv();
        }
    }

    private void initP2rv() {
        refreshLayout.setOnRefreshListener(new RefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh reloads from page 1, while pull-up below loads the next page.
                getSubcription(false);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                getSubcription(true);
            }
        });
        headerRefreshing();
    }

    @Override
    public void setListener() {
        btBack.setOnClickListener(this);
        // Image loading is paused during flings but not during normal scrolling.
        refreshLayout.setViewOnScrollListener(
                new RefreshLoadOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling, null, refreshLayout));

        onLikeClickListener = new SubscriptionAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(int position) {
                // A like is sent only when the user has not liked the item (status 0); this path
                // always sends a like, never an unlike.
                if (listSub.get(position).getnUserGoodStatus() == 0) {
                    sendLikeOrUnTask(true, position);
                } else {
                    ToastUtil.showToast(mContext, R.string.moment_erroe_liked);
                }
            }
        };
        lvSubcription.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    private void startPublish(int publishType) {
        Intent intent = new Intent(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 6);
        bundle.putInt("publish_type", publishType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts header views, so they are subtracted to get the index into
        // listSub.
        position = position - lvSubcription.getHeaderViewsCount();
        switch (parent.getId()) {
            case R.id.lv_subcription:
                listSub.get(position).getStrUrl();
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("subcription_detail", listSub.get(position));
                // Item type selects the detail screen: type 0 opens FragmentID 1, type 1 opens 16,
                // type 2 opens 17; any other type puts no FragmentID.
                switch (listSub.get(position).getnType()) {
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
                break;
        }
    }

    //获取订阅数据
    final void getSubcription(boolean isPullUp) {
        // A refresh resets the page and re-enables loading more, which was switched off once the
        // last page was reached.
        if (!isPullUp) {
            nPage = 1;
            refreshLayout.setLoadDataEnable(true);
        }
        // Cancelling with AsyncTask means the old task's onPostExecute does not run, so a stale
        // page cannot be merged into the list.
        if (getSubcription != null && getSubcription.getStatus() != AsyncTask.Status.FINISHED) {
            getSubcription.cancel(true);
        }
        getSubcription = new GetSubcriptionList();
        getSubcription.execute();
    }

    //点赞或取消赞
    final void sendLikeOrUnTask(boolean isLike, int position) {
        // A still-running like request is cancelled, so its result is never broadcast; only the
        // newest click takes effect.
        if (sendLikeOrUnTask != null && sendLikeOrUnTask.getStatus() != AsyncTask.Status.FINISHED) {
            sendLikeOrUnTask.cancel(true);
        }
        this.nClickPosition = position;
        loadingDialog.show();
        sendLikeOrUnTask = new SendLikeOrUnTask();
        sendLikeOrUnTask.execute(isLike);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //获取订阅数据列表异步线程
    class GetSubcriptionList extends AsyncTask<Integer, String, Result<Subscription>> {

        @Override
        protected Result<Subscription> doInBackground(Integer... params) {
            // TreeMap keeps the request parameters sorted by key; nType is always 1 for this list.
            TreeMap<String, String> treeMapTmp = new TreeMap<String, String>();
            treeMapTmp.put("nPage", String.valueOf(nPage));//页码
            treeMapTmp.put("nPageSize", String.valueOf(nPageSize));//每页数量
            treeMapTmp.put("nUserID", UserSession.getUserId());
            treeMapTmp.put("nType", String.valueOf(1));
            if (!TextUtils.isEmpty(strTopic) && nTopicID != 0) {
                treeMapTmp.put("nTopicID", String.valueOf(nTopicID));
                Log.v("topicid", String.valueOf(nTopicID));
            }
            String strJsonTmp = UserSession.request(mContext, "News.getNewsList", treeMapTmp);
            Log.v("获取moment列表", strJsonTmp);
            return ResultParser.parseNewsList(strJsonTmp);
        }

        @Override
        protected void onPostExecute(Result<Subscription> result) {
            // A flag of 1 marks success; on failure the list is left as it was and only the
            // refresh indicator is stopped.
            if (result.getnFlag() == 1) {
                if (nPage == 1) {
                    listSub.clear();
                    // The scroll to the top is posted with a delay, so it runs after
                    // notifyDataSetChanged below has refreshed the list.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lvSubcription != null) {
                                lvSubcription.setSelection(0);
                            }
                        }
                    }, 200);
                }
                listSub.addAll(result.getNewsList());
                // nPage always points at the next page to fetch. With nMaxPage 3, loading page 3
                // moves nPage to 4, which is greater than 3, so pull-up loading is disabled.
                nPage++;
                if (nPage > result.getnMaxPage()) {
                    refreshLayout.setLoadDataEnable(false);
                }
                adapter.notifyDataSetChanged();
            }
            // Runs on success and failure alike, so the refresh spinner is always stopped.
            refreshLayout.setRefreshComplete();
            super.onPostExecute(result);
        }
    }

    //点赞或取消赞异步线程
    private class SendLikeOrUnTask extends AsyncTask<Boolean, String, Result<Object>> {
        boolean isLike;

        @Override
        protected Result<Object> doInBackground(Boolean... params) {
            isLike = params[0];
            TreeMap<String, String> treeMapTmp = new TreeMap<>();
            treeMapTmp.put("nUserID", UserSession.getUserId());
            treeMapTmp.put("nNewsID", String.valueOf(listSub.get(nClickPosition).getnNewsID()));
            // "1" requests a like and "0" an unlike.
            treeMapTmp.put("nType", String.valueOf(isLike ? "1" : "0"));
            String strJsonTmp = UserSession.request(mContext, "News.isGood", treeMapTmp);
            return ResultParser.parseResult(strJsonTmp);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            loadingDialog.dismiss();
            if (result.getnFlag() == 1) {
                // The list is not edited here; the like is broadcast through LikeStore, and
                // likeMoment in this fragment receives it and calls updataLike along with any
                // other observers.
                LikeStore.getInstance().notifyObservers(listSub.get(nClickPosition).getnNewsID(), 0);
                new ActionUtil(mContext).sendAction(1, 0);
            } else {
                ToastUtil.showToast(mContext, result.getStrError());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Receives like broadcasts from LikeStore, including the ones this fragment sends itself; the
     * type argument is ignored.
     */
    private DataListener likeMoment = new DataListener() {
        @Override
        public void update(int id, int type) {
            updataLike(id);
        }
    };

    /**
     * Receives deletion notices from NewsStore; the no-argument update is ignored.
     */
    private ViewPagerObserver deleteMoment = new ViewPagerObserver() {
        @Override
        public void update(int id) {
            deleteNewsForList(id);
        }

        @Override
        public void update() {
        }

    };

    /**
     * Receives comment additions and deletions from CommentStore.
     */
    private DataUpdateListener updataCommentObserver = new DataUpdateListener() {
        @Override
        public void update(int newsId, Serializable o) {
            updataComment(newsId, o);
        }
    };
    /**
     * Receives follow-status changes from NewsCacheManager.
     */
    private DataUpdateListener updataAttentionObserver = new DataUpdateListener() {
        @Override
        public void update(int id, Serializable o) {
            updataAttention(id, o);
        }
    };

    //更新评论
    final void updataComment(int newsId, Serializable o) {
        // Payloads that are not a Comment, and news ID 0, are ignored.
        if (!(o instanceof Comment) || newsId == 0) {
            return;
        }
        Comment tempComment = (Comment) o;
        for (Subscription subscription : listSub) {
            if (subscription.getnNewsID() != newsId) {
                continue;
            }
            List<Comment> tempList;
            tempList = subscription.getArrCommentList();
            // A deleted comment is matched by comment ID and the count is decremented but not
            // below 0; the loop breaks right after remove so it does not keep iterating a list it
            // has just changed, which would throw ConcurrentModificationException.
            if (tempComment.isDelete()) {
                if (tempList != null) {
                    for (Comment comment : tempList) {
                        if (comment.getnCommentID() != tempComment.getnCommentID()) {
                            continue;
                        }
                        subscription.getArrCommentList().remove(comment);
                        int nCommntCount = subscription.getnCommentCount() - 1;
                        subscription.setnCommentCount(nCommntCount <= 0 ? 0 : nCommntCount);
                        break;
                    }
                }
            } else {
                if (tempList == null) {
                    tempList = new ArrayList<Comment>();
                }
                // A new comment is placed first and the count is raised by one; a missing comment
                // list is created for it.
                tempList.add(0, tempComment);
                subscription.setArrCommentList(tempList);
                subscription.setnCommentCount(subscription.getnCommentCount() + 1);
            }
            adapter.notifyDataSetChanged();
            // Only the first item with that news ID is updated.
            return;
        }
    }

    //刷新订阅列表
    final void deleteNewsForList(int newsID) {
        // ID 0, a null list or an empty list leaves everything unchanged.
        if (newsID == 0 || listSub == null || listSub.size() <= 0) {
            return;
        }
        for (Subscription subscription : listSub) {
            if (subscription.getnNewsID() == newsID) {
                subscription.setnNewsStatus(3);        //1正常，2有人点了赞，3后台删除,4个人删除
                MomentCacheManager dao = MomentCacheManager.getInstance(mContext);
                // The item is saved to the cache with its new status before it leaves the list;
                // the break after remove avoids iterating the changed list.
                dao.saveSubscription(subscription);
                listSub.remove(subscription);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    //更新赞
    final void updataLike(int id) {
        if (id == 0 || listSub == null || listSub.size() <= 0) {
            return;
        }
        for (Subscription subscription : listSub) {
            if (subscription.getnNewsID() != id) {
                continue;
            }
            // Marks the item liked by the current user, adds one to its count and puts a User
            // built from the saved preferences at the front of its liker list.
            subscription.setnGoodCount(subscription.getnGoodCount() + 1);
            subscription.setnUserGoodStatus(1);
            subscription.setnNewsStatus(2);
            User user = new User(PreferenceUtil.getInt(mContext, R.string.NewMiracle_nUserID), PreferenceUtil.getString(mContext, R.string.NewMiracle_strNickName), PreferenceUtil.getString(mContext, R.string.NewMiracle_strPhoto));
            List<User> tempList = subscription.getArrUserGoodList();
            if (tempList == null) {
                tempList = new ArrayList<User>();
            }
            tempList.add(0, user);
            subscription.setArrUserGoodList(tempList);
            break;
        }
        adapter.notifyDataSetChanged();
    }

    //更新关注
    final void updataAttention(int id, Serializable o) {
        // Non-User payloads are ignored; unlike the other updates, every item by the same author
        // gets the new follow status, not just the first.
        if (!(o instanceof User)) {
            return;
        }
        User tempUser = (User) o;
        for (Subscription subscription : listSub) {
            if (subscription.getnUserID() == tempUser.getnUserID()) {
                subscription.setnUserFollowStatus(tempUser.getnUserFollowStatus());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        cleanMemory();
        super.onDetach();
    }

    private void cleanMemory() {
        // Each observer is removed before its field is nulled below, because removeObserver needs
        // the same reference that was registered.
        CommentStore.getInstance().removeObserver(updataCommentObserver);
        NewsStore.getInstance().removeObserver(deleteMoment);
        LikeStore.getInstance().removeObserver(likeMoment);
        NewsCacheManager.getInstance().removeObserver(updataAttentionObserver);
        updataAttentionObserver = null;
        updataCommentObserver = null;
        deleteMoment = null;
        likeMoment = null;
        strTopic = null;
        tvTitle = null;
        btBack = null;
        refreshLayout = null;
        if (listSub != null) {
            listSub.clear();
            listSub = null;
        }
        lvSubcription = null;
        loadingDialog = null;
        adapter = null;
        imageLoader = null;
        cancelTask(getSubcription);
        cancelTask(sendLikeOrUnTask);
        getSubcription = null;
        sendLikeOrUnTask = null;
    }

    /**
     * 主动下拉刷新
     */
    public void headerRefreshing() {
        // Posting to the layout sets the refreshing indicator once the view is ready, while the
        // request itself starts at once below.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        getSubcription(false);

    }
}
