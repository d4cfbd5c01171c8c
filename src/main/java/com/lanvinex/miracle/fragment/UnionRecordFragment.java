/*
 * Shows one organization's profile header above a pageable list of its activities, with a join
 * button whose text and enabled state follow the organization's status. The organization id comes
 * from the ARG_DATA argument. When that id is 0, the info and apply requests return early. A
 * header pull runs refresh, which loads pages from Organization.getActivityList into the
 * activities list the adapter shares. A footer pull runs loadOrganizationInfo, which fills the
 * header from Organization.getInfo. Applying calls Organization.apply and switches the button to
 * status 1 on success.
 */
package com.lanvinex.miracle.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ActivityListListener;
import com.lanvinex.miracle.model.Organization;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.IAsyncTaskListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.ActivityListAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.PullToRefreshView;
import com.lanvinex.miracle.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The fragment handles its own clicks, adapter callbacks and both pull directions, and initViews
 * connects them all.
 */
public class UnionRecordFragment extends AbstractFragment implements ActivityListListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	
	public static final String ARG_DATA = "data";
	
	PullToRefreshView refreshView;

	private ListView listView;
	
	private TextView nameText;
	private TextView schoolText;
	private RoundedImageView headPic;
	private ImageView background;
	private TextView joinButton;
	
	/**
	 * The adapter holds this same list, so the list is cleared and extended in place and never
	 * reassigned while the view exists.
	 */
	private List<UnionActivity> activities = new ArrayList<UnionActivity>();
	
	private ActivityListAdapter adapter;
	
	private MyAsyncTask asyncTask;
	
	LoadingDialog loadingDialog;
	
	/**
	 * headOptions shows the loading drawable while an image loads, for an empty URI and on
	 * failure. thumbOptions and coverOptions set only caching, EXIF handling and RGB_565 decoding.
	 */
	private DisplayImageOptions headOptions, thumbOptions, coverOptions;
	
	private final int pageSize = 10; // 每页数量 
	/**
	 * page is 1-based and is sent as nPage. refresh(true) advances it and refresh(false) resets it
	 * to 1.
	 */
	private int page = 1; // 当前页
	
	/**
	 * A value of 0 means no organization was passed, and loadOrganizationInfo and applyForUnion
	 * return early on it.
	 */
	int organizationId = 0;

	public UnionRecordFragment() {
		// Required empty public constructor
	}

	public static UnionRecordFragment newInstance(Bundle data) {
		UnionRecordFragment fragment = new UnionRecordFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(getArguments() != null) {
			// getInt returns 0 when the key is missing, which matches the field's default.
			organizationId = getArguments().getInt(ARG_DATA);
		}
		
		rootView = inflater.inflate(R.layout.union_record_fragment, container, false);
		
		refreshView = (PullToRefreshView) rootView.findViewById(R.id.p2rv_union_record);
		listView = (ListView) rootView.findViewById(R.id.lv_union_record);
		joinButton = (TextView) rootView.findViewById(R.id.tv_join);
		
		
		// The header is inflated without a parent and added before setAdapter, which ListView
		// requires on older Android releases.
		View headView = inflater.inflate(R.layout.union_record_head, null);
		listView.addHeaderView(headView);
		
		nameText = (TextView) headView.findViewById(R.id.tv_info_name);
		schoolText = (TextView) headView.findViewById(R.id.tv_info_school);
		headPic = (RoundedImageView) headView.findViewById(R.id.riv_info_head_pic);
		background = (ImageView) headView.findViewById(R.id.iv_background);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) background.getLayoutParams();
    	// The background's height is two thirds of the screen width. On a screen 1080 pixels wide
    	// it becomes 720. Multiplying first keeps the integer division from dropping more than a
    	// fraction.
    	lp.height = ((MiracleApp)context.getApplicationContext()).getScreenWidth() * 2 / 3;    	//设置当前控件布局的高度
		background.setLayoutParams(lp);
		
		TextView title = (TextView) rootView.findViewById(R.id.actionbar_back_tv_title);
		title.setText(R.string.union_record);
		
		adapter = new ActivityListAdapter(getActivity(), activities);
		listView.setAdapter(adapter);
		
		loadingDialog = new LoadingDialog(getActivity());
		
		//  显示图片用参数
		headOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
						.showImageOnLoading(R.drawable.icon_surface_loading)
						.showImageForEmptyUri(R.drawable.icon_surface_loading)
						.showImageOnFail(R.drawable.icon_surface_loading)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		
		thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		
		coverOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();

		return rootView;
	}
	
	private void showOrganization(Organization organization) {
		String name = organization.getStrOrganizationName();
		String school = organization.getStrAgencyName();
		String headPicUrl = organization.getStrOrganizationPhoto();
		int status = organization.getnStatus();
		
		nameText.setText(name);
		schoolText.setText(school);
		
		ImageLoader.getInstance().displayImage(headPicUrl, headPic, headOptions);
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_union_background, background);
		updateJoinState(status);
	}
	
	/**
	 * Status 0 gives the enabled join text. Statuses 1, 2 and 3 give the disabled checking, joined
	 * and not-passed texts. Any other value leaves the button as it was.
	 */
	private void updateJoinState(int status) {
		switch (status) {
		case 0:
			joinButton.setText(getResources().getString(R.string.group_add));
			joinButton.setEnabled(true);
			break;
			
		case 1:
			joinButton.setText(getResources().getString(R.string.checking));
			joinButton.setEnabled(false);
			break;
			
		case 2:
			joinButton.setText(getResources().getString(R.string.joined));
			joinButton.setEnabled(false);
			break;
			
		case 3:
			joinButton.setText(getResources().getString(R.string.no_pass));
			joinButton.setEnabled(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void initViews() {
		rootView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
		joinButton.setOnClickListener(this);
		
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		adapter.setListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		
		// The first load goes through the pull view rather than a direct call to refresh.
		refreshView.startHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_bt:
			goBack();
			break;
			
		case R.id.tv_join:
			applyForUnion(organizationId);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads activities from page 1 but does not reload the header info.
		refresh(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull reloads the organization info. The next activity page is requested only by
		// refresh(true).
		loadOrganizationInfo();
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
		case R.id.rl_item_union:
			
			Bundle bundle = new Bundle();
			// The whole UnionActivity is stored under data, so it must be Serializable. position
			// indexes activities directly.
			bundle.putSerializable("data", activities.get(position));
			startFragment28(bundle);
			break;

		default:
			break;
		}

	}
	
	private void loadOrganizationInfo() {
		
		// Without an id there is nothing to ask for, so no dialog is shown and no request is sent.
		if (organizationId == 0) {
			return;
		}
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
				// On failure the error is shown and the header keeps whatever it displayed before.
				if (results.getnFlag() != 1) {
					ToastUtil.showError(getActivity(),
							results.getStrError());
					return;
				}
				
				showOrganization(results.getOrganization());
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
		params.put("nOrganizationID", String.valueOf(organizationId));
		params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
		task.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS);
		task.setMethod("Organization.getInfo").setParams(params);
		task.execute();
	}
	
	/**
	 * 刷新<br>
	 * 
	 */
	public void refresh(final boolean isHeaderRefresh) {
		// The dialog is hidden before the request starts. The list request never shows it, and its
		// result handler does not hide it.
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		// An unfinished list task is cancelled before the field is replaced, so at most one
		// activity request is outstanding.
		if (asyncTask != null
				&& asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(true);
		}

		asyncTask = new MyAsyncTask(getActivity().getApplication());

		asyncTask.setListener(new IAsyncTaskListener() {

			@Override
			public void onResult(int requestFlag, Result<Object> results) {
				onActivityListResult(results, isHeaderRefresh);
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

		// Example: true moves page from 2 to 3. false resets it to 1 and re-enables load-more.
		if (isHeaderRefresh) {
			page++;
		} else {
			page = 1;
			refreshView.setEnablePullLoadMoreDataStatus(true);
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nOrganizationID", String.valueOf(organizationId));
		params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
		params.put("nType", "1");
		params.put("nPageSize", String.valueOf(pageSize));
		params.put("nPage", String.valueOf(page));
		asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS);
		asyncTask
				.setMethod("Organization.getActivityList")
				.setParams(params);
		asyncTask.execute();
	}
	
	
	/**
	 * 申请加入<br>
	 *
	 */
	private void applyForUnion(int organizationId) {
		
		// A zero id returns before the dialog is shown, so no dialog is left open.
		if (organizationId == 0) {
			return;
		}
		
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
				// Only success moves the button to status 1. On failure strError is shown and the
				// button keeps its text and enabled state.
				if (results.getnFlag() != 1) {
					ToastUtil.showError(getActivity(), results.getStrError());
					return;
				}
				
				updateJoinState(1);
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
	
	private void onActivityListResult(Result<Object> results, boolean isHeaderRefresh) {
		// On failure the error is shown, load-more is re-enabled and the indicator is stopped,
		// while page is left at its current value.
		if (results.getnFlag() != 1) {
			ToastUtil.showError(getActivity(), results.getStrError());
			refreshView.setEnablePullLoadMoreDataStatus(true);
			refreshView.completeRefresh();
			return;
		}

		List<UnionActivity> unionActivities = results.getArrActivityList();

		// A reload (false) clears before adding, while an append keeps the existing rows. A null
		// or empty page adds nothing but still refreshes the list.
		if (!isHeaderRefresh) {
			activities.clear();
		}
		if (unionActivities != null && !unionActivities.isEmpty()) {
			activities.addAll(unionActivities);
		}
		notifyAdapterChanged(listView);
		refreshView.completeRefresh();
		// Load-more stays enabled only while page is below nMaxPage. For example, page 2 with
		// nMaxPage 5 keeps it on.
		refreshView.setEnablePullLoadMoreDataStatus(page < results.getnMaxPage());
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		refreshView = null;

		listView = null;
		nameText = null;
		schoolText = null;
		headPic = null;
		background = null;
		joinButton = null;
		
		adapter = null;
		
		// The pending activity task is cancelled when the fragment detaches, and the list and view
		// references are released.
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if(activities != null){
			activities.clear();
			activities = null;
		}
	}

}
