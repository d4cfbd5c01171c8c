/*
 * Shows the paged job list for one special topic, whose ID comes from the SPECIAL_ID_KEY argument
 * and is sent as nTopicID with each Job.getJobList request. Refresh asks for page 1 and load-more
 * for the page after the last one the server reported. Results come back through
 * SpecialJobCallback into handleJobListResult, which merges pages into the jobs list behind the
 * adapter and sets the title from the topic in the response. The search and subscription buttons
 * open SubActivity screens with startActivity, so nothing they return reloads this list.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.mode.DataManager;
import com.lanvinex.miracle.mode.listener.DataListener;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.SpecialTopic;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.JobListAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadLayout.OnLoadListener;
import com.lanvinex.miracle.view.RefreshLoadLayout.OnRefreshListener;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 包括专题的招聘信息列表
 *
 */
public class JobListWithSpecialFragment extends AbstractFragment implements
        OnItemClickListener, OnLoadListener, OnRefreshListener {

    /**
     * Argument key; the value is read with getString and sent as nTopicID.
     */
    public static final String SPECIAL_ID_KEY = "special_id";

    private RefreshLoadLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private TextView titleView;
    private ImageButton searchButton;
    private ImageButton rssButton;

    /**
     * Backing list for JobListAdapter; pages are added in place, so the reference must stay the
     * same.
     */
    private List<Job> jobs = new ArrayList<Job>();

    private final int pageSize = 10;
    /**
     * Last page the server reported; load-more requests the one after it.
     */
    private int currentPage = 1;

    /**
     * Kept so a new request or onDetach can cancel one still running.
     */
    private MyAsyncTask jobListTask;

    public static JobListWithSpecialFragment newInstance(Bundle bundle) {
        JobListWithSpecialFragment jobListFragment = new JobListWithSpecialFragment();
        jobListFragment.setArguments(bundle);
        return jobListFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        setPageFunction(getString(R.string.job_list_page));
        contentView = inflater.inflate(R.layout.job_list_fragment, container,
                false);
        listView = (ListView) contentView.findViewById(R.id.lv);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
        searchButton = (ImageButton) contentView
                .findViewById(R.id.actionbar_ibt_search);
        rssButton = (ImageButton) contentView
                .findViewById(R.id.actionbar_ibt_right);
        emptyView = (TextView) contentView.findViewById(R.id.tv_nothing);
        titleView = (TextView) contentView
                .findViewById(R.id.actionbar_back_tv_title);
        searchButton.setImageResource(R.drawable.icon_search);
        searchButton.setVisibility(View.VISIBLE);
        rssButton.setImageResource(R.drawable.ic_rss);
        rssButton.setVisibility(View.VISIBLE);

        // Without a topic ID popBack is requested, though the view is still built and returned
        // here.
        if (!mBundle.containsKey(SPECIAL_ID_KEY)) {
            popBack();
        }
        // Registration is paired with removeListener in onDetach.
        DataManager.getInstance().addListener(dataListener);
        return contentView;
    }

    @Override
    public void setListeners() {
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        searchButton.setOnClickListener(this);
        rssButton.setOnClickListener(this);
        this.contentView.findViewById(R.id.actionbar_back_bt)
                .setOnClickListener(this);
        refreshLayout
                .setViewOnScrollListener(new RefreshLoadOnScrollListener(ImageLoader.getInstance(),
                        false, true, null, refreshLayout));
        // The first load starts only after the refresh and load listeners are set.
        loadData();
    }

    public void loadData() {
        // Posting shows the spinner once the layout's queue runs; the request starts right away.
        refreshLayout.post(new SpecialLoadRunnable(this));
        loadJobList(false);
    }

    @Override
    public void onRefresh() {
        loadJobList(false);
    }

    @Override
    public void onLoad() {
        loadJobList(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                popBack();
                break;
            case R.id.actionbar_ibt_search:
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID",
                        41);
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                intent.putExtras(bundle);
                // Started without a request code, so no search reply comes back to this fragment.
                startActivity(intent);
                break;
            case R.id.actionbar_ibt_right:
                Bundle bundle1 = new Bundle();
                // The subscription screen always gets type -1 from here.
                bundle1.putInt(JobListFragment.TYPE_KEY, -1);
                bundle1.putInt("FragmentID",
                        36);
                Intent intent1 = new Intent();
                intent1.setClass(mContext, SubActivity.class);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions include any list header views, so they are subtracted before indexing jobs.
        int position1 = position - listView.getHeaderViewsCount();
        Bundle bundle = new Bundle();
        bundle.putSerializable("job_detail_item",
                jobs.get(position1));
        navigationToSecondActivity(31, bundle);
    }

    private void loadJobList(boolean isLoad) {
        if (null != jobListTask && jobListTask.getStatus() != Status.FINISHED) {
            jobListTask.cancel(true);
        }
        final TreeMap<String, String> params = new TreeMap<String, String>();
        // Example: currentPage 2 with a load sends nPage "3"; a refresh sends "1".
        params.put("nPage", String.valueOf(isLoad ? currentPage + 1 : 1));
        params.put("nPageSize", String.valueOf(pageSize));
        params.put("nUserID", UserSession.getUserId());
        // The topic ID must have been stored as a String in the arguments.
        params.put("nTopicID", mBundle.getString(SPECIAL_ID_KEY));
        jobListTask = new MyAsyncTask(mContext);
        jobListTask.setCallback(new SpecialJobCallback(this));
        jobListTask.setParams(params)
                .setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT)
                .setMethod("Job.getJobList").execute();
    }

    /**
     * Invoke after JobList onLoad or onRefresh
     *
     * @param result
     */
    private void handleJobListResult(Result<Object> result) {
        // Stopped first so the spinner ends whether or not the request succeeded.
        refreshLayout.setRefreshComplete();
        if (result != null && result.getnFlag() == 1) {
            // Page 1 means a fresh list, so old rows are cleared; other pages are appended after
            // the title is updated.
            currentPage = result.getnCurPage();
            if (currentPage == 1) {
                jobs.clear();
            }

            // 显示当前页的标题
            showTopicTitle(result.getArrTopic());

            jobs.addAll(result.getArrJobList());

            // The adapter is created once around jobs; later results only notify it.
            if (listView.getAdapter() == null) {
                JobListAdapter adapter = new JobListAdapter(getActivity()
                        .getApplicationContext(), jobs);
                listView.setAdapter(adapter);
            } else {
                notifyAdapter(listView);
            }
            // Load-more is disabled once the reported page reaches the max page.
            refreshLayout.setLoadDataEnable(currentPage >= result.getnMaxPage() ? false
                    : true);
        } else {
            ToastUtil.show(mContext, result.getStrError());
        }
        // After a failure the empty view shows only if no rows remain from before.
        emptyView.setVisibility(jobs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The title changes only when the response has a topic with a non-empty name; otherwise the
     * previous title stays.
     */
    private void showTopicTitle(SpecialTopic specialTopic) {
        if (specialTopic != null) {
            String text = specialTopic.getStrTopicName();
            if (!TextUtils.isEmpty(text)) {
                titleView.setText(text);
            }
        }
    }

    /**
     * 当已经投递后，更新投递状态
     *
     * @param nPositionId
     * @param sendStatus
     */
    protected void updateSendStatus(int nPositionId, int sendStatus) {
        // Zero is treated as no job; only the first matching job is updated, then the list
        // redraws.
        if (0 == nPositionId) {
            return;
        }

        if (null != jobs && jobs.size() > 0) {
            for (int i = 0; i < jobs.size(); i++) {
                if (jobs.get(i).getnPositionID() == nPositionId) {
                    jobs.get(i).setnSendStatus(sendStatus);
                    break;
                }
            }
            if (null != listView) {
                notifyAdapter(listView);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling refreshLayout makes the callback and runnable ignore results that arrive after
        // detach.
        DataManager.getInstance().removeListener(dataListener);
        listView = null;
        refreshLayout = null;
        emptyView = null;
        rssButton = null;
        searchButton = null;
        // Only unfinished requests are cancelled and released.
        if (null != jobListTask && Status.FINISHED != jobListTask.getStatus()) {
            jobListTask.cancel(true);
            jobListTask = null;
        }
    }

    /**
     * 【数据监听】
     */
    private DataListener dataListener = new SpecialDataListener(this);

    /** Result of Job.getJobList for the topic. */
    static class SpecialJobCallback implements com.lanvinex.miracle.nets.CompleteListener {
        private final JobListWithSpecialFragment fragment;

        SpecialJobCallback(JobListWithSpecialFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(Result<Object> result) {
            // Drops the result when the fragment has already detached.
            if (fragment.refreshLayout != null) {
                fragment.handleJobListResult(result);
            }
        }
    }

    /** Shows the refresh spinner once the layout is ready; the request itself starts at once. */
    static class SpecialLoadRunnable implements Runnable {
        private final JobListWithSpecialFragment fragment;

        SpecialLoadRunnable(JobListWithSpecialFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Skips the spinner if the fragment detached before the post ran.
            if (fragment.refreshLayout != null) {
                fragment.refreshLayout.setRefreshing(true);
            }
        }
    }
}
