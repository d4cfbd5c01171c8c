/*
 * Shows a pageable list of organizations from the server method Organization.getOrganizationList
 * and lets the user open one or apply to join it. Pull gestures on the PullToRefreshView reach
 * refreshOrLoadMore, which moves the shared page counter and sends a request.
 * onOrganizationListResult then either replaces or extends the organizations list, which the
 * adapter holds by reference, and decides whether more pages can be pulled. A newer list request
 * cancels an unfinished older one. An apply request runs on its own task and, on success, sets
 * nStatus 1 on the matching row without reloading.
 */
package com.lanvinex.miracle.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ActivityListListener;
import com.lanvinex.miracle.model.Organization;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.IAsyncTaskListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.OrganizationListAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The fragment is its own listener for clicks, adapter item callbacks and both pull directions, so
 * all of that wiring is done in initViews.
 */
public class UnionListFragment extends AbstractFragment implements ActivityListListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	private PullToRefreshView pullRefreshView;
	
	ListView listView;
	
	private OrganizationListAdapter adapter;
	
	private MyAsyncTask asyncTask;
	
	LoadingDialog loadingDialog;
	
	private final int pageSize = 10; // 每页数量 
	/**
	 * page is 1-based and is sent as nPage. It is advanced before an append request and moved back
	 * if that append fails.
	 */
	private int page = 1; // 当前页
	
	/**
	 * The adapter receives this same list instance in createView, so the list is changed in place
	 * with clear and addAll and then shown through notifyAdapterChanged.
	 */
	List<Organization> organizations;
	
	/**
	 * The list is built here so it already exists when createView hands it to the adapter.
	 */
	public UnionListFragment(){
		organizations = new ArrayList<Organization>();
	}

	public static UnionListFragment newInstance(Bundle data) {
		UnionListFragment fragment = new UnionListFragment();
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.union_list_fragment, container, false);
		
		pullRefreshView = (PullToRefreshView) rootView.findViewById(R.id.p2rv);
		listView = (ListView) rootView.findViewById(R.id.lv);
		
		TextView title = (TextView) rootView.findViewById(R.id.actionbar_back_tv_title);
		title.setText(R.string.union);
		
		ImageButton rightButton = (ImageButton) rootView.findViewById(R.id.actionbar_ibt_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.ic_warn);
		
		loadingDialog = new LoadingDialog(getActivity());
		
		adapter = new OrganizationListAdapter(getActivity().getApplication(), organizations);
		listView.setAdapter(adapter);
		
		return rootView;
	}

	@Override
	public void initViews() {
		rootView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
		rootView.findViewById(R.id.actionbar_ibt_right).setOnClickListener(this);
		
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setOnFooterRefreshListener(this);
		
		adapter.setListener(this);
		// With pauseOnScroll false and pauseOnFling true, image loading halts only while the list
		// is flinging.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		
		// The first load goes through the pull view rather than a direct call to
		// refreshOrLoadMore.
		pullRefreshView.startHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_bt:
				goBack();
				break;
				
			case R.id.actionbar_ibt_right:
				ToastUtil.showToast(getActivity().getApplication(), "前往www.union-admin.example社团管理后台创建活动");
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull passes false, which reloads from page 1.
		refreshOrLoadMore(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull passes true, which appends the next page.
		refreshOrLoadMore(true);
	}


	/**
	 * 列表适配器回调 <br>
	 *
	 * @param view
	 *            控件View
	 * @param position
	 *            控件所在列表中位置
	 */
	@Override
	public void onItemClick(View view, int position) {
		switch (view.getId()) {
		case R.id.img_item_union_photo:
			Bundle bundle = new Bundle();
			// position is used directly as an index into organizations. The id is stored under the
			// key data, the same key UnionRecordFragment reads as ARG_DATA.
			bundle.putInt("data", organizations.get(position).getnOrganizationID());
			startFragment30(bundle);
			break;
		
		case R.id.tv_item_union_state:
			applyForUnion(organizations.get(position).getnOrganizationID());
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * 刷新或读取更多 <br>
	 * 
	 * @param isHeaderRefresh
	 *            是否上拉更新
	 */
	public void refreshOrLoadMore(final boolean isHeaderRefresh) {
		// Cancelling an unfinished task before replacing the field leaves at most one list request
		// outstanding. cancel(true) may interrupt its thread.
		if (asyncTask != null
				&& asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(true);
		}

		asyncTask = new MyAsyncTask(getActivity().getApplication());

		asyncTask.setListener(new IAsyncTaskListener() {

			@Override
			public void onResult(int requestFlag, Result<Object> results) {
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				onOrganizationListResult(results, isHeaderRefresh);
			}

			@Override
			public void onPreExecute(int requestFlag) {
			}

			@Override
			public void onProgressUpdate(int requestFlag, Integer... values) {
			}

			@Override
			public void onCancelled(int requestFlag) {
			}
		});

		// Example: after two footer pulls page is 3. A header pull resets it to 1 and re-enables
		// load-more, because a fresh first page may have more pages after it.
		if (isHeaderRefresh) {
			page++;
		} else {
			page = 1;
			pullRefreshView.setEnablePullLoadMoreDataStatus(true);
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
		params.put("nAgencyID", String.valueOf(MiracleApp.getAgencyId(getActivity().getApplication())));
		params.put("nPageSize", String.valueOf(pageSize));
		params.put("nPage", String.valueOf(page));
		asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS);
		asyncTask
				.setMethod("Organization.getOrganizationList")
				.setParams(params);
		asyncTask.execute();
	}
	
	
	/**
	 * 申请加入社团<br>
	 *
	 */
	private void applyForUnion(final int organizationId) {
		// The dialog is shown here and hidden in onResult, whether or not the request succeeds.
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		
		MyAsyncTask task = new MyAsyncTask(getActivity().getApplication());
		task.setListener(new IAsyncTaskListener() {
			
			@Override
			public void onResult(int requestFlag, Result<Object> results) {
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// An nFlag of 1 marks success. Any other value shows strError and leaves the list
				// untouched.
				if (results.getnFlag() != 1) {
					ToastUtil.showError(getActivity().getApplication(),
							results.getStrError());
					return;
				}

				// A linear search by id updates only the first matching row, and the row is
				// redrawn from this local nStatus of 1.
				for(int i=0;i<organizations.size();i++){
					Organization org = organizations.get(i);
					if(org.getnOrganizationID() == organizationId){
						org.setnStatus(1);
						break;
					}
				}
				
				notifyAdapterChanged(listView);
			}
			
			@Override
			public void onProgressUpdate(int requestFlag, Integer... values) {
				
			}
			
			@Override
			public void onPreExecute(int requestFlag) {
				
			}
			
			@Override
			public void onCancelled(int requestFlag) {
				
			}
		});
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID",
				String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
		params.put("nOrganizationID", String.valueOf(organizationId));
		
		task.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS);
		task.setMethod("Organization.apply").setParams(params);
		task.execute();
	}
	
	private void onOrganizationListResult(Result<Object> results, boolean isHeaderRefresh) {
		// On failure, an append rolls page back, for example from 3 to 2, so the next footer pull
		// asks for page 3 again. In either direction, load-more is re-enabled and the refresh
		// indicator is stopped.
		if (results.getnFlag() != 1) {
			ToastUtil.showError(getActivity().getApplication(), results.getStrError());
			if (isHeaderRefresh) {
				page--;
			}
			pullRefreshView.setEnablePullLoadMoreDataStatus(true);
			pullRefreshView.completeRefresh();
			return;
		}

		List<Organization> organizationList = results.getArrOrganizationList();

		// A reload (false) clears before adding, while an append keeps the existing rows. A null
		// or empty page adds nothing but still ends the refresh.
		if (!isHeaderRefresh) {
			organizations.clear();
		}
		if (organizationList != null && !organizationList.isEmpty()) {
			organizations.addAll(organizationList);
		}
		notifyAdapterChanged(listView);
		pullRefreshView.completeRefresh();
		// Load-more stays enabled only while page is below nMaxPage. With page 3 and nMaxPage 3,
		// further footer pulls are disabled.
		pullRefreshView.setEnablePullLoadMoreDataStatus(page < results.getnMaxPage());
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		pullRefreshView = null;

		listView = null;
		
		adapter = null;
		
		// The pending list task is cancelled and the view and list references are dropped when the
		// fragment detaches.
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if(organizations != null){
			organizations.clear();
			organizations = null;
		}
	}

}
