/*
 * Shows one enterprise's profile and its job list. onCreateView inflates the layout, bindViews
 * looks up the views and binds the job adapter, and initListeners reads the fragment arguments and
 * starts two independent encrypted requests for the enterprise id. The summary reply fills the
 * header texts and the avatar. The job-list reply refills the shared jobs list, notifies the
 * adapter and fixes the ListView height so the list can sit at full size inside the sticky scroll
 * view. Tapping a job opens its detail screen, and onDetach cancels both requests and drops the
 * view references.
 */
package com.lanvinex.miracle.ui.job;

import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.EnterpriseSummary;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.MyAsyncTask.RequestType;
import com.lanvinex.miracle.nets.ResponseCallback;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.job.adapter.JobListAdapter;
import com.lanvinex.miracle.util.DisplayOptions;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.ExpandableTextView;
import com.lanvinex.miracle.view.StickyScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 企业介绍页
 * 
 */
public class JobEnterpriseFragment extends SubBasicFragment implements
		OnClickListener, OnItemClickListener {

	/**
	 * Bundle key for the int enterprise id. If the arguments lack this key, nothing is loaded and
	 * the views stay empty.
	 */
	public static final String ENTERPRISE_ID_KEY = "enterprise_id";

	private Button backButton;
	private TextView titleView, companyNameView, companyAddressView,
			companyTypeView, companyWelfareView;
	private ExpandableTextView descriptionView;
	private ImageView avatarView;
	ListView listView;
	StickyScrollView scrollView;

	// data
	private MyAsyncTask summaryTask, jobListTask;
	private Bundle arguments;
	private ImageLoader imageLoader;

	/**
	 * The adapter is built over this exact list. The job-list callback therefore clears and
	 * refills it in place instead of assigning a new list, so the adapter always sees the current
	 * rows.
	 */
	List<Job> jobs = new ArrayList<Job>();
	JobListAdapter adapter;

	/**
	 * The bundle should carry ENTERPRISE_ID_KEY, because initListeners reads it back through
	 * getArguments when the view is built.
	 */
	public static JobEnterpriseFragment newInstance(Bundle arguments) {

		JobEnterpriseFragment jobDetailFragment = new JobEnterpriseFragment();
		jobDetailFragment.setArguments(arguments);

		return jobDetailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_enterprise_summary,
				container, false);
		// bindViews chains into initListeners, which starts the network loads, so both requests
		// begin while the view is still being created.
		bindViews();
		return contentView;
	}

	/**
	 * bind views
	 */
	private void bindViews() {
		backButton = (Button) contentView
				.findViewById(R.id.bt_top_bar_back);
		listView = (ListView) contentView
				.findViewById(R.id.fragment_enterprise_summary_lv);
		descriptionView = (ExpandableTextView) contentView
				.findViewById(R.id.expand_text_view);
		titleView = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		companyNameView = (TextView) contentView
				.findViewById(R.id.frag_enterprise_summary_tv_company_name);
		companyAddressView = (TextView) contentView
				.findViewById(R.id.frag_enterprise_summary_tv_company_addr);
		companyTypeView = (TextView) contentView
				.findViewById(R.id.frag_enterprise_summary_tv_company_type);
		companyWelfareView = (TextView) contentView
				.findViewById(R.id.frag_enterprise_summary_tv_company_welfare);
		avatarView = (ImageView) contentView
				.findViewById(R.id.frag_enterprise_summary_riv_company_avatar);
		scrollView = (StickyScrollView) contentView
				.findViewById(R.id.frag_enterprise_summary_sslv);
		// The adapter is attached while jobs is still empty. Rows appear only after the job-list
		// request succeeds.
		adapter = new JobListAdapter(mContext, jobs);
		listView.setAdapter(adapter);

		initListeners();
	}

	/**
	 * init listeners
	 */
	private void initListeners() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// On a move event, the list asks its parent chain not to intercept, so the drag scrolls
		// the list rather than the enclosing scroll view. The event is then handed to the list
		// itself and always reported as consumed.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				v.onTouchEvent(event);
				return true;
			}
		});
		
		descriptionView.setFocusable(true);
		descriptionView.setFocusableInTouchMode(true);
		descriptionView.requestFocus();
		titleView.setText(getResources().getString(R.string.menu_enterprise_summary));

		// The arguments are cached for loadEnterpriseData, which runs a few lines below. onDetach
		// clears this reference.
		arguments = getArguments();// 获取bundle对象
		imageLoader = ImageLoader.getInstance();// 初始化图片加载工具类对象

		setPageFunction(mContext.getResources().getString(R.string.job_enterprise_detail));
		loadEnterpriseData();
	}

	/**
	 * Reads the enterprise id once per request and fires the summary and job-list loads back to
	 * back. The two replies may arrive in either order, since each fills its own views.
	 */
	private void loadEnterpriseData() {
		// get enterpriseId
		if (arguments.containsKey(ENTERPRISE_ID_KEY)) {
			Log.i("ENTERPRISE_ID", arguments.getInt(ENTERPRISE_ID_KEY) + "");
			// load summary
			loadSummary(arguments.getInt(ENTERPRISE_ID_KEY));
			// load job list
			loadJobList(arguments.getInt(ENTERPRISE_ID_KEY));
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.bt_top_bar_back:
			popBack();
			break;
		}
	}

	@Override
	public void onDetach() {
		// View fields are nulled and both tasks cancelled before super.onDetach. cancelTask is
		// inherited.
		backButton = null;
		listView = null;
		descriptionView = null;
		titleView = null;
		companyNameView = null;
		companyAddressView = null;
		companyTypeView = null;
		companyWelfareView = null;
		scrollView = null;
		adapter = null;
		cancelTask(summaryTask);
		cancelTask(jobListTask);
		arguments = null;
		// ImageLoader.getInstance returns a process-wide singleton, so this clears the in-memory
		// cache shared with other screens, not only this avatar.
		imageLoader.clearMemoryCache();
		super.onDetach();
	}

	/**
	 * change the content view when list view unfoldable
	 * 
	 * @param listView
	 */
	private void adjustListViewHeight(ListView listView) {
		// Sums every row's height by asking the adapter for a new view at each position and
		// measuring it with measure(0, 0), which means UNSPECIFIED width and height. It then adds
		// one divider between each pair of rows. Example: 3 rows of 100px with 2px dividers give
		// 300 + 2 * 2 = 304px. A fixed height lets the list show all rows without scrolling on its
		// own inside the outer scroll view.
		if (listView != null) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				int listViewHeight = 0;
				int adaptCount = listAdapter.getCount();
				for (int i = 0; i < adaptCount; i++) {
					View temp = listAdapter.getView(i, null, listView);
					temp.measure(0, 0);
					listViewHeight += temp.getMeasuredHeight();
				}
				ViewGroup.LayoutParams par = listView.getLayoutParams();
				par.height = listViewHeight
						+ listView.getDividerHeight()
						* (listAdapter.getCount() - 1);
				listView.setLayoutParams(par);
			}
		}
	}

	/**
	 * 加载企业简历信息
	 * 
	 */
	private void loadSummary(int enterpriseId) {
		Log.i("enterpriseId", enterpriseId + "");
		// An unfinished earlier summary task is cancelled before a new task replaces it in this
		// field.
		if (summaryTask != null
				&& summaryTask.getStatus() != Status.FINISHED) {
			summaryTask.cancel(true);
		}
		summaryTask = new MyAsyncTask(getActivity()
				.getApplicationContext());
		summaryTask.setCallback(new ResponseCallback() {

			@Override
			public void success(String answer) {
				Result<EnterpriseSummary> result = ResultParser
						.parseEnterpriseSummary(answer);
				// An nFlag of 1 means success. Any other flag shows the server's message, and a
				// null parse result shows the generic connection error.
				if (result != null && result.getnFlag() == 1) {
					showSummary(result.getEntity());
				} else if (result != null) {
					ToastUtil.showText(mContext, result.getStrMsg());
				} else {
					ToastUtil
							.showResource(mContext, R.string.error_connect_failed);
				}
			}

			@Override
			public void error(Exception ex) {
				ToastUtil.showResource(mContext, R.string.error_connect_failed);
			}
		});

		// TreeMap keeps the parameters sorted by key. The current user id is sent along with the
		// company id.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID", String.valueOf(MiracleApp
				.getUserId(getActivity())));
		params.put("nCompanyID", String.valueOf(enterpriseId));
		summaryTask
				.setParams(params)
				.setRequestType(RequestType.JOB_ENCRYPT)
				.setMethodName("Job.getCompanyInfo");
		summaryTask.execute();
	}

	/**
	 * 显示简历
	 * 
	 */
	protected void showSummary(EnterpriseSummary summary) {
		descriptionView.setText(summary.getStrDescription());
		companyNameView.setText(summary.getStrCompanyName());
		companyAddressView.setText(summary.getStrAddress());
		companyTypeView.setText("行业：" + summary.getStrTradename());
		// construct company welfare
		String companyWelfare = "";
		// Builds a numbered list from each strongpoint entry's strName, one per line. For example,
		// entries A and B give "1.A\n2.B\n". An empty list leaves the welfare text empty.
		for (int i = 0; i < summary.getArrStrongpointList().size(); i++) {
			companyWelfare += (i + 1)
					+ "."
					+ summary.getArrStrongpointList().get(i).get("strName")
					+ "\n";
		}
		companyWelfareView.setText(companyWelfare);
		// load avatar
		imageLoader.displayImage(summary.getStrCompanyPhoto(), avatarView, DisplayOptions
				.getAvatarOptions());
	}

	/**
	 * 
	 * 加载职位列表信息
	 */
	private void loadJobList(int companyId) {
		// Same cancel-then-replace step as loadSummary, applied to the job-list task.
		if (jobListTask != null
				&& jobListTask.getStatus() != Status.FINISHED) {
			jobListTask.cancel(true);
		}
		jobListTask = new MyAsyncTask(getActivity()
				.getApplicationContext());
		jobListTask.setCallback(new ResponseCallback() {

			@Override
			public void success(String answer) {

				Result<Job> result = ResultParser.parseJobList(answer);
				if (result != null && result.getnFlag() == 1) {
					// The list is refilled in place, then the adapter is notified and the height
					// recomputed, because the row count has changed.
					jobs.clear();
					jobs.addAll(result.getArrResultList());
					adapter.notifyDataSetChanged();
					// change content view by adjust listview height
					adjustListViewHeight(listView);
				} else if (result != null) {
					ToastUtil.showText(mContext, result.getStrMsg());
				} else {
					ToastUtil
							.showResource(mContext, R.string.error_connect_failed);
				}
			}

			@Override
			public void error(Exception ex) {
				ToastUtil.showResource(mContext, R.string.error_connect_failed);
			}
		});

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID", String.valueOf(MiracleApp
				.getUserId(getActivity())));
		params.put("nCompanyID", String.valueOf(companyId));
		// Only the first page of at most 20 jobs is ever requested; this screen has no paging.
		params.put("nPage", String.valueOf(1));
		params.put("nPageSize", String.valueOf(20));

		jobListTask
				.setParams(params)
				.setRequestType(RequestType.JOB_ENCRYPT)
				.setMethodName("Job.getCompanyJobList");
		jobListTask.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts header rows to turn the list position into a jobs index. No header is added
		// here, so the index normally equals the position.
		position -= listView.getHeaderViewsCount();
		Bundle bundle = new Bundle();
		bundle.putSerializable("job_detail_item", jobs.get(position));
		// Hands the tapped Job to the base navigation helper as a serializable extra under
		// job_detail_item.
		navigationToSecondActivity(31, bundle);
	}

}
