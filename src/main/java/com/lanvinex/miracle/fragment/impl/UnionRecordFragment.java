/*
 * Shows one organization's header (name, agency, avatar, join state) above a paged list of its
 * activities. A refresh first calls Organization.getInfo. Only when that succeeds does its
 * callback run refreshUnionInfo and then getContentActivityList(false), which requests page 1 of
 * Organization.getActivityList and passes the reply to notifyDataChanged to fill contentList. The
 * organization id from the arguments gates the info and join requests, and the join button posts
 * Organization.apply. onDetach nulls the views, and the info callback checks for that before
 * touching them.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.OnListClickListener;
import com.lanvinex.miracle.model.Organization;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.UnionListAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class UnionRecordFragment extends AbstractFragment implements OnListClickListener,
		RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
	/**
	 * Bundle key for the organization id passed in, and also the key under which a tapped
	 * UnionActivity is passed on to the detail page.
	 */
	public static final String DATA = "data";
	
	/**
	 * Page size sent as nPageSize; whether more pages exist is decided by the server's nMaxPage,
	 * not by this count.
	 */
	private final int PAGE_SIZE = 10;
	
	private RefreshLoadLayout p2rv;
	private ListView lv;
	
	private TextView tvJoin;// 加入按钮
	private TextView tvUnionName;
	private TextView tvAgency;
	private SimpleDraweeView imgUnionPhoto;//社团头像
	private SimpleDraweeView imgUnionBg;//社团背景
	
	private LoadingDialog loadDialog;
	private List<UnionActivity> contentList = new ArrayList<UnionActivity>();
	private UnionListAdapter unionRecordAdapter;
	private MyAsyncTask asyncTask;
	
	/**
	 * 1-based page number sent as nPage; a fresh list resets it to 1 and each load-more request
	 * raises it by one.
	 */
	private int curPage = 1;
	/**
	 * Zero means no organization, and getUnionInfo and applyJoin then return at once; the info
	 * reply replaces it with the server's id.
	 */
	private int organizationId = 0;
	
	public static UnionRecordFragment getInstance(Bundle bundle) {
		UnionRecordFragment fragment = new UnionRecordFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageFunction(mContext.getResources().getString(R.string.union_record_page));
		
		// Without arguments the id stays 0, so the info request never runs and the page stays
		// empty.
		if(getArguments() != null) {
			organizationId = getArguments().getInt(DATA);
		}
		
		contentView = inflater.inflate(R.layout.union_record_fragment, container,
				false);
		p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_union_record);
		lv = (ListView) contentView.findViewById(R.id.lv_union_record);
		tvJoin = (TextView)contentView.findViewById(R.id.tv_join);
		
		// The header is inflated without a parent and added to the list, so it scrolls together
		// with the activities.
		View view = inflater.inflate(R.layout.union_record_head, null);
		lv.addHeaderView(view);
		tvUnionName = (TextView)view.findViewById(R.id.tv_info_name);
		tvAgency = (TextView)view.findViewById(R.id.tv_info_school);
		imgUnionPhoto = (SimpleDraweeView)view.findViewById(R.id.riv_info_head_pic);
		
		imgUnionBg = (SimpleDraweeView)view.findViewById(R.id.iv_background);
		RelativeLayout.LayoutParams parama = (android.widget.RelativeLayout.LayoutParams) imgUnionBg.getLayoutParams();
		MiracleApp app = (MiracleApp) mContext.getApplicationContext();
		// The background height is two thirds of the screen width, e.g. a 1080-pixel-wide screen
		// gives 720.
		parama.height = MiracleApp.getScreenWidth()*2/3;
		imgUnionBg.setLayoutParams(parama);
		
		((TextView) contentView.findViewById(R.id.actionbar_back_tv_title))
				.setText(R.string.union_record);
		
		unionRecordAdapter = new UnionListAdapter(getActivity(), contentList);
		lv.setAdapter(unionRecordAdapter);
		loadDialog = new LoadingDialog(getActivity());

		return contentView;
	}
	
	
	//刷新头部
	private void refreshUnionInfo(Organization unionManage) {
		String unionName = unionManage.getStrOrganizationName();
		String agency = unionManage.getStrAgencyName();
		String photo = unionManage.getStrOrganizationPhoto();
		int status = unionManage.getnStatus();
		//刷新社团数据
		tvUnionName.setText(unionName);
		tvAgency.setText(agency);
		FrescoHelper.loadUrl(photo, imgUnionPhoto);
		
		// The background is always the bundled home_bg drawable; no image from the response is
		// used for it.
		FrescoHelper.loadResource(R.drawable.home_bg, imgUnionBg);
		
		resetApplyBt(status);	//设置更新状态
	}
	
	
	//设置加入按钮
	private void resetApplyBt(int status) {
		// Only status 0 leaves the button clickable; 1, 2 and 3 set their text and disable it, and
		// any other value leaves text and enabled state as they were.
		switch (status) {
		case 0://０加入
			tvJoin.setText(getResources().getString(R.string.group_add));
			tvJoin.setEnabled(true);
			break;
			
		case 1://１审核中
			tvJoin.setText(getResources().getString(R.string.checking));
			tvJoin.setEnabled(false);
			break;
			
		case 2://２已加入
			tvJoin.setText(getResources().getString(R.string.joined));
			tvJoin.setEnabled(false);
			break;
			
		case 3://３未通过
			tvJoin.setText(getResources().getString(R.string.no_pass));
			tvJoin.setEnabled(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void setOnListener() {
		contentView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
		tvJoin.setOnClickListener(this);
		p2rv.setOnRefreshListener(this);
		p2rv.setOnLoadListener(this);
		unionRecordAdapter.setListener(this);

		p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));

		// The first load starts here, after every listener above is in place for the replies.
		headerRefreshing();
	}

	public void headerRefreshing() {
		// Setting the spinner is queued on the view's message queue instead of done at once; the
		// request below starts without waiting for it.
		p2rv.post(new Runnable() {
			@Override
			public void run() {
				p2rv.setRefreshing(true);
			}
		});

		getUnionInfo();
	}

	@Override
	public void onRefresh() {
		getUnionInfo();
	}

	@Override
	public void onLoad() {
		getContentActivityList(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back_bt:
			popBack();
			break;
		case R.id.tv_join:
			applyJoin(organizationId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onListClick(View view, int position) {
		switch (view.getId()) {
		case R.id.rl_item_union:
			//跳转到社团活动详情
			Bundle bundle = new Bundle();
			// Passes the tapped UnionActivity itself, looked up in contentList by the position the
			// adapter reports.
			bundle.putSerializable(DATA, contentList.get(position));
			navigationToUnionActivity(bundle);
			
			break;

		default:
			break;
		}
	}
	
// =========================网络请求===========================================
	
	/**获取社团详细数据
	 */
	private void getUnionInfo() {
		if(organizationId == 0) return;
		
		if (loadDialog != null) {
			loadDialog.show();
		}

		MyAsyncTask mAtOrgInfo = new MyAsyncTask(getActivity().getApplication());
		mAtOrgInfo.setListener(new CompleteListener() {
			@Override
			public void onComplete(Result<Object> result) {
				if (loadDialog != null) {
					loadDialog.cancel();
				}

				// After onDetach p2rv is null and getActivity() may be null, so a late reply is
				// dropped here.
				if (result == null || getActivity() == null || p2rv == null)
					return;

				// nFlag 1 is the success code checked in all three requests; anything else ends
				// the refresh and shows the server's error text.
				if (result.getnFlag() != 1) {
					p2rv.setRefreshComplete();
					ToastUtil.showMessage(getActivity().getApplication(), result.getStrError());
					return;
				}
				
				Organization unionManage = result.getArrOrganizationInfo();
				if (unionManage != null) {
					
					// The id is overwritten with the server's value, which the activity list
					// request and the join button then use.
					organizationId = unionManage.getnOrganizationID();
					refreshUnionInfo(unionManage);	//刷新头部社团数据
					
					// The list is fetched only after the header info succeeds, so a failed info
					// call leaves the old list on screen.
					getContentActivityList(false);
				} else {
					p2rv.setRefreshComplete();
				}
			}
		});

		TreeMap<String, String> parm = new TreeMap<String, String>();
		parm.put("nOrganizationID", String.valueOf(organizationId));
		parm.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));

		mAtOrgInfo.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
				.setMethodName("Organization.getInfo").setParams(parm);
		mAtOrgInfo.execute();
	}
	
	public void getContentActivityList(final boolean isLoadMore){
		// Closes a dialog still showing from getUnionInfo before the list request starts.
		if (loadDialog != null) {
			loadDialog.cancel();
		}
		
		// An unfinished earlier list request is cancelled so that its reply cannot overwrite or
		// duplicate the new page.
		if (asyncTask !=null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(true);
		}
		
		asyncTask = new MyAsyncTask(getActivity().getApplication());
		asyncTask.setListener(new CompleteListener() {
			
			@Override
			public void onComplete(Result<Object> result) {
				if (loadDialog != null) {
					loadDialog.cancel();
				}
				notifyDataChanged(result, isLoadMore);
			}
		});
		
		// For example, with curPage 2 a load-more asks for page 3; a fresh load asks for page 1
		// and reopens load-more until the reply decides otherwise.
		if(isLoadMore){
			curPage++;
		} else {
			curPage = 1;
			p2rv.setLoadDataEnable(true);
		}
		
		final TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("nOrganizationID", String.valueOf(organizationId));//社团id
		treeMap.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
		
		treeMap.put("nType", "1");
		treeMap.put("nPageSize", String.valueOf(PAGE_SIZE));
		treeMap.put("nPage", String.valueOf(curPage));

		asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
		.setMethodName("Organization.getActivityList").setParams(treeMap);
		asyncTask.execute();
		
	}
	
	/**社团加入操作
	 * @param organizationID	社团id
	 */
	private void applyJoin(int organizationID) {
		//判断之前请求社团信息有无是否有数据
		if(organizationID == 0) return;
		
		if (loadDialog != null) {
			loadDialog.show();
		}

		MyAsyncTask mAtOrgApply = new MyAsyncTask(getActivity().getApplication());
		mAtOrgApply.setListener(new CompleteListener() {
			@Override
			public void onComplete(Result<Object> result) {
				if (loadDialog != null) {
					loadDialog.cancel();
				}
				
				// On success the button is switched to the pending state locally, without fetching
				// the organization info again.
				if (result != null && result.getnFlag() == 1) {
					ToastUtil.showMessage(getActivity(), getResources().getString(R.string.warn_union_apply));
					
					//重置成审核中
					resetApplyBt(1);		
				} else if (result != null) {
					ToastUtil.showMessage(getActivity(), result.getStrError());
				}
			}
		});

		TreeMap<String, String> parm = new TreeMap<String, String>();
		parm.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
		parm.put("nOrganizationID", String.valueOf(organizationID));

		mAtOrgApply.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
				.setMethodName("Organization.apply").setParams(parm);
		mAtOrgApply.execute();
	}
	
	private void notifyDataChanged(Result<Object> result, boolean isLoadMore) {
		// On failure load-more stays available so the user can retry, and the list is left
		// unchanged.
		if (result.getnFlag() != 1) {
			ToastUtil.showMessage(getActivity(), result.getStrError());
			
			p2rv.setLoadDataEnable(true);
			p2rv.setRefreshComplete();
			return;
		}
		List<UnionActivity> data = result.getArrActivityList();

		// A first-page reply replaces the list and a load-more reply appends to it; an empty or
		// null page changes the list only on a first-page load, where it clears it.
		if (!isLoadMore) {
			contentList.clear();
		}

		if (data != null && !data.isEmpty()) {
			contentList.addAll(data);
		}
		notifyAdapter(lv);		
		p2rv.setRefreshComplete();
		
		// Load-more stays on while pages remain: with nMaxPage 3, curPage 2 keeps it on and
		// curPage 3 turns it off.
		p2rv.setLoadDataEnable(curPage < result.getnMaxPage() ? true : false);
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();

		// The list request is cancelled and contentList is cleared and nulled; the info and join
		// requests are not tracked in fields and are not cancelled here.
		p2rv = null;
		lv = null;
		tvJoin = null;
		tvUnionName = null;
		tvAgency = null;
		imgUnionPhoto = null;
		imgUnionBg = null;
		unionRecordAdapter = null;

		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		
		if (contentList != null) {
			contentList.clear();
			contentList = null;
		}
	}
}
