/*
 * Loads a paged moment list into a ListView in two passes. Each load first shows the requested
 * page from MomentCacheManager, then fetches it from "News.getNewsList", saves it to the cache and
 * reads the cache again to show the result. Background AsyncTasks post codes to MomentHandler,
 * which is created on the constructing thread and picks the next step; listSub, nPage and the
 * flags are shared between them. Callers start a load with getListTask, and changeMomentType
 * switches nClass and triggers a header refresh.
 */
package com.lanvinex.miracle.ui.subscription.task;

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
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MomentListUtil {
    private static final boolean isLog = true;
    private static final String TAG = "MomentListUtil";
    /**
     * Message codes sent from the background tasks to MomentHandler.
     */
    private static final int CACHE_SUCC = 1;
    private static final int HTTP_SUCCESS = 2;
    private static final int HTTP_NOTHING = 3;
    private static final int HTTP_FAIL = 4;

    private int nTopicID = 0;
    private int nClass = 0;
    /**
     * 1-based page of the next load; a refresh resets it to 1 and each finished pass adds 1.
     */
    private int nPage = 1;
    private int nPageSize = 5;
    /**
     * Last page reported by the server; load-more is disabled once nPage passes it.
     */
    private int nMaxPageSize;

    /**
     * Set false by a failed request and true by a successful one; while false, cache reads skip
     * the database and the handler leaves the list alone.
     */
    private boolean isHttpSucc = true;
    /**
     * Marks the first cache read of a pass, which goes on to the network; HTTP_SUCCESS clears it
     * so the second read ends the pass.
     */
    private boolean isFirstGetCache = true;
    private boolean isLoadMore = false;

    private List<Subscription> listSub;
    private List<Subscription> listHttpSub;
    private List<Subscription> listCacheSub;

    private SubscriptionAdapter adapter;
    private Context mContext;
    private PullToRefreshView pullToRefreshView;
    private Handler momentHandler;
    private GetHttpMomentTask getHttpMomentTask;
    private GetMomentListTask getMomentListTask;
    private String strHttpError;
    ListView lv;

    private MomentListUtil(Context context, PullToRefreshView pullToRefreshView, ListView listView,
                           SubscriptionAdapter adapter, List<Subscription> listSub, int nTopicID) {
        this.adapter = adapter;
        this.listSub = listSub;
        this.nTopicID = nTopicID;
        mContext = context;
        this.pullToRefreshView = pullToRefreshView;
        this.lv = listView;
        listHttpSub = new ArrayList<>();
        listCacheSub = new ArrayList<>();
        momentHandler = new MomentHandler();
    }

    public static MomentListUtil getInstance(Context context, PullToRefreshView pullToRefreshView, ListView listView,
                                             SubscriptionAdapter adapter, List<Subscription> listSub, int topicID) {
        return new MomentListUtil(context, pullToRefreshView, listView, adapter, listSub, topicID);
    }

    public void changeMomentType(int classType) {
        nClass = classType;
        pullToRefreshView.headerRefreshing();
    }

    /**
     * Pass false to refresh from page 1 or true to load the next page.
     */
    public void getListTask(boolean isLoadMore) {
        isFirstGetCache = true;
        this.isLoadMore = isLoadMore;
        getCacheListTask(isLoadMore);
    }

    private void getCacheListTask(boolean isLoadMore) {
        if (!isLoadMore) {
            nPage = 1;
            pullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }
        // An unfinished earlier read is cancelled, and a new task is made because an AsyncTask
        // executes only once.
        if (null != getMomentListTask && getMomentListTask.getStatus() != AsyncTask.Status.FINISHED) {
            getMomentListTask.cancel(true);
        }
        getMomentListTask = new GetMomentListTask();
        getMomentListTask.execute();
    }

    private void getHttpMomentTask() {
        if (null != getHttpMomentTask && getHttpMomentTask.getStatus() != AsyncTask.Status.FINISHED) {
            getHttpMomentTask.cancel(true);
        }
        getHttpMomentTask = new GetHttpMomentTask();
        getHttpMomentTask.execute();
    }

    /**
     * 将cache的数据加入后与下拉刷新视图交互
     */
    private void p2rvFinalHandler() {
        // The page advances only after a pass completes. For example, with nMaxPageSize 3, nPage
        // becomes 4 after page 3 loads and load-more is turned off.
        nPage += 1;
        if (nPage > nMaxPageSize) {
            pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        }
        pullToRefreshView.setRefreshComplete();
    }

    /**
     * Trace of a successful refresh: the first CACHE_SUCC shows cached page 1 and starts the
     * network task. HTTP_SUCCESS then clears isFirstGetCache and reads the cache again. The second
     * CACHE_SUCC shows that result and calls p2rvFinalHandler, so nPage becomes 2.
     */
    class MomentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CACHE_SUCC:
                    if (isHttpSucc) {
                        updataList(listCacheSub);
                        adapter.notifyDataSetChanged();
                        if (nPage == 1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lv.setSelection(0);
                                }
                            }, 200);
                        }
                    }
                    if (!isFirstGetCache) {
                        p2rvFinalHandler();
                    } else {
                        getHttpMomentTask();
                    }
                    break;
                case HTTP_SUCCESS:
                    isFirstGetCache = false;
                    getCacheListTask(isLoadMore);
                    break;
                // nPage is not advanced, so the next load-more asks for the same page.
                case HTTP_FAIL:
                    ToastUtil.show(mContext, strHttpError);
                    pullToRefreshView.setRefreshComplete();
                    break;
                // An empty network page still ends the pass and advances nPage, leaving the list
                // as the first cache read set it.
                case HTTP_NOTHING:
                    p2rvFinalHandler();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    private class GetMomentListTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // After a failed request the database is not read and CACHE_SUCC is posted at once.
            if (isHttpSucc) {
                getListFromCache();
            } else {
                momentHandler.obtainMessage(CACHE_SUCC).sendToTarget();
            }
            return null;
        }
    }

    private class GetHttpMomentTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            getListFromHttp();
            return null;
        }
    }

    private void getListFromCache() {
        LogMoment(nPage + "   " + nPageSize);
        List<Subscription> listSubscription = MomentCacheManager.getInstance(mContext).getSubscriptions(nPage, nPageSize, nClass, nTopicID);
        listCacheSub.clear();
        if (null != listSubscription) {
            listCacheSub.addAll(listSubscription);
        }
        momentHandler.obtainMessage(CACHE_SUCC).sendToTarget();
    }

    /**
     * Runs on a background thread. Flag 1 updates nMaxPageSize, then posts HTTP_SUCCESS after
     * saving a non-empty page or HTTP_NOTHING for an empty one. Any other flag keeps the error
     * text and posts HTTP_FAIL.
     */
    private void getListFromHttp() {
        String strJson = UserSession.requestSync(mContext, "News.getNewsList", getHttpTreeMap());
        LogMoment(strJson);
        Result<Subscription> result = ResultParser.parseSubscriptionList(strJson);
        if (result.getnFlag() == 1) {
            isHttpSucc = true;
            nMaxPageSize = result.getnMaxPage();
            listHttpSub.clear();
            listHttpSub.addAll(result.getNewsList());
            isHttpSucc = true;
            if (null != listHttpSub && listHttpSub.size() > 0) {
                inputHttpListToCache();
                momentHandler.obtainMessage(HTTP_SUCCESS).sendToTarget();
            } else {
                momentHandler.obtainMessage(HTTP_NOTHING).sendToTarget();
            }
        } else {
            isHttpSucc = false;
            strHttpError = result.getStrError();
            momentHandler.obtainMessage(HTTP_FAIL).sendToTarget();
        }
    }

    private TreeMap<String, String> getHttpTreeMap() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("nPage", String.valueOf(nPage));
        map.put("nPageSize", String.valueOf(nPageSize));
        map.put("nUserID", UserSession.getUserID());
        map.put("nType", String.valueOf(nClass));
        if (nTopicID != 0) {
            map.put("nTopicID", String.valueOf(nTopicID));
        }

        // Derived from nPage rather than the field, so page 1 always uses mode 2.
        boolean isLoadMore = nPage > 1;
        map.put("nMode", isLoadMore ? "1" : "2");   // 1 下一页 ，2 最新
        if (isLoadMore) {
            int listSize = listSub.size() - 1;
            // Index of the previous page's last item, clamped to the list's end. Example:
            // nPageSize 5 and nPage 3 give 9; with 7 items listSize is 6, so item 6's time is sent
            // as nPostTime.
            int compareTime = (nPage - 1) * (nPageSize) - 1;
            int ii = compareTime > listSize ? listSize : compareTime;
            map.put("nPostTime", String.valueOf(listSub.get(ii).getnTime()));
        }

        // Omitted when empty, as when the current page has no items yet.
        String strNewsInfoJson = getIDsByMomentList();

        if (!TextUtils.isEmpty(strNewsInfoJson)) {
            map.put("strNewsInfoJson", strNewsInfoJson);
        }
        LogMoment(map.toString());
        return map;
    }

    private void inputHttpListToCache() {
        MomentCacheManager.getInstance(mContext).saveSubscriptions(listHttpSub);
        listHttpSub.clear();
    }

    /**
     * Clearing first means reloading a page replaces its rows instead of duplicating them.
     */
    private void updataList(List<Subscription> listS) {
        clearListByPage();
        if (listSub != null && listS != null) {
            listSub.addAll(listS);
        }
    }

    private void clearListByPage() {
        if (nPage == 1) {
            listSub.clear();
        } else {
            // Keeps the first (nPage - 1) * nPageSize items. Example: 13 items with nPage 3 and
            // nPageSize 5 give 3, removed from the end, leaving pages 1 and 2.
            int reMovePosition = listSub.size() - (nPage - 1) * nPageSize; //实际需要remove掉的数据数量
            if (reMovePosition > 0) {
                for (int i = 0; i < reMovePosition; i++) {
                    listSub.remove(listSub.size() - 1);
                }
            }
        }
    }

    /**
     * Serialises the items from index (nPage - 1) * nPageSize to the end, which are those of the
     * current page, and skips any that SubcriptionHttp.toItem turns into null. It returns an empty
     * string when no item lies at or past that index. Example: 7 items with nPage 2 and nPageSize
     * 5 send items 5 and 6.
     */
    private String getIDsByMomentList() {
        String strID = "";

        int startPos = (nPage - 1) * nPageSize;
        int listSize = listSub.size();

        if (listSub != null && listSub.size() - startPos > 0) {
            List<Subscription> listItem = new ArrayList<>();
            for (int i = startPos; i < listSize; i++) {
                Subscription s = listSub.get(i);
                listItem.add(s);
            }

            List<SubcriptionHttp> listHttp = new ArrayList<>();
            for (Subscription sub : listItem) {
                SubcriptionHttp subHttp = SubcriptionHttp.toItem(sub);
                if (null != subHttp) {
                    listHttp.add(subHttp);
                }
            }
            strID = ResultParser.toJson(listHttp);
        }
        return strID;
    }

    private void LogMoment(String Msg) {
        if (isLog) {
            Log.v(TAG, Msg);
        }
    }
}
