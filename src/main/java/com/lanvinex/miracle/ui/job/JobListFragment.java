/*
 * Shows a paged list of jobs with pull-to-refresh, a drawer holding a JobFragment filter panel,
 * and a "good" request for a selected job. onCreateView inflates the layout and wires views and
 * listeners; onActivityCreated then registers with the good and send event centers, binds an empty
 * jobList to the adapter and starts a refresh. A header refresh reloads from page 1, a footer
 * refresh requests currentPage, and each request runs through MyAsyncTask as "Job.getJobList",
 * with listCallback as its callback. onDetach unregisters both observers and cancels unfinished
 * tasks before clearing fields.
 */
package com.lanvinex.miracle.ui.job;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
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
import com.lanvinex.miracle.event.GoodEventCenter;
import com.lanvinex.miracle.event.SendEventCenter;
import com.lanvinex.miracle.event.listener.DataChangeListener;
import com.lanvinex.miracle.event.listener.SendStateListener;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.JobSearch;
import com.lanvinex.miracle.nets.ActivityCallback;
import com.lanvinex.miracle.nets.LoginSession;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.JobItemActions;
import com.lanvinex.miracle.ui.adapter.JobListAdapter;
import com.lanvinex.miracle.ui.base.BackPressListener;
import com.lanvinex.miracle.ui.base.SubBasicFragment;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.PullToRefreshView;
import com.lanvinex.miracle.view.PullToRefreshView.OnFooterRefreshListener;
import com.lanvinex.miracle.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class JobListFragment extends SubBasicFragment implements OnClickListener, OnItemClickListener,
		BackPressListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	DrawerLayout drawerLayout;
	PullToRefreshView refreshView;
	ListView listView;
	LoadingDialog loadingDialog;

	private TextView titleView;
	private Button backButton;
	private Button subscribeButton;
	View drawerContainer;

	private MyAsyncTask listTask;
	private MyAsyncTask goodTask;
	private ActivityCallback listCallback;
	private ActivityCallback goodCallback;

	JobListAdapter adapter;
	List<Job> jobList;
	Job selectedJob;
	JobSearch searchCondition;

	/**
	 * Jobs requested per page, sent as nPageSize.
	 */
	private final int pageSize = 5;
	/**
	 * One-based page number sent as nPage; a header refresh resets it to 1.
	 */
	int currentPage = 1;
	
	/**
	 * Both observers hold a reference to this fragment from construction; initData registers them,
	 * and onDetach unregisters them and then nulls them.
	 */
	private DataChangeListener goodListener = new JobGoodObserver(this);
	private SendStateListener sendListener = new JobSendObserver(this);

	public static JobListFragment newInstance(Bundle args) {
		JobListFragment jobFragment = new JobListFragment();
		jobFragment.setArguments(args);
		return jobFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.job_fragment, container, false);
		initView();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData runs here, after onCreateView, because it uses listView and refreshView, which
		// initView has already looked up.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView() {
		loadingDialog = new LoadingDialog(context);
		refreshView = (PullToRefreshView) rootView.findViewById(R.id.p2rv);
		listView = (ListView) rootView.findViewById(R.id.lv);

		titleView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
		titleView.setText(R.string.job_job);
		backButton = (Button) rootView.findViewById(R.id.bt_top_bar_back);

		subscribeButton = (Button) rootView.findViewById(R.id.bt_top_bar_right);
		// The shared top bar's right button is shown and relabelled here so it can toggle the
		// filter drawer.
		subscribeButton.setVisibility(View.VISIBLE);
		subscribeButton.setText(R.string.job_subscription);
		drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_job);
		drawerContainer = rootView.findViewById(R.id.fl);
		setupDrawer();
		initListener();
	}

	private void setupDrawer() {
		// Unlocked mode lets the user swipe the drawer open as well as open it with the right
		// button.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		Fragment jobFragment = JobFragment.newInstance(null);
		FragmentManager manager = getActivity().getSupportFragmentManager();
		if (!jobFragment.isAdded()) {
			// commitAllowingStateLoss lets the transaction run even after the activity has saved
			// its state, but the change is then not restored if the activity is recreated.
			manager.beginTransaction().add(R.id.fl, jobFragment).commitAllowingStateLoss();
		} else if (jobFragment.isHidden()) {
			manager.beginTransaction().show(jobFragment).commitAllowingStateLoss();
		}
	}
	
	@Override
	public void initData() {
		GoodEventCenter.getInstance().register(goodListener);
		SendEventCenter.getInstance().register(sendListener);
		jobList = new ArrayList<Job>();
		adapter = new JobListAdapter(context, jobList);
		listView.setAdapter(adapter);
		// jobList starts empty here, and the adapter shows whatever that same list object later
		// holds.
		refreshView.startRefresh();
	}

	@Override
	public void initListener() {
		listView.setOnItemClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		backButton.setOnClickListener(this);
		subscribeButton.setOnClickListener(this);

		// The handlers get this fragment so they can reach its fields; they must exist before
		// loadJobs or sendGood run, because those methods pass them to the tasks.
		itemListener = new JobItemClickHandler(this);
		listCallback = new JobListResponseHandler(this);
		goodCallback = new JobGoodResponseHandler(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_top_bar_right:
			// The same button opens the drawer when it is closed and closes it when it is open.
			if (!drawerLayout.isDrawerOpen(drawerContainer)) {
				drawerLayout.openDrawer(drawerContainer);
			} else
				drawerLayout.closeDrawer(drawerContainer);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv:
			Bundle bundle = new Bundle();
			// position is used directly as an index into jobList, so list rows must match jobList
			// entries one to one; the job is passed as a Serializable extra under
			// "job_detail_item" to fragment id 31.
			bundle.putSerializable("job_detail_item", jobList.get(position));
			startSubActivity(31, bundle);
			break;
		default:
			break;
		}
	}

	private JobItemActions.NewsAdapterListener itemListener;

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadJobs(true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadJobs(false);
	}

	private void loadJobs(boolean refresh) {
		// 重新加载时从第一页开始
		if (refresh) {
			currentPage = 1;
			// Turns pull-up loading back on for the freshly reloaded list.
			refreshView.setEnablePullLoadMoreDataStatus(true);
		}
		// Cancels an unfinished list request so that at most one list request runs at a time.
		if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED) {
			listTask.cancel(true);
		}
		// TreeMap keeps the parameters sorted by key. Example: the first refresh with no filter
		// sends nPage=1, nPageSize=5 and nUserID; a search condition adds nAreaID, nSalaryID,
		// nTradeID and nType.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nPage", String.valueOf(currentPage));
		params.put("nPageSize", String.valueOf(pageSize));
		params.put("nUserID", LoginSession.getUserId());
		if (searchCondition != null) {
			params.put("nAreaID", String.valueOf(searchCondition.getnAreaID()));
			params.put("nSalaryID", String.valueOf(searchCondition.getnSalaryID()));
			params.put("nType", String.valueOf(searchCondition.getnType()));
			params.put("nTradeID", String.valueOf(searchCondition.getnTradeID()));
		}
		listTask = new MyAsyncTask(context);
		listTask.setCallback(listCallback);
		listTask.setParams(params)
				.setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT).setMethod("Job.getJobList");
		listTask.execute();
	}
	
	final void sendGood() {
		// Does nothing until selectedJob has been set.
		if (selectedJob == null)
			return;
		if (goodTask != null && goodTask.getStatus() != AsyncTask.Status.FINISHED) {
			goodTask.cancel(true);
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID", LoginSession.getUserId());
		params.put("nPositionID", String.valueOf(selectedJob.getnPositionID()));
		// The loading dialog is shown before the request starts; nothing in this method dismisses
		// it.
		loadingDialog.show();
		goodTask = new MyAsyncTask(context);
		goodTask.setCallback(goodCallback);
		goodTask.setParams(params).setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT)
				.setMethod("Job.setGood");
		goodTask.execute();
	}
	
	private void updateSendStatus(int positionId, int isSended) {
		// Updates every job with this position id, but does not notify the adapter, so visible
		// rows are not refreshed by this call.
		for (Job job : jobList) {
			if (job.getnPositionID() == positionId) {
				job.setnSendStatus(isSended);
			}
		}
	}
	
	final void updateGoodStatus(int positionID, int goodCount) {
		// Stops at the first matching job, marks it as liked (status 1) with the given count, then
		// redraws the list through the adapter.
		for (Job job : jobList) {
			if (job.getnPositionID() == positionID) {
				job.setnUserGoodStatus(1);
				job.setnGoodCount(goodCount);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		// The result is set before super, because super may finish the activity.
		getActivity().setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	@Override
	public void onDetach() {
		// Unregisters first so no event reaches the fragment while its fields are being cleared.
		SendEventCenter.getInstance().unregister(sendListener);
		GoodEventCenter.getInstance().unregister(goodListener);
		goodListener = null;
		sendListener = null;
		refreshView = null;
		listView = null;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;

		adapter = null;
		jobList = null;
		selectedJob = null;

		titleView = null;
		backButton = null;

		// Any running request is cancelled before the references to the task and its callback are
		// dropped.
		if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED) {
			listTask.cancel(true);
		}
		listTask = null;
		if (goodTask != null && goodTask.getStatus() != AsyncTask.Status.FINISHED) {
			goodTask.cancel(true);
		}
		goodTask = null;

		listCallback = null;
		goodCallback = null;

		super.onDetach();
	}

	/** Tells this list that a job was applied for elsewhere: onDataChange(positionId, state). */
	static class JobSendObserver implements SendStateListener {
		private final JobListFragment fragment;

		JobSendObserver(JobListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onMessageChange(int type, java.io.Serializable data) {
		}

		@Override
		public void onDataChange(int positionId, int state, java.io.Serializable data) {
			// jobList is null after onDetach, so a late event is ignored instead of throwing a
			// NullPointerException.
			if (fragment.jobList != null) {
				fragment.updateSendStatus(positionId, state);
			}
		}
	}
}
