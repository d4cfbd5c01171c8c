/*
 * Shows a paged list of union activities fetched from the Organization.getActivityList service,
 * with pull-to-refresh, load-more and a like on each item. setOnListener wires the buttons, the
 * RefreshLoadLayout and the adapter to this fragment and then starts the first refresh; each fetch
 * goes through getContentActivityList, and its completion lands in notifyDataChanged. contentList
 * is used by the adapter, the click handlers and the like callbacks, and each change to it is
 * followed by notifyAdapter. A like made here is posted as a PositionEvent, and an OffsetEvent
 * from the EventBus bumps the matching row; onDetach unregisters and drops the views, the list and
 * the pending fetch.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.OffsetEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.OnListClickListener;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.UnionActivityAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class UnionActivityListFragment extends AbstractFragment implements OnListClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    /**
     * Sent to the service as nPageSize on every list fetch.
     */
    private final int PAGE_SIZE = 10;
    /**
     * The 1-based page most recently requested; it moves before the request is sent and is stepped
     * back if a load-more fails.
     */
    private int curPage = 1;
    private UnionActivityAdapter2 unionActivityAdapter;
    private RefreshLoadLayout p2rvUnion;
    private Button btRight;
    private Button btBack;
    private ListView lvUnion;
    /**
     * Holds only the latest list fetch, so a new fetch or onDetach can cancel it; like requests
     * use their own local task and are not tracked here.
     */
    private MyAsyncTask asyncTask;
    /**
     * Handed to the adapter when the adapter is built in init; the click handlers index into it by
     * adapter position, so it must stay in the order the rows are shown.
     */
    private List<UnionActivity> contentList = new ArrayList<UnionActivity>();

    public static UnionActivityListFragment getInstance(Bundle bundle) {
        UnionActivityListFragment f = new UnionActivityListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setPageFunction(this.mContext.getResources().getString(R.string.activity_list_page));
        contentView = inflater.inflate(R.layout.union_activity_fragment, container, false);
        p2rvUnion = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_union_activity);
        lvUnion = (ListView) contentView.findViewById(R.id.lv_union_activity);
        unionActivityAdapter = new UnionActivityAdapter2(getActivity().getApplication(), contentList);
        lvUnion.setAdapter(unionActivityAdapter);
        // 初始化标题栏组件
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        tvTitle.setText(R.string.menu_association);
        btRight.setText(R.string.union);
        // 注册事件监听
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    public void setOnListener() {
        btRight.setOnClickListener(this);
        btBack.setOnClickListener(this);
        p2rvUnion.setOnRefreshListener(this);
        p2rvUnion.setOnLoadListener(this);
        unionActivityAdapter.setListener(this);
        p2rvUnion.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rvUnion));
        // The first fetch starts only after every listener is in place, so its completion can use
        // p2rvUnion and the adapter.
        headerRefreshing();
    }

    public void headerRefreshing() {
        // The spinner is switched on through post, so it runs later on the UI thread once the view
        // is attached, while the fetch on the next line starts at once.
        p2rvUnion.post(new Runnable() {

            @Override
            public void run() {
                p2rvUnion.setRefreshing(true);
            }
        });
        getContentActivityList(false);
    }

    @Override
    public void onRefresh() {
        getContentActivityList(false);
    }

    @Override
    public void onLoad() {
        // Fetches the next page and appends it, while onRefresh above reloads from page 1 and
        // replaces the rows.
        getContentActivityList(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_top_bar_back) {
            popBack();
        } else if (id == R.id.bt_top_bar_right) {
            // Opens SubActivity with FragmentID 29 in its extras.
            Intent intent = new Intent(getActivity(), SubActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("FragmentID", 29);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onListClick(View view, int position) {
        int id = view.getId();
        // The photo opens the union record for the activity's organization id, the row opens the
        // activity itself, and the like button sends a like.
        if (id == R.id.img_tp_photo) {
            Bundle bundle = new Bundle();
            bundle.putInt("data", contentList.get(position).getnOrganizationID());
            navigationToUnionRecord(bundle);
        } else if (id == R.id.ll_union_activity) {
            // 活动条目
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", contentList.get(position));
            navigationToUnionActivity(bundle);
        } else if (id == R.id.bt_tp_right) {
            // 点赞
            sendLikeTask(contentList.get(position));
        } else if (id == R.id.bt_top_bar_back) {
            popBack();
        }
    }

    public void getContentActivityList(final boolean loadMore) {
        // An unfinished earlier fetch is cancelled before a new one starts, so a refresh during a
        // load-more, or the reverse, does not leave two list requests running.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
        asyncTask = new MyAsyncTask(getActivity().getApplication());
        asyncTask.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                notifyDataChanged(result, loadMore);
            }
        });
        // Example: after pages 1 and 2 are shown, a load-more sets curPage to 3 and requests nPage
        // 3; a refresh resets curPage to 1 and turns load-more back on.
        if (loadMore) {
            curPage++;
        } else {
            curPage = 1;
            p2rvUnion.setLoadDataEnable(true);
        }
        // TreeMap keeps the parameters ordered by key: nPage, nPageSize, nUserID.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
        params.put("nPageSize", String.valueOf(PAGE_SIZE));
        params.put("nPage", String.valueOf(curPage));
        asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Organization.getActivityList").setParams(params);
        asyncTask.execute();
    }

    private void sendLikeTask(final UnionActivity activity) {
        // An item already marked liked (status 1) only shows a toast and sends no request.
        if (activity.getnUserGoodStatus() == 1) {
            ToastUtil.showToast(mContext, R.string.moment_erroe_liked);
            return;
        }
        MyAsyncTask asyncTask = new MyAsyncTask(getActivity().getApplication());
        asyncTask.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                // On success the item is updated in place, so its row changes without a refetch;
                // the list is redrawn only while lvUnion is still set, and onDetach clears it.
                if (result.getnFlag() == 1) {
                    // 修改数据集合对应数据的状态
                    activity.setnGoodCount(activity.getnGoodCount() + 1); // 修改点赞数量
                    activity.setnUserGoodStatus(1); // 修改用户点赞状态
                    if (lvUnion != null) {
                        notifyAdapter(lvUnion);
                    }
                    // 发送点赞数据条目
                    EventBus.getDefault().post(new PositionEvent(activity.getnActivityID()));
                } else if (getActivity() != null) {
                    // A failed like that completes after the fragment has left its activity is
                    // dropped without a toast.
                    ToastUtil.showToast(getActivity().getApplication(), result.getStrError());
                }
            }
        });
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
        params.put("nActivityID", String.valueOf(activity.getnActivityID()));
        asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Organization.setGood").setParams(params);
        asyncTask.execute();
    }

    private void notifyDataChanged(Result<Object> result, boolean loadMore) {
        // A failed result shows its error, re-enables load-more and stops the spinner. A failed
        // load-more steps curPage back, and the steps below are skipped.
        if (result.getnFlag() != 1) {
            ToastUtil.showToast(getActivity().getApplication(), result.getStrError());
            p2rvUnion.setLoadDataEnable(true);
            p2rvUnion.setRefreshComplete();
            if (loadMore) {
                curPage--;
            }
            return;
        }
        // A refresh clears the rows before adding and a load-more appends; a null or empty page
        // adds nothing but still redraws the list and stops the spinner.
        List<UnionActivity> newActivities = result.getArrActivityList();
        if (!loadMore) {
            contentList.clear();
        }
        if (newActivities != null && !newActivities.isEmpty()) {
            contentList.addAll(newActivities);
        }
        notifyAdapter(lvUnion);
        p2rvUnion.setRefreshComplete();
        // Load-more stays on only while pages remain: with nMaxPage 3, curPage 2 keeps it on and
        // curPage 3 turns it off.
        p2rvUnion.setLoadDataEnable(curPage >= result.getnMaxPage() ? false : true);
    }

    // 点赞后更新数据
    public void onEvent(OffsetEvent offsetEvent) {
        // An activity id of 0 or an empty list is ignored, and only the first matching item is
        // bumped and marked liked.
        if (offsetEvent == null || offsetEvent.getActivityId() == 0 || contentList == null || contentList.isEmpty()) {
            return;
        }
        // EventBus delivers OffsetEvent here because the method is named onEvent; items match by
        // nActivityID, and notifyAdapter runs even when no item matched.
        for (UnionActivity activity : contentList) {
            if (activity.getnActivityID() == (offsetEvent.getActivityId())) {
                activity.setnGoodCount(activity.getnGoodCount() + 1);
                activity.setnUserGoodStatus(1);
                break;
            }
        }
        notifyAdapter(lvUnion);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 反注册事件
        EventBus.getDefault().unregister(this);
        // The views, the adapter and the list are dropped and the pending fetch cancelled;
        // callbacks that check for null, such as the like result, then skip the list update.
        p2rvUnion = null;
        lvUnion = null;
        unionActivityAdapter = null;
        if (contentList != null) {
            contentList.clear();
            contentList = null;
        }
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }

    }
}
