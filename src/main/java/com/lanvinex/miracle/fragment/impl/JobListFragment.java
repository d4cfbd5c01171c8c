/*
 * Shows a paged, pull-to-refresh list of jobs, optionally headed by an auto-scrolling ad banner,
 * and narrows it by job type, keyword or a JobSearch filter. The arguments bundle decides banner
 * mode, the job type and whether the hot-job method is called, and setListeners starts the first
 * loadData. In banner mode each refresh fetches the ad list first, and handleAdResult requests
 * page 1 of the jobs only after the ads succeed, so ads and jobs always arrive in that order. Job
 * results come back through static callback classes into handleJobListResult, which merges pages
 * into the shared jobs list behind the adapter. The search and subscription screens report back
 * through onActivityResult, which resets the keyword or filter and reloads.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.mode.DataManager;
import com.lanvinex.miracle.mode.listener.DataListener;
import com.lanvinex.miracle.model.AdBanner;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.JobHeadData;
import com.lanvinex.miracle.model.JobSearch;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.HeadPageAdapter;
import com.lanvinex.miracle.ui.adapter.JobListAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadLayout.OnLoadListener;
import com.lanvinex.miracle.view.RefreshLoadLayout.OnRefreshListener;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;
import com.lanvinex.miracle.view.ViewPagerIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 各类型的招聘信息列表
 *
 */
public class JobListFragment extends AbstractFragment implements
        OnItemClickListener, OnLoadListener, OnRefreshListener {

    /**
     * Argument keys read in createView; BANNER_KEY holds a string, and banner mode is on only when
     * that string equals "1".
     */
    public static final String BANNER_KEY = "banner";
    public static final String TYPE_KEY = "type";
    public static final String IS_HOT_KEY = "is_hot";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_JOB_RSS = 1023;
    public static final int REQUEST_SEARCH = 1024;

    private RefreshLoadLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private ImageButton searchButton;
    private ImageButton rssButton;

    /**
     * Backing list handed to JobListAdapter on the first successful load; later pages are added in
     * place and the adapter is only notified, so this reference must stay the same object.
     */
    private List<Job> jobs = new ArrayList<Job>();
    private List<AdBanner> adList = new ArrayList<AdBanner>();
    /**
     * Current search keyword; it is sent as strKeyWord only when non-empty, so an empty string or
     * null means no keyword filter.
     */
    private String keyWord = new String();

    private final int pageSize = 10;
    /**
     * Page number last reported by the server; onLoad asks for currentPage + 1, while a refresh
     * always asks for page 1.
     */
    private int currentPage = 1;

    private ViewPagerIndicator bannerIndicator;
    /**
     * Latest requests, kept so a new request or onDetach can cancel one that has not finished.
     */
    private MyAsyncTask jobListTask;
    private MyAsyncTask adTask;

    /**
     * Both come from the arguments: isBanner makes every refresh load ads before jobs, and isHot
     * switches to Job.getHotJobList and drops the type, keyword and filter parameters.
     */
    private boolean isBanner = false;
    private boolean isHot = false;

    /**
     * 职位类型
     */
    private int jobType = -1;

    /**
     * 广告banner宽度
     */
    private int bannerWidth = 0;

    /**
     * The bundle becomes the fragment arguments that createView later reads through mBundle.
     */
    public static JobListFragment newInstance(Bundle bundle) {
        JobListFragment jobListFragment = new JobListFragment();
        jobListFragment.setArguments(bundle);
        return jobListFragment;
    }

    /**
     * When non-null, its area, salary, type and trade IDs are added to every non-hot job request.
     */
    private JobSearch searchCondition; //筛选条件
    //不为空的话，认为是筛选。

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        setPageFunction(getString(R.string.job_list_page));

        // 接收传递过来的类型参数
        if (mBundle.containsKey(BANNER_KEY)) {
            // containsKey is checked first because equals is called on the stored string.
            isBanner = mBundle.getString(BANNER_KEY).equals("1");
        }
        if (mBundle.containsKey(TYPE_KEY)) {
            // When the key is absent jobType stays -1, and -1 means no nType parameter is sent.
            jobType = mBundle.getInt(TYPE_KEY, 0);
        }

        isHot = mBundle.getBoolean(IS_HOT_KEY, false);

        // The indicator is built here but joins the list only as a header, once ads have arrived.
        if (isBanner) {
            initBannerIndicator();
        }

        contentView = inflater.inflate(R.layout.job_list_fragment, container,
                false);
        listView = (ListView) contentView.findViewById(R.id.lv);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);

        searchButton = (ImageButton) contentView
                .findViewById(R.id.actionbar_ibt_search);
        rssButton = (ImageButton) contentView
                .findViewById(R.id.actionbar_ibt_right);
        emptyView = (TextView) contentView.findViewById(R.id.tv_nothing);
        TextView title = (TextView) contentView
                .findViewById(R.id.actionbar_back_tv_title);
        searchButton.setImageResource(R.drawable.icon_search);
        searchButton.setVisibility(View.VISIBLE);
        rssButton.setImageResource(R.drawable.ic_rss);
        rssButton.setVisibility(View.VISIBLE);

        title.setText(R.string.job_job);
        // Registration is paired with removeListener in onDetach.
        DataManager.getInstance().addListener(dataListener);
        return contentView;
    }

    private void initBannerIndicator() {
        bannerIndicator = new ViewPagerIndicator(getActivity().getApplicationContext());
        // Screen width becomes the banner width; handleAdResult derives the banner height from it.
        bannerWidth = ((MiracleApp) getActivity().getApplication()).getScreenWidth();
        bannerIndicator.enableAutoScroll(true);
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
        // The first load runs only after the refresh and load listeners are attached.
        loadData();
    }

    public void loadData() {
        // Posting defers setRefreshing until the layout's message queue runs; the request below
        // starts at once.
        refreshLayout.post(new JobListLoadRunnable(this));
        if (isBanner) {
            loadAdData();
        } else {
            loadJobList(false);
        }
    }

    @Override
    public void onRefresh() {
        // Same request path as loadData, without posting the spinner, since a pull already shows
        // it.
        if (isBanner) {
            loadAdData();
        } else {
            loadJobList(false);
        }
    }

    @Override
    public void onLoad() {
        // Only the next job page is fetched; ads are not reloaded.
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
                // Opens SubActivity with fragment ID 41; its reply arrives as REQUEST_SEARCH.
                bundle.putInt("FragmentID", 41);
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SEARCH);
                break;
            case R.id.actionbar_ibt_right:
                openRssSettings(jobType);
                 break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // ListView positions count header views (the ad banner), so they are subtracted to index
        // jobs; a tap on the banner gives a negative index and is ignored.
        int position1 = position - listView.getHeaderViewsCount();
        if (position1 < 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("job_detail_item",
                jobs.get(position1));
        // Opens the detail screen with fragment ID 31, passing the tapped Job as a Serializable.
        navigationToSecondActivity(31, bundle);
    }

    private void loadAdData() {
        // An unfinished ad request is cancelled so only the newest result updates the screen.
        if (null != adTask && adTask.getStatus() != Status.FINISHED) {
            adTask.cancel(true);
        }
        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nUserID", UserSession.getUserId());
        adTask = new MyAsyncTask(getActivity().getApplicationContext());
        adTask.setCallback(new JobListAdCallback(this));
        // The result goes to JobListAdCallback, then handleAdResult, which then starts the job
        // request.
        adTask.setParams(params)
                .setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT)
                .setMethod("Job.getAdList").execute();

    }

    private void loadJobList(boolean isLoad) {
        if (null != jobListTask && jobListTask.getStatus() != Status.FINISHED) {
            jobListTask.cancel(true);
        }
        final TreeMap<String, String> params = new TreeMap<String, String>();
        // Example: with currentPage 3, a load sends nPage "4"; any refresh sends "1".
        params.put("nPage", String.valueOf(isLoad ? currentPage + 1 : 1));
        params.put("nPageSize", String.valueOf(pageSize));
        params.put("nUserID", UserSession.getUserId());
        // Hot mode sends only paging and user ID.
        if (!isHot) {
            if (jobType != -1) {
                params.put("nType", String.valueOf(jobType));
            }
            // TextUtils.isEmpty also treats null as empty, which covers the keyword being set to
            // null after a subscription result.
            if (!TextUtils.isEmpty(this.keyWord)) {
                params.put("strKeyWord", this.keyWord);
            }

            // For area, salary and trade, 0 and -1 both mean unset; for type only -1 does, so 0 is
            // sent. A filter type replaces the jobType set above, because TreeMap.put overwrites
            // the key.
            if (searchCondition != null) {
                if (searchCondition.getnAreaID() != 0
                        && searchCondition.getnAreaID() != -1) {
                    params.put("nAreaID", String.valueOf(searchCondition
                            .getnAreaID()));
                }
                if (searchCondition.getnSalaryID() != 0
                        && searchCondition.getnSalaryID() != -1) {
                    params.put("nSalaryID", String.valueOf(searchCondition
                            .getnSalaryID()));
                }
                if (searchCondition.getnType() != -1) {
                    params.put("nType",String.valueOf(searchCondition.getnType()));
                }
                if (searchCondition.getnTradeID() != 0
                        && searchCondition.getnTradeID() != -1) {
                    params.put("nTradeID", String.valueOf(searchCondition
                            .getnTradeID()));
                }
            }
        }

        jobListTask = new MyAsyncTask(mContext);
        jobListTask.setCallback(new JobListJobCallback(this));
        jobListTask.setParams(params)
                .setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT)
                .setMethod(!isHot ? "Job.getJobList" : "Job.getHotJobList")
                .execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_JOB_RSS:
                    // A JobSearch from the subscription screen replaces any keyword and reloads,
                    // including ads in banner mode.
                    if (data != null
                            && data.hasExtra("job_rss")) {
                        Serializable s = data
                                .getSerializableExtra("job_rss");
                        if (s instanceof JobSearch) {
                            keyWord = null;
                            searchCondition = (JobSearch) s;
                            loadData();
                        }
                    }
                    break;
                case REQUEST_SEARCH:
                    // Same non-empty keyword as now: break without reloading. Missing, null or
                    // empty key: keyword cleared and unfiltered reload. Example: keyWord "java",
                    // reply "java" gives nothing; reply "" gives keyWord "" and a reload.
                    // searchCondition is cleared too, so keyword and filter are never combined.
                    String key = null;
                    if (data != null
                            && data.hasExtra("search_key_word")) {
                        key = data.getStringExtra("search_key_word");
                        if (!TextUtils.isEmpty(key) && key.equals(keyWord)) {
                            break;
                        }
                    }
                    keyWord = TextUtils.isEmpty(key) ? new String() : key;
                    searchCondition = null;
                    loadData();
                    break;
            }

        }
    };

    /**
     * Invoke after JobList onLoad or onRefresh
     *
     * @param result
     */
    private void handleJobListResult(Result<Object> result) {
        // The spinner is stopped before the outcome is checked, so it ends on success and failure
        // alike.
        refreshLayout.setRefreshComplete();
        if (result != null && result.getnFlag() == 1) {
            // The page number comes from the server; page 1 means a fresh list, so old rows are
            // cleared, and any other page is appended.
            currentPage = result.getnCurPage();
            if (currentPage == 1) {
                jobs.clear();
            }
            jobs.addAll(result.getArrJobList());
            // The adapter is created once around jobs; later results only notify it.
            if (listView.getAdapter() == null) {
                JobListAdapter adapter = new JobListAdapter(getActivity()
                        .getApplicationContext(), jobs);
                listView.setAdapter(adapter);
            } else {
                notifyAdapter(listView);
            }
            // Load-more is turned off once the current page reaches the max page, e.g. nCurPage 3
            // and nMaxPage 3.
            refreshLayout.setLoadDataEnable(currentPage >= result.getnMaxPage() ? false
                    : true);
        } else {
            ToastUtil.show(mContext, result.getStrError());
        }
        // After a failure the empty view shows only if nothing was loaded before.
        emptyView.setVisibility(jobs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Invoke After AdList onRefresh or onLoad
     *
     * @param result
     */
    private void handleAdResult(Result<Object> result) {
        if (result != null && result.getnFlag() == 1) {
            // adList is rebuilt from each returned entry's image and URL.
            adList.clear();
            List<JobHeadData> resultAdList = result.getArrAdList();
            AdBanner adBanner = null;
            for (JobHeadData adBannerApiModel : resultAdList) {
                adBanner = new AdBanner(adBannerApiModel.getStrAdImage(),
                        adBannerApiModel.getStrAdUrl());
                adList.add(adBanner);
            }
            if (!adList.isEmpty()) {
                // Banner height is bannerWidth times the first ad's height/width ratio; for a
                // 640x200 image and a 1080 px screen that is 1080 × 0.3125 = 337.5, cast down to
                // 337.
                JobHeadData adBanner1 = resultAdList.get(0);
                float rawW = adBanner1.getnAdImageWidth();
                float rawH = adBanner1.getnAdImageheight();
                float adRatio = rawH / rawW;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        bannerWidth,
                        (int) (adRatio * bannerWidth));
                bannerIndicator.setInLayoutParam(lp);
                // The header is added once; later refreshes reuse the same indicator.
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(bannerIndicator);
                }
                ViewPager viewPager = bannerIndicator.getViewPager();
                // HeadPageAdapter is built on adList, so later refreshes only notify it.
                if (viewPager.getAdapter() == null) {
                    viewPager.setAdapter(new HeadPageAdapter(getActivity(), adList));
                } else {
                    viewPager.getAdapter().notifyDataSetChanged();
                }

                bannerIndicator.updateIndicator();
            }
            // Jobs load only after ads succeed, and the spinner is left running for
            // handleJobListResult to stop.
            loadJobList(false);
        } else {
            ToastUtil.show(mContext, result.getStrError());
            // On failure no job request follows, so the spinner must be stopped here.
            refreshLayout.setRefreshComplete();
        }

    }

    /**
     * 打开订阅页面
     *
     * @param type 职位类型
     */
    private void openRssSettings(int type) {
        Bundle bundle = new Bundle();
        // jobType 34 is passed on as 1, 120 as 0, and any other value as -1; the subscription
        // screen uses fragment ID 36 and replies as REQUEST_JOB_RSS.
        switch (jobType) {
            case 34:
                bundle.putInt(TYPE_KEY, 1);
                break;
            case 120:
                bundle.putInt(TYPE_KEY, 0);
                break;
            default:
                bundle.putInt(TYPE_KEY, -1);
                break;
        }

        bundle.putInt("FragmentID", 36);
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_JOB_RSS);
    }

    /**
     * 当已经投递后，更新投递状态
     *
     * @param nPositionId
     * @param sendStatus
     */
    protected void updateSendStatus(int nPositionId, int sendStatus) {
        // A position ID of 0 is treated as no job.
        if (0 == nPositionId) {
            return;
        }

        if (null != jobs && jobs.size() > 0) {
            // Only the first job with a matching position ID gets the new status, then the list is
            // redrawn.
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
        // Nulling refreshLayout below is what the callbacks and the runnable check, so results
        // that arrive after detach are dropped.
        DataManager.getInstance().removeListener(dataListener);
        dataListener = null;
        searchCondition = null;
        keyWord = null;
        listView = null;
        refreshLayout = null;
        bannerIndicator = null;
        emptyView = null;
        rssButton = null;
        searchButton = null;

        // Only unfinished tasks are cancelled and released; finished ones stay referenced.
        if (null != jobListTask && Status.FINISHED != jobListTask.getStatus()) {
            jobListTask.cancel(true);
            jobListTask = null;
        }

        if (null != adTask && Status.FINISHED != adTask.getStatus()) {
            adTask.cancel(true);
            adTask = null;
        }
    }

    /**
     * 【数据监听】
     */
    private DataListener dataListener = new JobListDataListener(this);

    /** Result of Job.getAdList. */
    static class JobListAdCallback implements com.lanvinex.miracle.nets.CompleteListener {
        private final JobListFragment fragment;

        JobListAdCallback(JobListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(Result<Object> result) {
            // A null refreshLayout means onDetach has run, so the ad result is dropped instead of
            // touching released views.
            if (fragment.refreshLayout != null) {
                fragment.handleAdResult(result);
            }
        }
    }

    /** Result of Job.getJobList or Job.getHotJobList. */
    static class JobListJobCallback implements com.lanvinex.miracle.nets.CompleteListener {
        private final JobListFragment fragment;

        JobListJobCallback(JobListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(Result<Object> result) {
            // Same detach guard as the ad callback, for job results.
            if (fragment.refreshLayout != null) {
                fragment.handleJobListResult(result);
            }
        }
    }

    /** Shows the refresh spinner once the layout is ready; the request itself starts at once. */
    static class JobListLoadRunnable implements Runnable {
        private final JobListFragment fragment;

        JobListLoadRunnable(JobListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Skips the spinner if the fragment was detached before the post ran.
            if (fragment.refreshLayout != null) {
                fragment.refreshLayout.setRefreshing(true);
            }
        }
    }
}
