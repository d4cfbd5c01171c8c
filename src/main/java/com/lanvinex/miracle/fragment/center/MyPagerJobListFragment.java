/*
 * Shows the current user's job list in a pager page, ten jobs per request, with pull-to-refresh
 * and load-more. Loading waits until the views and listeners are set up and the page is visible.
 * It then shows the last response stored in preferences and requests page 1 again. Each response
 * goes through MyAsyncTask into handleJobResult, which replaces or extends the shared jobs list,
 * stores the response and moves page forward. A DataManager listener triggers a reload on push,
 * and onDetach unregisters it and clears the fields.
 */
package com.lanvinex.miracle.fragment.center;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.mode.DataManager;
import com.lanvinex.miracle.mode.listener.DataListener;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.AsySuccess;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.JobListAdapter;
import com.lanvinex.miracle.util.PreferenceUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.MypagerMiracleOnScrollListener;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MyPagerJobListFragment extends SubBasicFragment implements AdapterView.OnItemClickListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    ListView listView;

    RefreshLoadLayout refreshLayout;
    private JobListAdapter adapter;
    /**
     * Backing list handed to JobListAdapter; it is cleared when page 1 arrives, appended to for
     * later pages, and set to null in onDetach.
     */
    private List<Job> jobs = new ArrayList<>();
    private MyAsyncTask asyncTask;
    private final int pageSize = 10;
    /**
     * Next page to request: requestJobs resets it to 1 for a refresh, and handleJobResult raises
     * it after each response while it is below nMaxPage.
     */
    private int page = 1;
    /**
     * Read from MiracleApp in loadWhenReady; the value 2 makes onSuccess check the response code
     * first, and it drops to 0 after the first response whose code is not "10000".
     */
    private int appFlag = 0;

    protected boolean loadEnabled = false;
    protected boolean refreshEnabled = true;
    /**
     * Static, so every instance shares it: newInstance overwrites it for all of them, and any
     * instance's onDetach sets it to null.
     */
    private static MypagerMiracleOnScrollListener pagerScrollListener;

    /**
     * Loading needs both flags true; setupListeners sets this one and loadWhenReady clears it, so
     * each created view loads only once.
     */
    private boolean listenersReady = false;
    private boolean visibleToUser = false;

    public MyPagerJobListFragment() {
    }

    public static MyPagerJobListFragment newInstance(Bundle bundle, MypagerMiracleOnScrollListener scrollListener) {
        MyPagerJobListFragment fragment = new MyPagerJobListFragment();
        fragment.setArguments(bundle);
        pagerScrollListener = scrollListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_my_job_list, container, false);
        initViews();
        return contentView;
    }

    /**
     * Sets the send status on the first job whose id matches; an id of 0 or an empty list changes
     * nothing.
     */
    protected void updateSendStatus(int nPositionID, int mSendStatus) {
        if(nPositionID != 0 && jobs != null && jobs.size() > 0) {
            for(int i = 0; i < jobs.size(); i ++) {
                if(jobs.get(i).getnPositionID() == nPositionID) {
                    jobs.get(i).setnSendStatus(mSendStatus);
                    break;
                }
            }
            if(adapter != null && listView != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.lv);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
        if (pagerScrollListener == null)
            pagerScrollListener = new MypagerMiracleOnScrollListener();
        DataManager.getInstance().register(dataListener);
        refreshLayout.setEnabled(false);
        setupListeners();
    }

    private void setupListeners(){
        listView.setOnItemClickListener(this);
        refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(
                pagerScrollListener, refreshLayout));
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        listenersReady = true;
        // The page may have been made visible before the views existed, so this call covers the
        // case where setUserVisibleHint ran first.
        loadWhenReady();
    }

    private void loadCachedJobs(){
        String jobListCache = PreferenceUtil.getString(mContext, R.string.my_pager_job_list_cache);
        if (!TextUtils.isEmpty(jobListCache)){
            Result<Object> job = ResultParser.parse(jobListCache);
            // An nFlag of 1 marks success, so the list is replaced only by a successful cached
            // response; the refresh of the list still happens either way.
            if(job.getnFlag() == 1) {
                jobs.clear();
                List<Job> jobsFromCache = job.getArrUserJobList();
                if(jobsFromCache != null && !jobsFromCache.isEmpty()){
                    jobs.addAll(jobsFromCache);
                }
            }
            // Relies on the adapter from loadWhenReady, which is the only caller and creates the
            // adapter before calling this.
            adapter.notifyDataSetChanged();
        }
    }

    private void loadWhenReady(){
        if (listenersReady && visibleToUser){
            listenersReady = false;
            // The app flag is read each time a load starts, so the special handling in onSuccess
            // follows the flag's current value.
            appFlag = ((MiracleApp) getActivity().getApplication()).getAppFlag();

            adapter = new JobListAdapter(getActivity().getApplicationContext(),jobs);
            if (listView.getAdapter() == null)
            listView.setAdapter(adapter);

            DataManager.getInstance().register(dataListener);
            setPageFunction(mContext.getResources().getString(R.string.my_pager_job));
            // Cached jobs are shown first so the list isn't empty while the network request that
            // reload starts is in flight.
            loadCachedJobs();
            reload();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header views, so the header count is subtracted to get the index
        // into jobs.
        int index = position-listView.getHeaderViewsCount();
        Bundle bundle = new Bundle();
        bundle.putSerializable("job_detail_item", jobs.get(index));
        navigationToSecondActivity(31, bundle);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May run before onCreateView, which is why listView is checked for null before scrolling
        // back to the top.
        visibleToUser = isVisibleToUser;
        if (visibleToUser){
            loadWhenReady();
            //back top
            if(listView != null){
                Log.i("isVisibleToUser","isVisibleToUser");
                if (listView.getAdapter() != null) {
                    listView.setSelection(0);
                }
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void handleJobResult(Result<Object> job, boolean isLoading) {
        // The refresh indicator is stopped before any check, so it also ends on a null or failed
        // response.
        refreshLayout.setRefreshComplete();
        if (job == null)
            return;
        if (job.getnFlag() != 1) {
            ToastUtil.show(mContext, job.getStrError());
            return;
        }
        // A page value of 1 marks a fresh load, so the old jobs are dropped rather than appended
        // to.
        if (page == 1) {
            jobs.clear();
            refreshLayout.setLoadDataEnable(true);
        }
        if (job.getArrUserJobList() != null) {
            jobs.addAll(job.getArrUserJobList());
            // Each response with a list overwrites the cache, so after load-more the cache holds
            // the latest page only.
            PreferenceUtil.putString(getActivity().getApplicationContext(),
                    R.string.my_pager_job_list_cache, ResultParser.toJson(job));
        }

        if (listView.getAdapter() == null)
        {
            adapter = new JobListAdapter(getActivity(), jobs);
            listView.setAdapter(adapter);
        }else{
            if (job.getArrUserJobList() != null)
            if(job.getArrUserJobList().size()>0)
                adapter.notifyDataSetChanged();

        }

        // For example, with nMaxPage 3 a response for page 2 keeps load-more on and sets page to
        // 3; the page 3 response turns it off and page stays 3.
        refreshLayout.setLoadDataEnable(page < job.getnMaxPage());
        if (page < job.getnMaxPage())
            page++;
    }

    private void requestJobs(final boolean isLoading) {
        // A refresh starts again from page 1 and re-enables load-more before the request goes out.
        if (!isLoading) {
            page = 1;
            refreshLayout.setLoadDataEnable(true);
        }
        // An unfinished earlier request is cancelled so a new request does not race it.
        if (asyncTask != null
                && asyncTask.getStatus() != AsyncTask.Status.FINISHED)
            asyncTask.cancel(true);
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("nPage", String.valueOf(page));
        treeMap.put("nPageSize", String.valueOf(pageSize));
        treeMap.put("nUserID",String.valueOf(MiracleApp.getUserId(getActivity())));


        asyncTask = new MyAsyncTask(mContext);
        asyncTask
                .setCallback(
                        new AsySuccess() {
                            @Override
                            public void onSuccess(Object result) {
                                Result<Object> job = ResultParser.parse((String) result);
                                // When appFlag is 2, a code of "10000" only stops the refresh
                                // indicator, and the list is left unchanged.
                                if(appFlag == 2) {
                                    String code = job.getStrCode();
                                    if(!"10000".equals(code)) {
                                        // Any other code clears the flag, so later responses take
                                        // the plain path; the list is updated and the code is
                                        // passed to UserSession.handleResultCode.
                                        appFlag = 0;
                                        handleJobResult(job, isLoading);
                                        UserSession.handleResultCode(getActivity(), job.getStrCode());
                                    } else {
                                        refreshLayout.setRefreshComplete();
                                    }
                                } else {
                                    handleJobResult(job, isLoading);
                                }
                            }
                        }).setParams(treeMap)
                .setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT)
                .setApiMethod("Job.getUserJobList").execute();
    }

    @Override
    public void onDetach() {
        // Unregisters from DataManager and drops the references to views, adapter and list; a
        // request already in flight is cancelled through cancelTask.
        DataManager.getInstance().unregister(dataListener);
        dataListener = null;
        listView = null;
        refreshLayout = null;
        adapter = null;
        cancelTask(asyncTask);
        mBundle = null;
        jobs.clear();
        jobs = null;
        pagerScrollListener = null;
        super.onDetach();
    }

    @Override
    public void onLoad() {
        requestJobs(true);
    }

    @Override
    public void onRefresh() {
        requestJobs(false);
    }


    /**
     * DataManager calls push to signal that the jobs may have changed, and this answers with a
     * full reload from page 1.
     */
    private DataListener dataListener = new DataListener() {

        @Override
        public void push() {
            reload();
        }
    };

    public void reload() {
        // The spinner is started in a posted Runnable so it runs on the layout's message queue,
        // while the request itself is issued right away.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        requestJobs(false);
    }


}
