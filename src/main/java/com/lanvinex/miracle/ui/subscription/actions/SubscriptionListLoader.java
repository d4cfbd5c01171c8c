/*
 * Fills a paged subscription list in two passes per page. First it shows what the local cache
 * holds for the page; then it fetches the page from the server, saves it to the cache and shows
 * the cache again. Background AsyncTasks do the database and network work and hand results to
 * ListMessageHandler on the creating thread. The handler edits the shared subscriptions list,
 * notifies the adapter and drives the next step. Fields such as page, hasMore, loadSucceeded and
 * displayItems carry state between the steps and threads. Callers build an instance with create
 * and start a round with refresh.
 */
package com.lanvinex.miracle.ui.subscription.actions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.lanvinex.miracle.db.MomentCacheManager;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.SubcriptionHttp;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter5;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SubscriptionListLoader {

    private static final String TAG = "MomentListUtil";
    private static final boolean ENABLED = true;

    /**
     * Handler message codes: MSG_UPDATE carries the finished local task, and the others carry no
     * object.
     */
    private static final int MSG_UPDATE = 1;
    private static final int MSG_RELOAD = 2;
    private static final int MSG_EMPTY = 3;
    private static final int MSG_ERROR = 4;

    private int topicId = 0;
    private int listType = 0;

    private SubscriptionAdapter5 adapter;

    private List<Subscription> subscriptions;
    private List<Subscription> pendingItems;
    private List<Subscription> displayItems;
    private Context context;
    private Handler handler;

    private int page = 1;
    // 请求的数量
    private int pageSize = 5;
    // 解析中的最大页
    private int maxPage;
    // 数据的网络请求状况
    private boolean loadSucceeded = true;
    /**
     * True while a server fetch is still due for the current round. MSG_RELOAD clears it, so the
     * second cache pass advances the page instead of fetching again.
     */
    private boolean hasMore = true;

    private boolean refreshing = false;

    private String errorMessage;
    private PullToRefreshView refreshView;

    private LoadLocalTask localLoadTask;
    private FetchNewsTask networkTask;

    private ListView listView;

    /**
     * subscriptions is the caller's list and is edited in place; the handler notifies the adapter
     * after appending to it.
     */
    private SubscriptionListLoader(Context context, PullToRefreshView refreshView, ListView listView, SubscriptionAdapter5 adapter, List<Subscription> subscriptions, int topicId) {
        this.adapter = adapter;
        this.subscriptions = subscriptions;
        this.topicId = topicId;
        this.context = context;
        this.refreshView = refreshView;
        this.listView = listView;
        pendingItems = new ArrayList<Subscription>();
        displayItems = new ArrayList<Subscription>();
        // Handler() binds to the constructing thread's Looper, so the loader must be created on a
        // thread that has one.
        handler = new ListMessageHandler();

    }

    public static SubscriptionListLoader create(Context context, PullToRefreshView refreshView, ListView listView, SubscriptionAdapter5 adapter, List<Subscription> subscriptions, int topicId) {
        return new SubscriptionListLoader(context, refreshView, listView, adapter, subscriptions, topicId);
    }

    public void refreshByType(int listType) {
        this.listType = listType;
        // Only stores the type and starts the header refresh indicator; no load is started here.
        refreshView.headerRefreshing();
    }

    public void refresh(boolean refreshing) {
        hasMore = true;
        this.refreshing = refreshing;

        loadList(refreshing);
    }

    private void loadList(boolean refreshing) {

        // With false, the round restarts at page 1 and load-more is re-enabled; with true, the
        // current page is kept.
        if (!refreshing) {
            page = 1;
            refreshView.setEnablePullLoadMoreDataStatus(true);
        }

        // Cancelling stops onPostExecute. A message that is already queued is filtered by the task
        // check in the handler.
        if (null != localLoadTask && localLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            localLoadTask.cancel(true);
        }
        localLoadTask = new LoadLocalTask();
        localLoadTask.execute();
    }

    private void startNetworkLoad() {
        if (null != networkTask && networkTask.getStatus() != AsyncTask.Status.FINISHED) {
            networkTask.cancel(true);
        }
        networkTask = new FetchNewsTask();
        networkTask.execute();
    }

    /**
     * 页面加载完畢后，页数+1，以方便下次加载
     */
    private void onPageLoaded() {
        // With maxPage 3, finishing page 3 sets page to 4 and turns off pull-to-load-more.
        page++;
        if (page > maxPage) {
            refreshView.setEnablePullLoadMoreDataStatus(false);
        }
        refreshView.setRefreshComplete();
    }

    private class LoadLocalTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return runLocalLoad(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Passes the task itself so the handler can drop results from a task that has since
            // been replaced.
            handler.obtainMessage(MSG_UPDATE, this).sendToTarget();
        }

        protected String runLocalLoad(String... params) {

            // After a failed fetch the cache is not read, and the handler appends nothing either.
            if (loadSucceeded) {
                loadFromDb();
            }

            return null;
        }
    }

    /**
     * Has no onPostExecute; fetchNewsFromNetwork reports back only through handler messages.
     */
    private class FetchNewsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return runFetch(params);
        }

        protected String runFetch(String... params) {

            fetchNewsFromNetwork();
            return null;
        }
    }

    /**
     * 从数据库加载数据
     */
    private void loadFromDb() {
        logDebug(page + "   " + pageSize);
        // Runs on a background thread and copies the page into displayItems for the handler to
        // append.
        List<Subscription> moments = MomentCacheManager.getInstance(context).getSubscriptions(page, pageSize, listType, topicId);
        displayItems.clear();
        if (moments != null) {
            displayItems.addAll(moments);
        }
    }

    private void fetchNewsFromNetwork() {
        String response = NetClient.postSignedWithParams(context, "News.getNewsList", buildRequestParams());
        logDebug(response);
        Result<Subscription> result = ResultParser.parseSubscriptionResult(response);
        if (result.getnFlag() == 1) {
            loadSucceeded = true;

            // maxPage is what onPageLoaded checks before disabling load-more.
            maxPage = result.getnMaxPage();

            pendingItems.clear();
            pendingItems.addAll(result.getNewsList());
            loadSucceeded = true;
            // 拉取了最新的数据，更新本地数据库
            if (pendingItems != null && pendingItems.size() > 0) {
                // 在线程中进行dabase的save
                saveToDb();
                // 从网络拉取成功后触发reload
                handler.obtainMessage(MSG_RELOAD).sendToTarget();
            } else {
                handler.obtainMessage(MSG_EMPTY).sendToTarget();
            }
        } else {
            // A failure does not advance page, and loadSucceeded stays false until a later fetch
            // succeeds.
            loadSucceeded = false;
            errorMessage = result.getStrError();
            handler.obtainMessage(MSG_ERROR).sendToTarget();
        }
    }

    private TreeMap<String, String> buildRequestParams() {
        TreeMap<String, String> requestParams = new TreeMap<String, String>();
        requestParams.put("nPage", String.valueOf(page));
        requestParams.put("nPageSize", String.valueOf(pageSize));
        requestParams.put("nUserID", NetClient.getUserId());
        requestParams.put("nType", String.valueOf(listType));
        if (topicId != 0) {
            requestParams.put("nTopicID", String.valueOf(topicId));
        }

        // 获取刷新模式 1代表加载更多，2代表刷新
        boolean loadMore = (page > 1);
        requestParams.put("nMode", (loadMore ? "1" : "2"));

        // 获取最后请求数据的发布时间
        if (loadMore) {
            int lastIndex = subscriptions.size() - 1;
            // Points at the last item of the previous page, clamped to the end of the list. For
            // example, page 3 with pageSize 5 gives 9, and a list of 7 items clamps that to 6.
            int index = (page - 1) * pageSize - 1;
            if (index > lastIndex) {
                index = lastIndex;
            }
            requestParams.put("nPostTime", String.valueOf(subscriptions.get(index).getnTime()));
        }

        String jsonInfo = buildJsonInfo();
        if (!TextUtils.isEmpty(jsonInfo)) {
            // Omitted when buildJsonInfo finds no items for this page.
            requestParams.put("strNewsInfoJson", jsonInfo);
        }
        logDebug(requestParams.toString());
        return requestParams;
    }

    /**
     * 存储数据至数据库
     */
    private void saveToDb() {
        // Runs on the network task's thread before MSG_RELOAD is sent, so the reload reads the
        // saved rows.
        MomentCacheManager.getInstance(context).saveSubscriptions(pendingItems);
        pendingItems.clear();
    }

    private class ListMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    // Drops updates from a local task that was replaced before its message was
                    // handled.
                    if (msg.obj != localLoadTask) {
                        break;
                    }
                    if (loadSucceeded) {
                        appendItems(displayItems);
                        adapter.notifyDataSetChanged();
                        // 首页加载的时候，滚动到列表第一个条目位置
                        if (page == 1) {
                            // Selects the first row 200 ms after this message is handled.
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(0);
                                }
                            }, 200);
                        }
                    }
                    // On the first pass of a round hasMore is true, so the server fetch follows.
                    // On the second pass, after MSG_RELOAD, hasMore is false, so the page is
                    // finished.
                    if (!hasMore) {
                        onPageLoaded();
                    } else {
                        startNetworkLoad();
                    }
                    break;
                case MSG_ERROR:
                    ToastUtil.showText(context, errorMessage);
                    // Only stops the indicator; page and hasMore are left unchanged.
                    refreshView.setRefreshComplete();
                    break;
                case MSG_EMPTY:
                    // An empty server page still advances page.
                    onPageLoaded();
                    break;
                case MSG_RELOAD:
                    // Clearing hasMore makes the next MSG_UPDATE finish the page rather than fetch
                    // again.
                    hasMore = false;
                    loadList(refreshing);
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * 将displayItems加载到列表中
     */
    private void appendItems(List<Subscription> list) {

        // Trimming first makes the second pass over a page replace its items instead of
        // duplicating them.
        trimToPage();

        if (subscriptions != null && list != null) {
            subscriptions.addAll(list);
        }
    }

    private void trimToPage() {
        // 若为第一页，清除所有数据
        if (page == 1) {
            subscriptions.clear();
        } else {
            // 移除当前页及之后的条目
            int removeCount = subscriptions.size() - (page - 1) * pageSize;
            // 没有需要移除的条目
            if (removeCount <= 0) {
                return;
            }
            // For page 3 with pageSize 5, the first 10 items stay, so a list of 13 loses its last
            // 3.
            for (int i = 0; i < removeCount; i++) {
                subscriptions.remove(subscriptions.size() - 1);
            }
        }
    }

    private String buildJsonInfo() {
        String jsonInfo = "";
        // Collects the items already shown from this page's start to the end of the list. For
        // example, page 2 with pageSize 5 and 8 items sends items 5 to 7.
        int start = (page - 1) * pageSize;
        int end = subscriptions.size();
        if (subscriptions != null && subscriptions.size() - start > 0) {
            List<Subscription> dataList = new ArrayList<Subscription>();
            for (int i = start; i < end; i++) {
                dataList.add(subscriptions.get(i));
            }

            // 转成http传播的小条目
            List<SubcriptionHttp> httpList = new ArrayList<SubcriptionHttp>();
            for (Subscription moment : dataList) {
                SubcriptionHttp item = SubcriptionHttp.toItem(moment);
                // Items that toItem turns into null are left out.
                if (item != null) {
                    httpList.add(item);
                }
            }
            jsonInfo = ResultParser.listToJson(httpList);
        }
        // Stays empty when the list has no items at or past start.
        return jsonInfo;
    }

    private void logDebug(String msg) {
        if (!ENABLED)
            return;
        Log.v(TAG, msg);
    }
}
