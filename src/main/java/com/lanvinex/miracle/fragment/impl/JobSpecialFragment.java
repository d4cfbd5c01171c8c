/*
 * Builds the job-topics home screen: one ListView whose header rows are an ad banner pager, a
 * topic grid pager and a hot-jobs title row, with hot jobs below them. Loading runs as a chain in
 * which requestAds leads to onAdsLoaded, which calls requestTopics, whose result reaches
 * onTopicsLoaded, which calls requestHotJobs, which ends in onHotJobsLoaded. A failed or empty ad
 * or topic response ends the refresh and stops the chain at that step. The header count at each
 * step lets a repeated refresh reuse the headers without adding them again. Pull-down refresh
 * restarts the whole chain; load-more is turned off. A DataListener is registered with DataManager
 * when the views are built and removed in onDetach.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.AdBanner;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.JobHeadData;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.SpecialTopic;
import com.lanvinex.miracle.mode.DataManager;
import com.lanvinex.miracle.mode.listener.DataListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.HeadPageAdapter;
import com.lanvinex.miracle.ui.adapter.JobHotGridAdapter;
import com.lanvinex.miracle.ui.adapter.JobListAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * @category 职位专题list主页
 */
public class JobSpecialFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Built in initIndicators and added as the first list header once ads arrive.
     */
    private ViewPagerIndicator bannerIndicator; // Banner广告轮播控件
    /**
     * Added as the second list header once topics arrive.
     */
    private ViewPagerIndicator topicIndicator;

    private ListView listView; // 热门job列表
    /**
     * Kept so updateSendStatus can notify the adapter directly.
     */
    private JobListAdapter jobAdapter;
    private MyAsyncTask hotJobsTask; // 热门的Job请求任务线程

    private Button backButton;
    private ImageButton searchButton;
    private ImageButton rssButton;

    RefreshLoadLayout refreshLayout;

    private MyAsyncTask adTask; // 广告页task
    private MyAsyncTask topicTask; // 专题栏目task

    private int currentPage = 1; // 当前页
    /**
     * Page size sent as nPageSize for the hot-jobs request.
     */
    private int pageSize = 20; // 每页加载job数量
    private int selectedId = -1;

    /**
     * Shared with JobListAdapter; it is cleared and refilled in place, never replaced.
     */
    private List<Job> hotJobs = new ArrayList<>(); // jobList数据
    private List<AdBanner> adItems = new ArrayList<>(); // 广告item
    /**
     * Each inner list is one pager page of at most 8 topics.
     */
    private List<List<SpecialTopic>> topicPages = new ArrayList<>(); // Grid分页
    // item

    private DataListener jobChangeListener = new HotDataListener(this);

    /**
     * Screen width read from MiracleApp in initIndicators; the banner and topic header sizes are
     * derived from it.
     */
    private int screenWidth = 0;

    public static JobSpecialFragment newInstance(Bundle bundle) {
        JobSpecialFragment fragment = new JobSpecialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_hot_of_jobs_list, null);
        // Builds the views and also starts the first load.
        initViews();

        return contentView;
    }

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.fragment_hot_jobs_list_lv);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.fragment_hot_jobs_list_p2rv);

        backButton = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        searchButton = (ImageButton) contentView.findViewById(R.id.actionbar_ibt_search);
        rssButton = (ImageButton) contentView.findViewById(R.id.actionbar_ibt_right);
        TextView titleTextView = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);

        searchButton.setImageResource(R.drawable.icon_search);
        searchButton.setVisibility(View.VISIBLE);
        rssButton.setImageResource(R.drawable.ic_rss);
        rssButton.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.job_job_special);

        // Registered here and removed in onDetach.
        DataManager.getInstance().addListener(jobChangeListener);

        // Listeners and indicators are set up before loadData, so the response handlers find
        // bannerIndicator, topicIndicator and screenWidth ready.
        bindListeners();
        initIndicators();
        loadData();
    }

    private void loadData() {
        reloadAll();
    }

    public void reloadAll() {
        // Queues the runnable on the layout and then starts the chain with the ad request.
        refreshLayout.post(new ReloadRunnable(this));

        requestAds();
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh reruns the full ad, topic and hot-jobs chain.
        requestAds();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh starts loads; the hot jobs are requested with isPullUp false
        // only.
        refreshLayout.setLoadDataEnable(false);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        rssButton.setOnClickListener(this);
    }

    private void initIndicators() {
        bannerIndicator = new ViewPagerIndicator(getActivity().getApplicationContext());
        screenWidth = ((MiracleApp) getActivity().getApplication()).getScreenWidth();
        bannerIndicator.enableAutoScroll(true);

        topicIndicator = new ViewPagerIndicator(getActivity().getApplicationContext());
        topicIndicator.enableAutoScroll(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Three headers come before the jobs, so position 3 is hotJobs[0]. Tapping a header gives
        // a negative index, and the catch keeps that tap from crashing.
        int index = position - listView.getHeaderViewsCount();
        try {
            bundle.putSerializable("job_detail_item", hotJobs.get(index));
            navigationToSecondActivity(31, bundle);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知adapter刷新内容
     */
    public void notifyAdapterChanged(AbsListView absListView) {
        // Once headers are added, ListView returns a wrapping adapter, so the wrapped BaseAdapter
        // is taken out before it is notified.
        ListAdapter adapter = absListView.getAdapter();
        BaseAdapter adter = adapter instanceof WrapperListAdapter ? (BaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter() : (BaseAdapter) adapter;
        adter.notifyDataSetChanged();
    }

    /**
     * 广告页
     */
    private void requestAds() {
        // Cancels an unfinished ad request so that only the newest chain continues.
        if (adTask != null && adTask.getStatus() != AsyncTask.Status.FINISHED) {
            adTask.cancel(true);
        }

        TreeMap<String, String> params = new TreeMap<>();
        params.put("nUserID", UserSession.getUserId());

        adTask = new MyAsyncTask(getActivity().getApplicationContext());
        adTask.setCallback(new AdsCallback(this));
        adTask.setParams(params).setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT).setMethod("Job.getAdList")
                .execute();
    }

    /**
     * Turns each JobHeadData into an AdBanner. An empty list ends the refresh without requesting
     * topics or hot jobs.
     */
    private void onAdsLoaded(Result<Object> result) {
        if (result == null || result.getnFlag() != 1) {
            ToastUtil.show(mContext, result.getStrError());
            refreshLayout.setRefreshComplete();
            return;
        }

        // Cleared before refilling, so repeated refreshes do not pile up old banners.
        adItems.clear();
        List<JobHeadData> topItems = result.getArrAdList();
        for (JobHeadData topItem : topItems) {
            AdBanner adItem = new AdBanner(topItem.getStrAdImage(), topItem.getStrAdUrl());
            adItems.add(adItem);
        }

        if (adItems.isEmpty()) {
            refreshLayout.setRefreshComplete();
            return;
        }

        JobHeadData topItem = topItems.get(0);
        float imageWidth = topItem.getnAdImageWidth();
        float imageHeight = topItem.getnAdImageheight();
        float ratio = imageHeight / imageWidth;
        // The banner is sized to full screen width and half as tall, for example 1080 × 540.
        RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(screenWidth, screenWidth / 2);
        bannerIndicator.setInLayoutParam(adLp);

        // Added only when the list has no headers, so the banner is always header 0 and a refresh
        // does not add it twice.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(bannerIndicator);
        }

        ViewPager viewPager = bannerIndicator.getViewPager();
        // A new HeadPageAdapter is set on every successful load.
        viewPager.setAdapter(new HeadPageAdapter(getActivity(), adItems));
        viewPager.getAdapter().notifyDataSetChanged();
        bannerIndicator.updateIndicator();

        viewPager.setCurrentItem(0);
        // Keeps every banner page alive in the pager.
        viewPager.setOffscreenPageLimit(adItems.size());
        // Next link in the chain: topics are requested only after ads succeed.
        requestTopics();
    }

    /**
     * 请求专题栏目
     */
    private void requestTopics() {
        if (topicTask != null && topicTask.getStatus() != AsyncTask.Status.FINISHED) {
            topicTask.cancel(true);
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("nUserID", UserSession.getUserId());

        topicTask = new MyAsyncTask(getActivity().getApplicationContext());
        topicTask.setCallback(new TopicsCallback(this));
        topicTask.setParams(params).setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT).setMethod("Job.getTopicList")
                .execute();
    }

    /**
     * Splits the topics into pager pages, sizes and fills the topic header, then requests hot
     * jobs. A failure ends the refresh and stops the chain.
     */
    final void onTopicsLoaded(Result<Object> result) {
        if (result == null || result.getnFlag() != 1) {
            ToastUtil.show(mContext, result.getStrError());
            refreshLayout.setRefreshComplete();
            return;
        }
        // Cleared before refilling, so a refresh rebuilds the pages from scratch.
        topicPages.clear();

        List<SpecialTopic> topicItems = result.getArrTopicList();
        // 没有专题返回时，直接结束刷新
        if (topicItems.isEmpty()) {
            // Hot jobs are not requested in this case.
            refreshLayout.setRefreshComplete();
            return;
        }

        int count = topicItems.size();
        // 超过8个分多页显示
        if (count >= 8) {
            // Rounds up to whole pages. Example: 13 topics give (13+7)/8 = 2 pages, [0,8) and
            // [8,13); exactly 8 topics give one page.
            int page = (count + 7) / 8;
            for (int x = 0; x < page; x++) {
                int start = x * 8;
                int end = (x + 1) * 8;
                if (end > count) {
                    end = count;
                }
                // subList returns a view over topicItems, not a copy.
                List<SpecialTopic> subList = topicItems.subList(start, end);
                topicPages.add(subList);
            }
        } else {
            topicPages.add(topicItems);
        }

        // 计算显示的高度比例
        float scale = count > 4 ? 0.55f : 0.35f;
        int heigh = topicPages.size();
        if (heigh <= 0) {
            refreshLayout.setRefreshComplete();
            return;
        }

        // Height is scale × width; with width 1080 and 6 topics (more than 4, so scale 0.55) that
        // is 594 px.
        RelativeLayout.LayoutParams topicLp = new RelativeLayout.LayoutParams(screenWidth, (int) (scale * screenWidth));
        topicLp.setMargins(15, 15, 15, 0);
        topicIndicator.setInLayoutParam(topicLp);

        // Added only when the banner is the sole header. Topics never load without a successful ad
        // step, so on the first pass the count is 1.
        if (listView.getHeaderViewsCount() == 1) {
            listView.addHeaderView(topicIndicator);
        }

        ViewPager viewPager = topicIndicator.getViewPager();
        viewPager.setAdapter(new JobHotGridAdapter(getActivity(), topicPages));
        viewPager.getAdapter().notifyDataSetChanged();
        topicIndicator.updateIndicator();

        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(topicPages.size());
        // Last link in the chain, always a fresh first page.
        requestHotJobs(false);
    }

    /**
     * 热门职位
     */
    private void requestHotJobs(boolean isPullUp) {
        // Inflated on every call but added only on the first pass, when exactly the banner and
        // topic headers exist.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_jobs_hot_jobs_list_top, null);
        // 广告和专题两个header之后再加热门职位标题
        if (listView.getHeaderViewsCount() == 2) {
            listView.addHeaderView(view);
            ((RelativeLayout) view.findViewById(R.id.fragment_jobs_hot_job_list_rlyt_top)).setOnClickListener(this);
        }

        if (!isPullUp) {
            // A refresh always starts from the first page.
            currentPage = 1;
        }

        if (hotJobsTask != null && hotJobsTask.getStatus() != AsyncTask.Status.FINISHED) {
            hotJobsTask.cancel(true);
        }

        TreeMap<String, String> params = new TreeMap<>();
        params.put("nPage", String.valueOf(currentPage));
        params.put("nPageSize", String.valueOf(pageSize));
        params.put("nUserID", UserSession.getUserId());

        hotJobsTask = new MyAsyncTask(mContext);
        hotJobsTask.setCallback(new HotJobsCallback(this, isPullUp));
        hotJobsTask.setParams(params).setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT)
                .setMethod("Job.getHotJobList").execute();
    }

    private void onHotJobsLoaded(Result<Object> result, boolean isPullUp) {
        refreshLayout.setRefreshComplete();
        // The page counter moves as soon as any response arrives, before the result is checked. A
        // refresh clears hotJobs only once it has succeeded, so a failed one keeps the list shown.
        if (isPullUp) {
            currentPage++;
        } else {
            currentPage = 1;
        }

        if (result == null || result.getnFlag() != 1) {
            ToastUtil.show(mContext, result.getStrError());
            // Even on failure an adapter is attached or notified, so the list shows whatever
            // hotJobs still holds.
            if (listView.getAdapter() == null) {
                jobAdapter = new JobListAdapter(getActivity().getApplicationContext(), hotJobs);
                listView.setAdapter(jobAdapter);
            } else {
                notifyAdapterChanged(listView);
            }
            return;
        }

        if (!isPullUp) {
            hotJobs.clear();
        }
        // Appends the response; on a refresh the list was emptied just before.
        hotJobs.addAll(result.getArrJobList());
        if (listView.getAdapter() == null) {
            jobAdapter = new JobListAdapter(getActivity().getApplicationContext(), hotJobs);
            listView.setAdapter(jobAdapter);
        } else {
            notifyAdapterChanged(listView);
        }
    }

    /**
     * The title row, the search button and the right-hand button each open SubActivity with a
     * FragmentID in the extras; back pops this fragment.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.fragment_jobs_hot_job_list_rlyt_top:
                bundle = new Bundle();
                bundle.putInt("FragmentID", 32);
                intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.actionbar_back_bt:
                popBack();
                break;
            case R.id.actionbar_ibt_search:
                bundle = new Bundle();
                bundle.putInt("FragmentID", 41);
                intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.actionbar_ibt_right:
                openTopicPage(selectedId);
                break;
            default:
                break;
        }
    }

    /**
     * Starts SubActivity with FragmentID 36 as its only extra.
     */
    private void openTopicPage(int topicId) {
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 36);
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Removes the DataManager listener, drops view references and cancels unfinished requests. The
     * callbacks check refreshLayout, so a response that arrives after this is ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        DataManager.getInstance().removeListener(jobChangeListener);
        jobChangeListener = null;

        listView = null;
        refreshLayout = null;
        bannerIndicator = null;
        rssButton = null;
        searchButton = null;

        if (hotJobsTask != null && hotJobsTask.getStatus() != AsyncTask.Status.FINISHED) {
            hotJobsTask.cancel(true);
            hotJobsTask = null;
        }

        if (adTask != null && adTask.getStatus() != AsyncTask.Status.FINISHED) {
            adTask.cancel(true);
            adTask = null;
        }

        if (topicTask != null && topicTask.getStatus() != AsyncTask.Status.FINISHED) {
            topicTask.cancel(true);
            topicTask = null;
        }
    }

    /**
     * Sets the send status on the first hot job whose nPositionID matches, then refreshes the
     * list. An id of 0 or an empty list changes nothing. Example: id 42 with status 1 updates only
     * the first job whose ID is 42.
     */
    protected void updateSendStatus(int id, int status) {
        if (id == 0) {
            return;
        }
        if (hotJobs == null || hotJobs.size() <= 0) {
            return;
        }
        for (int i = 0; i < hotJobs.size(); i++) {
            if (hotJobs.get(i).getnPositionID() == id) {
                hotJobs.get(i).setnSendStatus(status);
                break;
            }
        }
        if (jobAdapter != null) {
            jobAdapter.notifyDataSetChanged();
        }
    }

    public static final int REQUEST_CODE_FIRST = 1023;

    public static final int REQUEST_CODE_SECOND = 1024;

    public static final String BANNER_KEY = "banner";

    public static final String TYPE_KEY = "type";

    /** Result of Job.getAdList. */
    static class AdsCallback implements com.lanvinex.miracle.nets.CompleteListener {
        /**
         * Holds the fragment so the response can be passed back to it.
         */
        private final JobSpecialFragment fragment;

        AdsCallback(JobSpecialFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(Result<Object> result) {
            // Forwards the response only while refreshLayout is set, which is before onDetach.
            if (fragment.refreshLayout != null) {
                fragment.onAdsLoaded(result);
            }
        }
    }

    /** Result of Job.getHotJobList. */
    static class HotJobsCallback implements com.lanvinex.miracle.nets.CompleteListener {
        private final JobSpecialFragment fragment;
        /**
         * The isPullUp value captured when the request started is handed back with its response.
         */
        private final boolean isPullUp;

        HotJobsCallback(JobSpecialFragment fragment, boolean isPullUp) {
            this.fragment = fragment;
            this.isPullUp = isPullUp;
        }

        @Override
        public void onComplete(Result<Object> result) {
            // Skips the update once onDetach has cleared refreshLayout.
            if (fragment.refreshLayout != null) {
                fragment.onHotJobsLoaded(result, isPullUp);
            }
        }
    }
}
