/*
 * Shows a paged list of jobs that match a search, fetched with the Job.getJobList request. The
 * search comes from the argument bundle under searchFilterKey, either as a keyword String or as a
 * JobSearch whose set IDs become request parameters. bindListeners starts the first load. A
 * pull-down refresh asks for page 1 and a pull-up load asks for the page after currentPage.
 * onJobsLoaded takes each response, merges it into the one jobs list that the adapter reads, and
 * updates paging and the empty view. Starting a new request cancels any unfinished one, so only
 * the latest response is awaited.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.JobSearch;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.JobListAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * @category 工作搜索结果列表
 */
public class JobSearchResultFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    /**
     * Argument key whose value is either a keyword String or a JobSearch; resolveSearchText treats
     * every non-String value as a JobSearch.
     */
    public static final String searchFilterKey = "search_filter";

    private ListView listView;
    private TextView emptyView;
    RefreshLoadLayout refreshLayout;

    /**
     * Page number the server last reported as loaded, starting at 1; a pull-up request asks for
     * currentPage + 1.
     */
    private int currentPage = 1;
    private final int pageSize = 10;
    /**
     * This list instance is handed to JobListAdapter and is only cleared and appended to, never
     * replaced, so the adapter always sees the current data.
     */
    private List<Job> jobs = new ArrayList<>();
    /**
     * Holds the in-flight job-list request so a newer request or onDetach can cancel it.
     */
    private MyAsyncTask loadTask;
    private MyAsyncTask secondTask;

    /**
     * An empty keyword means no strKeyWord parameter is sent.
     */
    private String keyword = new String();
    /**
     * Stays null when the argument is a String or missing, and then no filter IDs are sent.
     */
    private JobSearch jobSearch;

    public static JobSearchResultFragment newInstance(Bundle bundle) {
        JobSearchResultFragment fragment = new JobSearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets keyword or jobSearch as a side effect; the returned text is not used here, but both
        // fields must be set before requestJobs builds its parameters.
        setPageFunction(getString(R.string.job_list_page));

        resolveSearchText();

        contentView = inflater.inflate(R.layout.job_list_fragment, container, false);

        listView = (ListView) contentView.findViewById(R.id.lv);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
        emptyView = (TextView) contentView.findViewById(R.id.tv_nothing);

        TextView titleTextView = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        titleTextView.setText(R.string.job_job);

        return contentView;
    }

    /**
     * Returns "" when the key is absent; for a String it stores and returns it; otherwise it
     * stores the JobSearch and returns its trade name, or "" when that is empty.
     */
    private String resolveSearchText() {
        if (!mBundle.containsKey(searchFilterKey)) {
            return "";
        }

        Object obj = mBundle.get(searchFilterKey);
        if (obj instanceof String) {
            keyword = (String) obj;
            return keyword;
        }

        jobSearch = (JobSearch) obj;
        return TextUtils.isEmpty(jobSearch.getStrTradeName()) ? "" : jobSearch.getStrTradeName();
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        contentView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
        refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(ImageLoader.getInstance(), false, true, null, refreshLayout));
        // The first load starts only after the refresh and load listeners are attached.
        refreshData();
    }

    public void refreshData() {
        // The runnable is queued on the layout's message queue, while the request itself starts at
        // once.
        refreshLayout.post(new RefreshRunnable(this));
        requestJobs(false);
    }

    @Override
    public void onRefresh() {
        requestJobs(false);
    }

    @Override
    public void onLoad() {
        requestJobs(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                popBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Subtracts list header rows so the position maps to an index in jobs; with one header,
        // position 1 is jobs[0].
        int index = position - listView.getHeaderViewsCount();
        bundle.putSerializable("job_detail_item", jobs.get(index));
        // Sends the tapped Job, serialized under "job_detail_item", to the next screen.
        navigationToSecondActivity(31, bundle);
    }

    private void requestJobs(boolean isPullUp) {
        // Cancels an unfinished request so a stale page cannot arrive after a newer one.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }

        TreeMap<String, String> params = new TreeMap<>();
        // Example: with currentPage 3, a pull-up asks for page 4, and a refresh always asks for
        // page 1.
        params.put("nPage", String.valueOf(isPullUp ? currentPage + 1 : 1));
        params.put("nPageSize", String.valueOf(pageSize));
        params.put("nUserID", UserSession.getUserId());

        if (!TextUtils.isEmpty(keyword)) {
            params.put("strKeyWord", keyword);
        }

        if (jobSearch != null) {
            // Area, salary and trade treat both 0 and -1 as not set; nType skips only -1, so a
            // type of 0 is still sent.
            if (jobSearch.getnAreaID() != 0 && jobSearch.getnAreaID() != -1) {
                params.put("nAreaID", String.valueOf(jobSearch.getnAreaID()));
            }
            if (jobSearch.getnSalaryID() != 0 && jobSearch.getnSalaryID() != -1) {
                params.put("nSalaryID", String.valueOf(jobSearch.getnSalaryID()));
            }
            if (jobSearch.getnType() != -1) {
                params.put("nType", String.valueOf(jobSearch.getnType()));
            }
            if (jobSearch.getnTradeID() != 0 && jobSearch.getnTradeID() != -1) {
                params.put("nTradeID", String.valueOf(jobSearch.getnTradeID()));
            }
        }

        loadTask = new MyAsyncTask(mContext);
        loadTask.setCallback(new JobsCallback(this, isPullUp));
        loadTask.setParams(params).setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT).setMethod("Job.getJobList").
                execute();
    }

    /**
     * The page state comes from the server's nCurPage, not from the request, so page 1 replaces
     * the list and any other page is appended. Example: nCurPage 2 with nMaxPage 2 appends and
     * then turns load-more off.
     */
    final void onJobsLoaded(Result<Object> result, boolean isPullUp) {
        // Ends the refresh or load indicator on both success and failure.
        refreshLayout.setRefreshComplete();
        if (result != null && result.getnFlag() == 1) {
            currentPage = result.getnCurPage();
            if (currentPage == 1) {
                jobs.clear();
            }
            jobs.addAll(result.getArrJobList());

            // The first successful response attaches the adapter over jobs; later ones only notify
            // it.
            if (listView.getAdapter() == null) {
                final JobListAdapter jobListAdapter = new JobListAdapter(getActivity().getApplicationContext(), jobs);
                listView.setAdapter(jobListAdapter);
            } else {
                notifyAdapterChanged(listView);
            }

            // Load-more stays enabled only while pages remain beyond the current one.
            refreshLayout.setLoadDataEnable(currentPage < result.getnMaxPage());
        } else {
            // Shows the server's error text; the list keeps its previous contents.
            ToastUtil.show(mContext, result.getStrError());
        }
        // Runs after either branch, so a failed first load still shows the empty view.
        emptyView.setVisibility(jobs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Drops view and filter references and cancels unfinished requests when the fragment leaves
     * its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        jobSearch = null;
        keyword = null;
        listView = null;
        refreshLayout = null;
        emptyView = null;
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (secondTask != null && secondTask.getStatus() != AsyncTask.Status.FINISHED) {
            secondTask.cancel(true);
            secondTask = null;
        }

    }
}
