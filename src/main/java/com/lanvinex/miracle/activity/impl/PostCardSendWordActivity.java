/*
 * Paged list of wish texts loaded from the "News.getWishesList" method. Picking a non-empty item
 * returns its text to the caller as the "post_content" extra with RESULT_OK. The first load and
 * pull-down refresh request page 1 and replace the list; load-more requests currentPage + 1 and
 * appends. Each new request cancels one still running, and currentPage only advances when the
 * result flag is 1, so a failed load-more asks for the same page again. The adapter shares the
 * wishes list, so results appear by changing that list and notifying the adapter.
 */
package com.lanvinex.miracle.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Wishes;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.WishesAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * @description 发布贺卡发送寄语
 */
public class PostCardSendWordActivity extends BaseUMActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    private Button backButton;
    private TextView titleView;
    private RefreshLoadLayout refreshLayout;
    private ListView listView;
    private MyAsyncTask loadTask;
    /**
     * Sent as nPageSize with every request.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Last page loaded successfully; load-more asks for the one after it.
     */
    private int currentPage = 1;
    /**
     * The same instance is handed to WishesAdapter, so it must be changed in place, never
     * reassigned.
     */
    private List<Wishes> wishes = new ArrayList<Wishes>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_card_send_word_activity);
        initViews();
        initListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (Button)findViewById(R.id.bt_top_bar_back);
        titleView = (TextView)findViewById(R.id.tv_top_bar_title);
        titleView.setText(getResources().getString(R.string.post_card_title_send_word));
        setPageFunction(getResources().getString(R.string.post_card_send_word_page));
        refreshLayout = (RefreshLoadLayout) findViewById(R.id.pv_pc_sd_fragment_recommend);
        listView = (ListView) findViewById(R.id.lv_pc_sd_fragment_recommend);
        WishesAdapter adapter = new WishesAdapter(PostCardSendWordActivity.this, wishes);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(refreshLayout));
        // The first load starts only after the refresh and load listeners are set on the layout.
        refreshList();
    }

    /**
     * 发起刷新列表请求
     */
    public void refreshList() {
        // Posting defers turning the spinner on until the layout has been attached, instead of
        // doing it while onCreate runs.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadWishes(false);
    }

    /**
     * RefreshLoadLayout.OnRefreshListener事件刷新回调：下拉刷新...
     */
    @Override
    public void onRefresh() {
        loadWishes(false);
    }

    /**
     * RefreshLoadLayout.OnLoadListener事件刷新回调：上拉刷新...
     */
    @Override
    public void onLoad() {
        loadWishes(true);
    }

    /**
     * 点击事件
     * @param v View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.bt_top_bar_back:
                PostCardSendWordActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes wishes directly. An item with empty content shows a toast and keeps the
        // screen open.
        String wish = wishes.get(position).getStrContent();
        if(!TextUtils.isEmpty(wish)){
            Intent intent = new Intent();
            intent.putExtra("post_content",wish);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else{
            ToastUtil.showMessage(this, this.getString(R.string.content_not_null));
        }
    }

    /**
     * 获取寄语数据
     *
     * @param isLoadMore 是否是加载更多
     */
    public void loadWishes(final boolean isLoadMore) {
        // A still-running request is cancelled so that a refresh started during load-more leaves
        // only one task in flight.
        if (null != loadTask && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new MyAsyncTask(this);
        // Example: after three pages currentPage is 3, so load-more asks for page 4, while refresh
        // always asks for page 1.
        final int page = isLoadMore ? currentPage + 1 : 1;
        loadTask.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                if (result.getnFlag() == 1) {
                    // currentPage is updated before handleWishesResult so that its last-page check
                    // compares the newly loaded page.
                    currentPage = page;
                }
                handleWishesResult(result, isLoadMore);
            }
        });
        if (!isLoadMore) {
            // Refresh turns load-more back on in case an earlier last page turned it off.
            refreshLayout.setLoadDataEnable(true);
        }
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nType", "0");
        params.put("nPageSize", String.valueOf(PAGE_SIZE));
        params.put("nPage", String.valueOf(page));
        loadTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
                .setMethodName("News.getWishesList")
                .setParams(params);
        loadTask.execute();
    }

    /**
     * 寄语接口处理结果
     *
     * @param result         接口处理结果
     * @param isLoadMoreData 是否是加载更多
     */
    private void handleWishesResult(Result<Object> result, boolean isLoadMoreData) {
        // On failure the list is left untouched, load-more stays enabled and the spinner stops.
        if (result.getnFlag() != 1) {
            ToastUtil.showError(this, result.getStrError());
            refreshLayout.setLoadDataEnable(true);
            refreshLayout.setRefreshComplete();
            return;
        }
        List<Wishes> datas = result.getArrWishesList();
        // The old items are cleared only after a successful refresh, so a failed refresh keeps
        // them on screen.
        if (!isLoadMoreData) {
            wishes.clear();
        }
        if (null != datas && !datas.isEmpty()) {
            wishes.addAll(datas);
        }
        notifyListAdapter(listView);
        refreshLayout.setRefreshComplete();
        // Load-more stays enabled while pages remain; for example, page 2 of 5 keeps it on and
        // page 5 of 5 turns it off.
        refreshLayout.setLoadDataEnable(currentPage < result.getnMaxPage());
    }

    /**
     * 刷新列表
     *
     * @param view 列表
     */
    private void notifyListAdapter(AbsListView view) {
        final ListAdapter adapter = view.getAdapter();
        BaseAdapter baseAdapter;
        // A wrapping adapter, such as one adding header or footer views, is unwrapped to reach the
        // BaseAdapter that owns notifyDataSetChanged.
        if (adapter instanceof WrapperListAdapter) {
            baseAdapter = (BaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
        } else {
            baseAdapter = (BaseAdapter) adapter;
        }
        baseAdapter.notifyDataSetChanged();
    }
}
