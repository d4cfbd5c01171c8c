/*
 * Shows the signed-in user's jobs in a paged list with pull-to-refresh and load-more. Refresh and
 * load-more both go through getUserJobListTask, which cancels any unfinished request and starts a
 * new MyAsyncTask with the page parameters. The shared onRequestListener merges each response into
 * listJob, advances nPage and turns load-more off after the last page. A ColorEvent from EventBus
 * updates one job's send status in place. Views are bound in onCreateView before initData uses
 * them in onActivityCreated, and onDetach unregisters from EventBus before it releases every
 * field.
 */
package com.lanvinex.miracle.ui.record;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.ColorEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.JobListAdapter;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadLayout.OnLoadListener;
import com.lanvinex.miracle.view.RefreshLoadLayout.OnRefreshListener;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecordJobFragment extends SubBasicFragment implements
		OnClickListener, OnItemClickListener,ViewInitializer,OnLoadListener, OnRefreshListener{

    private TextView tvTitle;
    private Button btBack;
    private RefreshLoadLayout p2rv;
    private ListView lv;
    private JobListAdapter adapter;

    private final int nPageSize = AppConstants.PAGE_SIZE;
    /**
     * One-based number of the next page to request. It is reset to 1 on refresh and advanced after
     * each successful response.
     */
    private int nPage = 1;
    private CompleteListener onRequestListener;
    private List<Job> listJob;
    private MyAsyncTask getJobTask;

    public static RecordJobFragment getInstance(Bundle bundle){
    	RecordJobFragment jobFragment = new RecordJobFragment();
        jobFragment.setArguments(bundle);
        return jobFragment;
    }

    /**
     * EventBus calls this method by its onEvent name while the fragment is registered, which lasts
     * from initData until onDetach.
     */
    public void onEvent(ColorEvent event){
        if (event != null)
            updateSendStatus(event.getPositionId(), event.getState());
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// contentView is inherited from the base fragment, and initViews looks up every view from
    	// it, so it must be inflated first.
    	contentView = inflater.inflate(R.layout.record_participate_fragment, container, false);
        initViews();
		return contentView;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before super.onActivityCreated and relies on lv and p2rv, which initViews
        // already set during onCreateView.
        initData();
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void initViews() {
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(R.string.info_job);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_my_involved);
        lv = (ListView) contentView.findViewById(R.id.lv_my_involved);
        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.my_job_page));
        EventBus.getDefault().register(this);
        listJob = new ArrayList<Job>();
        adapter = new JobListAdapter(mContext, listJob);
        lv.setAdapter(adapter);
        headerRefreshing();
    }

    @Override
    public void setListener() {
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        btBack.setOnClickListener(this);
        p2rv.setOnRefreshListener(this);
        p2rv.setOnLoadListener(this);
        // Callback shared by refresh and load-more. On flag 1 the list is cleared only when nPage
        // is 1, so a refresh replaces the list while load-more appends to it. For example, with
        // nMaxPage 3, loading page 3 moves nPage to 4, which is greater than 3, so load-more is
        // disabled. Flag 0 shows the server error, and any other flag changes no data.
        onRequestListener = new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                if (result.getnFlag() == 1)
                {
                    if (nPage == 1)
                        listJob.clear();
                    listJob.addAll(result.getArrUserJobList());
                    nPage++;
                    if(nPage>result.getnMaxPage())
                    {
                        p2rv.setLoadDataEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                    }else if(result.getnFlag()==0)
                    {
                        ToastUtil.show(mContext, result.getStrError());
                    }
                // Runs for every flag, so the refresh indicator stops even when the request
                // failed.
                p2rv.setRefreshComplete();
            }
        };
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }
    
    @Override
    public void onLoad() {
        getUserJobListTask(true);
    }

    @Override
    public void onRefresh() {
        getUserJobListTask(false);
    }

    private void getUserJobListTask(boolean isLoadMore) {
        // A refresh restarts from page 1 and turns load-more back on, because a previous last-page
        // response may have disabled it.
        if (!isLoadMore) {
            nPage = 1;
            p2rv.setLoadDataEnable(true);
        }
        // Only the newest task is kept in getJobTask, so an unfinished earlier request is
        // cancelled before it is replaced.
        if (getJobTask != null && getJobTask.getStatus() != AsyncTask.Status.FINISHED) {
            getJobTask.cancel(true);
        }
        // A TreeMap iterates its keys in sorted order, so the parameters are always handed over as
        // nPage, nPageSize, nUserID.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nPage", String.valueOf(nPage));
        params.put("nPageSize", String.valueOf(nPageSize));
        params.put("nUserID",NetClient.getUserId());
        getJobTask = new MyAsyncTask(mContext);
        getJobTask.setListener(onRequestListener);
        getJobTask.setParams(params).setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT).request("Job.getUserJobList");
        getJobTask.execute();
    }

    /**
     * Updates only the first job whose position id matches. The adapter is refreshed even when no
     * job matches.
     */
    private void updateSendStatus(int positionID, int nSendStatus) {
        for (Job job:listJob) {
            if (job.getnPositionID() == positionID){
                job.setnSendStatus(nSendStatus);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Unregistering first stops ColorEvents from reaching updateSendStatus after listJob and
        // adapter are set to null below.
        EventBus.getDefault().unregister(this);
        tvTitle = null;
        btBack = null;
        p2rv = null;
        lv = null;
        listJob = null;
        adapter = null;
        cancelTask(getJobTask);
        getJobTask = null;
        onRequestListener = null;
        super.onDetach();
    }

    public void headerRefreshing()
    {
        // Posting defers the spinner until the view processes the message, while the request below
        // starts at once.
        p2rv.post(new Runnable() {
            @Override
            public void run() {
                p2rv.setRefreshing(true);
            }
        });
        getUserJobListTask(false);
    }
}
