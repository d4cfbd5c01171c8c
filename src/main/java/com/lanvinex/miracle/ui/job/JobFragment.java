/*
 * Lets the user build a job subscription from four filters and lists the user's saved
 * subscriptions. The header rows start picker activities for a result, and handleFilterResult
 * matches each request code back to its id and name fields and its label. Saving needs at least
 * one filter set; the new entry is added locally at the top and the results screen opens, which
 * also resets the filters. The history is first filled from a cached preference string and then
 * paged from the server through requestSearchList and jobListCallback, with page as the shared
 * cursor. A long press sets pendingDeleteId, the confirm dialog's yes button sends the delete
 * request, and a successful reply removes that entry locally.
 */
package com.lanvinex.miracle.ui.job;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.JobSearch;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.MyAsyncTask.RequestType;
import com.lanvinex.miracle.nets.ResponseCallback;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.base.Refreshable;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.job.adapter.JobSearchAdapter;
import com.lanvinex.miracle.ui.main.filter.AreaRadioActivity;
import com.lanvinex.miracle.ui.main.filter.FourParameterSingleActivity;
import com.lanvinex.miracle.util.PreferenceUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadLayout.OnLoadListener;
import com.lanvinex.miracle.view.RefreshLoadLayout.OnRefreshListener;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 职位订阅(job filter conditions page) 
 */
public class JobFragment extends SubBasicFragment implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, Refreshable,
		OnLoadListener, OnRefreshListener {

	/**
	 * Key for the job type. onClick reads it from mBundle, defaulting to -1, and forwards it to
	 * the job-type picker.
	 */
	public static final String TYPE_KEY = "type";
	public static final String JOB_RSS_KEY = "job_rss";

	RefreshLoadLayout refreshLayout;
	ListView listView;

	private RelativeLayout jobTypeLayout, cityLayout, tradeLayout, salaryLayout;
	private TextView jobTypeText, cityText, tradeText, salaryText;
	private Button subscribeButton;

	// data
	List<JobSearch> searchHistory;
	JobSearchAdapter historyAdapter;

	private MyAsyncTask searchTask, deleteTask;
	private ResponseCallback jobListCallback, deleteCallback;
	LoadingDialog loadingDialog;
	private NormalDialog confirmDialog;
	private NormalDialog.OnYesClick yesClickListener;

	/**
	 * The next page to request. It is reset to 1 on a fresh load and advanced only when a page
	 * returns rows.
	 */
	int page = 1;
	/**
	 * A pendingDeleteId of 0 means no deletion is armed. A long press sets it, and a successful
	 * delete resets it to 0.
	 */
	private int pageSize = 10, pendingDeleteId = 0;
	/**
	 * Filter selections. Unset values are -1 for job type and 0 for the other three, and
	 * saveSearch refuses to save while all four are unset.
	 */
	private int jobTypeId = -1, areaId = 0, tradeId = 0, salaryId = 0;
	private String jobTypeName, areaName, tradeName, salaryName;

	public static JobFragment newInstance(Bundle arguments) {

		JobFragment jobFragment = new JobFragment();
		jobFragment.setArguments(arguments);

		return jobFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.job_filter_fragment,
				container, false);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData needs the list and refresh layout bound by initViews, which has already run in
		// onCreateView.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are applied to the filter fields before delegating to super.
		handleFilterResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(mContext);
		refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
		listView = (ListView) contentView.findViewById(R.id.lv);

		TextView titleView = (TextView) contentView
				.findViewById(R.id.tv_top_bar_title);
		titleView.setText(R.string.job_subscription);

		// The header holds the filter rows and the subscribe button, so it must exist before
		// setListener wires their clicks. It is also added before initData calls setAdapter, which
		// older platform versions require for header views.
		initHeaderView();
		setListener();
	}

	/**
	 * 初始化头部视图
	 */
	private void initHeaderView() {
		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.head_job, null);
		jobTypeLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_job_type);
		cityLayout = (RelativeLayout) headerView.findViewById(R.id.rl_city);
		tradeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_trade);
		salaryLayout = (RelativeLayout) headerView.findViewById(R.id.rl_salary);
		jobTypeText = (TextView) headerView.findViewById(R.id.tv_job_type);
		cityText = (TextView) headerView.findViewById(R.id.tv_job_city);
		tradeText = (TextView) headerView.findViewById(R.id.tv_job_trade);
		salaryText = (TextView) headerView.findViewById(R.id.tv_job_salary);
		subscribeButton = (Button) headerView.findViewById(R.id.bt_subscrip);
		listView.addHeaderView(headerView);
	}

	@Override
	public void initData() {
		// 设置PageID
		setPageFunction(mContext.getResources().getString(R.string.job_book_select_page));

		// yesClickListener is already set at this point, because initCallbacks ran from
		// setListener during onCreateView.
		confirmDialog = new NormalDialog(mContext, yesClickListener);

		searchHistory = new ArrayList<JobSearch>();
		historyAdapter = new JobSearchAdapter(mContext, searchHistory);
		listView.setAdapter(historyAdapter);

		// Cached history is shown at once, and refresh then replaces it when the first server page
		// arrives.
		loadCachedSearches();
		refresh();
	}

	@Override
	public void refresh() {

		// The spinner change is posted to the view's message queue, so it runs after the current
		// pass; the request itself starts immediately.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshViewVisibility(View.VISIBLE);
				refreshLayout.setRefreshing(true);
			}
		});
		requestSearchList(false);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1. onLoad instead appends the next page.
		requestSearchList(false);
	}

	@Override
	public void onLoad() {
		requestSearchList(true);
	}

	/**
	 * 加载订阅列表缓存
	 */
	private void loadCachedSearches() {
		// Reads the cached response string stored under this preference key. An empty value skips
		// parsing, and only a result with nFlag 1 replaces the list.
		String result = PreferenceUtil.getString(mContext,
				R.string.job_record_cache);

		if (!TextUtils.isEmpty(result)) {
			Result<Object> list = ResultParser.parseResult(result);
			if (list.getnFlag() == 1) {
				searchHistory.clear();
				searchHistory.addAll(list.getArrSearchList());
				historyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void setListener() {
		initCallbacks();// 初始化回调接口

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		jobTypeLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		tradeLayout.setOnClickListener(this);
		salaryLayout.setOnClickListener(this);

		contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);

		subscribeButton.setOnClickListener(this);

		refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(
				ImageLoader.getInstance(), false, true,
				null, refreshLayout));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// 订阅_职位类别
		case R.id.rl_job_type:
			// Request code 15 goes with the job-type picker, 16 with trade and 13 with salary.
			// handleFilterResult uses the same codes to decide which fields a result fills.
			openFilterWithType("'54qj_category_type'",
					15,
					mBundle.getInt(JobFragment.TYPE_KEY, -1));
			break;
		// 订阅_区域
		case R.id.rl_city:
			openAreaPicker();
			break;
		// 订阅_行业
		case R.id.rl_trade:
			openFilter("'54qj_category_trade'", 16);
			break;
		// 订阅_薪资
		case R.id.rl_salary:
			openFilter("'54qj_category_salary'", 13);
			break;
		// 立即订阅
		case R.id.bt_subscrip:
			saveSearch();
			break;

		case R.id.bt_top_bar_back:
			popBack();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Header rows come before the data rows, so subtracting the header count gives a
		// searchHistory index. A tap on the header gives a negative index and is ignored.
		position -= listView.getHeaderViewsCount();
		if (position < 0) {
			return;
		}

		switch (parent.getId()) {
		// 订阅记录
		case R.id.lv:
			openSearchResults(searchHistory.get(position));
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> view, View current,
			int position, long id) {

		// The header is skipped but the event is still consumed. Entries whose search id is 0 get
		// no confirm dialog.
		position -= listView.getHeaderViewsCount();
		if (position < 0) {
			return true;
		}

		switch (view.getId()) {

		case R.id.lv:
			pendingDeleteId = searchHistory.get(position).getnSearchID();
			if (pendingDeleteId != 0) {
				confirmDialog.show(mContext.getResources().getString(R.string.job_is_delete_record));
			}
			break;
		}
		return true;
	}

	/**
	 * 初始化回调接口
	 */
	private void initCallbacks() {

		deleteCallback = new ResponseCallback() {

			@Override
			public void success(String result) {
				// The loading dialog is dismissed first on every outcome, including the error
				// path.
				loadingDialog.dismiss();
				Result<Object> res = ResultParser.parseResult(result);
				if (res != null && res.getnFlag() == 1) {
					ToastUtil.showResource(mContext,
							R.string.action_success);
					removeSearchRecord();
				} else if (res != null) {
					ToastUtil.showText(mContext,
							res.getStrMsg());
				} else {
					ToastUtil
							.showResource(mContext, R.string.error_failed);
				}
			}

			@Override
			public void error(Exception ex) {
				loadingDialog.dismiss();
				ToastUtil.showResource(mContext,
						R.string.error_failed);
			}
		};

		yesClickListener = new NormalDialog.OnYesClick() {

			@Override
			public void onClick() {
				deleteSearchRecord();
			}
		};

		// Always stops the refresh indicator. A non-empty page clears the history when it is page
		// 1, appends the rows, advances page and keeps load-more on. An empty page turns load-more
		// off and, on page 1, clears the list and shows a no-records toast. Example: a refresh
		// gets 10 rows and page becomes 2; the next load returns 0 rows, so load-more turns off
		// and page stays 2.
		jobListCallback = new ResponseCallback() {
			@Override
			public void success(String result) {
				refreshLayout.setRefreshViewVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				Result<JobSearch> slist = ResultParser.parseJobSearchList(result);
				if (slist != null && slist.getnFlag() == 1) {
					if (slist.getArrResultList().size() > 0) {
						if (page == 1) {
							searchHistory.clear();
						}
						searchHistory.addAll(slist.getArrResultList());
						page++;
						refreshLayout.setLoadDataEnable(true);
					} else {
						if (page == 1) {
							searchHistory.clear();
							ToastUtil.showText(mContext, "暂无订阅记录");
						}
						refreshLayout.setLoadDataEnable(false);
					}
					historyAdapter.notifyDataSetChanged();
				} else if (slist != null) {
					ToastUtil.showText(mContext,
							slist.getStrMsg());
				} else {
					ToastUtil
							.showResource(mContext, R.string.error_connect_failed);
				}
				refreshLayout.setLoadingLayoutVisibility(View.GONE);
			}

			@Override
			public void error(Exception ex) {
				refreshLayout.setRefreshViewVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				ToastUtil.showResource(mContext,
						R.string.error_connect_failed);
				refreshLayout.setLoadingLayoutVisibility(View.GONE);
			}
		};

	}

	/**
	 * 删除本地残留的此条记录的记录
	 */
	final void removeSearchRecord() {
		// Removes only the first entry whose id matches pendingDeleteId, then disarms it. The
		// adapter is notified even if no entry matched.
		if (searchHistory != null && searchHistory.size() > 0
				&& pendingDeleteId != 0) {
			for (int i = 0; i < searchHistory.size(); i++) {
				if (searchHistory.get(i).getnSearchID() == pendingDeleteId) {
					searchHistory.remove(i);
					break;
				}
			}
			pendingDeleteId = 0;
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加一条订阅记录
	 */
	private void addSearchRecord(JobSearch entity) {
		if (entity != null) {
			// Index 0 puts the new subscription at the top of the data rows, just below the
			// header.
			searchHistory.add(0, entity);
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 立即订阅
	 */
	private void saveSearch() {

		// The check uses the same unset values that resetFilters restores. Any single chosen
		// filter is enough to save.
		if (jobTypeId == -1 && areaId == 0 && tradeId == 0 && salaryId == 0) {
			ToastUtil.showResource(mContext, R.string.error_job_no_null);
			return;
		} else {
			JobSearch entity = new JobSearch();
			entity.setnType(jobTypeId);
			entity.setnAreaID(areaId);
			entity.setnTradeID(tradeId);
			entity.setnSalaryID(salaryId);
			entity.setStrAreaName(areaName);
			entity.setStrTradeName(tradeName);
			entity.setStrSalaryName(salaryName);
			addSearchRecord(entity);
			openSearchResults(entity);
		}
	}

	/**
	 * 跳转到订阅结果页面（职位列表）
	 */
	private void openSearchResults(JobSearch entity) {

		// The entity has already copied the selections, so clearing the form here does not change
		// what is passed on. When the user returns, the form is blank.
		resetFilters();

		Bundle args = new Bundle();
		args.putInt("FragmentID", 46);
		args.putSerializable("search_filter", entity);

		Intent intent = new Intent();
		intent.putExtras(args);
		intent.setClass(mContext, SubActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开区域选择页面
	 */
	private void openAreaPicker() {
		// Request code 14 is the one handleFilterResult treats as an area result.
		startActivityForResult(new Intent(mContext, AreaRadioActivity.class),
				14);
	}

	/**
	 * 选择后，回调onActivityResult
	 * 
	 * @param table
	 *            数据库表格名
	 * @param filter
	 *            条目id
	 */
	private void openFilter(String table, int filter) {
		Intent intent = new Intent(mContext, FourParameterSingleActivity.class);
		intent.putExtra("tableName", table);
		startActivityForResult(intent, filter);
	}

	private void openFilterWithType(String table, int filter,
			int type) {
		Intent intent = new Intent(mContext, FourParameterSingleActivity.class);
		intent.putExtra("tableName", table);
		intent.putExtra(JobFragment.TYPE_KEY, type);
		startActivityForResult(intent, filter);
	}

	/**
	 * 请求订阅列表
	 */
	private void requestSearchList(boolean add) {

		// A fresh load resets paging and turns load-more back on. A load-more call keeps the
		// current page, which the previous success already advanced.
		if (!add) {
			page = 1;
			refreshLayout.setLoadDataEnable(true);
		}

		// An unfinished earlier list task is cancelled before a new task replaces it in this
		// field.
		if (searchTask != null
				&& searchTask.getStatus() != Status.FINISHED) {
			searchTask.cancel(true);
		}

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nPage", String.valueOf(page));
		params.put("nPageSize", String.valueOf(pageSize));
		params.put("nUserID", UserSession.getUserId());

		searchTask = new MyAsyncTask(mContext);
		searchTask.setCallback(jobListCallback);
		searchTask
				.setParams(params)
				.setRequestType(RequestType.JOB_ENCRYPT)
				.setMethodName("Job.getJobSearchList");
		searchTask.execute();
	}

	/**
	 * 删除数据请求
	 */
	final void deleteSearchRecord() {
		// Runs only while a deletion is armed. It swaps the confirm dialog for the loading dialog,
		// which deleteCallback dismisses.
		if (pendingDeleteId != 0) {
			confirmDialog.dismiss();
			loadingDialog.show();
			if (deleteTask != null
					&& deleteTask.getStatus() != Status.FINISHED) {
				deleteTask.cancel(true);
			}
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("nUserID", UserSession.getUserId());
			params.put("nSearchID", String.valueOf(pendingDeleteId));
			deleteTask = new MyAsyncTask(mContext);
			deleteTask.setCallback(deleteCallback);

			deleteTask.setParams(params)
					.setRequestType(RequestType.JOB_ENCRYPT)
					.setMethodName("Job.deleteJobSearch");

			deleteTask.execute();
		}
	}

	/**
	 * 处理从筛选页面回调的数据
	 */
	private void handleFilterResult(int filterId, int resultCode, Intent data) {
		// 处理区域
		if (filterId == 14 && resultCode == Activity.RESULT_OK) {

			// City takes priority over province when both come back. If neither is present, the
			// area resets to its unset values and the label is cleared.
			Area province = null, city = null;
			if (data.hasExtra("AREA_PROVINCE")) {
				province = (Area) data
						.getSerializableExtra("AREA_PROVINCE");
			}
			if (data.hasExtra("AREA_CITY")) {
				city = (Area) data
						.getSerializableExtra("AREA_CITY");
			}
			Area area = null;
			if (city != null) {
				area = city;
			} else if (province != null) {
				area = province;
			}
			if (area != null) {
				areaName = area.getName();
				areaId = area.getId();
				cityText.setText(areaName);
				// 取消
			} else {
				areaName = "";
				areaId = 0;
				cityText.setText("");
			}
		}

		// 处理薪资
		if (filterId == 13 && resultCode == Activity.RESULT_OK) {
			// The getIntExtra defaults equal the unset values: 0 for salary and trade, and -1 for
			// job type below. A result without selectId leaves that filter unset.
			salaryId = data.getIntExtra("selectId", 0);
			salaryName = data.getStringExtra("selectName");
			salaryText.setText(salaryName);
		}

		// 处理职位类别
		if (filterId == 15
				&& resultCode == Activity.RESULT_OK) {
			jobTypeId = data.getIntExtra("selectId", -1);
			jobTypeName = data.getStringExtra("selectName");
			jobTypeText.setText(jobTypeName);
		}

		// 处理行业
		if (filterId == 16 && resultCode == Activity.RESULT_OK) {
			tradeId = data.getIntExtra("selectId", 0);
			tradeName = data.getStringExtra("selectName");
			tradeText.setText(tradeName);
		}
	}

	/**
	 * 重置筛选条件
	 */
	private void resetFilters() {
		// Restores the unset values that saveSearch checks, then clears the four labels.
		jobTypeId = -1;
		tradeId = 0;
		areaId = 0;
		salaryId = 0;

		jobTypeName = "";
		tradeName = "";
		areaName = "";
		salaryName = "";

		jobTypeText.setText("");
		tradeText.setText("");
		cityText.setText("");
		salaryText.setText("");
	}

	@Override
	public void onDetach() {
		// Drops views, data and the list callback, and cancels a running list request before
		// detaching.
		refreshLayout = null;
		listView = null;
		jobTypeLayout = null;
		cityLayout = null;
		tradeLayout = null;
		salaryLayout = null;
		jobTypeText = null;
		cityText = null;
		tradeText = null;
		salaryText = null;
		subscribeButton = null;
		searchHistory = null;
		historyAdapter = null;
		jobTypeName = null;
		areaName = null;
		tradeName = null;
		salaryName = null;
		jobListCallback = null;
		if (searchTask != null
				&& searchTask.getStatus() != Status.FINISHED) {
			searchTask.cancel(true);
		}
		searchTask = null;
		super.onDetach();
	}
}
