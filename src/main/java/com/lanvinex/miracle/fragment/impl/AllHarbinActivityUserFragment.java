/*
 * Shows a read-only list of the users of one activity, with pull-to-refresh and load-more paging.
 * init reads the activity ID and flags from the arguments and inflates the views. setOnListener
 * wires the clicks, builds the adapter over userList and starts a header refresh. onRefresh and
 * onLoad both call getInfoData, which asks "NewsActivity.getActivityUser" for a page and merges it
 * into userList. Tapping the search row opens the shared search screen in its type 2 mode for this
 * activity.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchActivityUserFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.UserListAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AllHarbinActivityUserFragment extends AbstractFragment implements RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

	private Button backBtn;
	private RelativeLayout allUserSearchRl;
	private TextView titleTv;
	public static String CLASSIFY_ID = "CLASSIFY_ID";
	public static String ACTIVITY_ID = "ACTIVITY_ID";
	public static String IS_ADMIN = "IS_ADMIN";
	private CustomRecyclerView allUserRlv;
	private RefreshLoadLayout rfl;
	private int classifyId;
	private int activityId;
	/**
	 * Stays false unless the arguments carry IS_ADMIN.
	 */
	private boolean isAdmin = false;
	private LoadingDialog loadingDialog;
	private UserListAdapter2 rlvAdapter;
	public List<User> userList;
	public List<User> dataList;
	private int nPage = 1;
	private int nPageSize = AppConstants.PAGE_SIZE;
	public static AllHarbinActivityUserFragment getInstance(Bundle bundle) {
		AllHarbinActivityUserFragment fragment = new AllHarbinActivityUserFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View init(LayoutInflater layoutInflater, ViewGroup viewGroup,
					 Bundle bundle) {
		// Reads the arguments first, since activityId is sent with every list request and with the
		// search intent.
		getArgumentsValue();
		contentView = layoutInflater.inflate(R.layout.fragment_edit_harbin_all_user_activity,viewGroup, false);
		loadingDialog = new LoadingDialog(mContext);
		backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
		titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
		allUserRlv = (CustomRecyclerView) contentView.findViewById(R.id.all_user_crv);
		rfl = (RefreshLoadLayout) contentView.findViewById(R.id.all_user_rfll);
		allUserSearchRl = (RelativeLayout) contentView.findViewById(R.id.all_user_search_rl);
		// Created before setOnListener so that initAdapter can hand the adapter this same list.
		userList = new ArrayList<User>();

		setValue();
		return contentView;
	}

	private void setValue() {
		titleTv.setText(getString(R.string.all_user));
	}
	@Override
	public void setOnListener() {
		backBtn.setOnClickListener(this);
		allUserSearchRl.setOnClickListener(this);
		rfl.setOnRefreshListener(this);
		rfl.setOnLoadListener(this);
		initAdapter();
	}

	private void initAdapter() {

		// The adapter holds userList itself, so getInfoData only changes that list and calls
		// notifyDataSetChanged.
		rlvAdapter = new UserListAdapter2(mContext, userList, R.layout.item_activity_user_isadmin);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
		allUserRlv.setLayoutManager(llm);
		allUserRlv.setAdapter(rlvAdapter);
		// Load-more stays off until a response reports more pages; headerRefreshing then starts
		// the first refresh.
		rfl.setLoadDataEnable(false);
		rfl.headerRefreshing();


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_bt:
				onBackPressed();
				break;
			case R.id.all_user_search_rl:
				Logger.debug("data","sesesese");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(mContext, SubActivity.class);
				bundle.putInt("FragmentID", 74);
				// Type 2 opens the search screen for this activity's ID, unlike the deletion
				// screen, which sends type 1.
				bundle.putInt(SearchActivityUserFragment.TYPE,2);
				bundle.putInt(SearchActivityUserFragment.ACTIVITY_ID,activityId);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	/**
	 * 获取活动用户列表数据
	 *
	 * @param isload 是否是加载更多数据
	 */
	public void getInfoData(final boolean isload) {
		dataList = new ArrayList<User>();
		TreeMap<String, Serializable> treeMap = new TreeMap<String, Serializable>();
		// Refresh sends page 1, and load sends nPage + 1: after page 2 a load asks for "3".
		treeMap.put("nPage", String.valueOf(isload ? 1 + nPage : 1));
		treeMap.put("nPageSize", String.valueOf(nPageSize));
		treeMap.put("nActivityID",activityId);
		NetClient.postAsync(mContext, "NewsActivity.getActivityUser", treeMap, new
				HttpCallbackAdapter() {
					@Override
					public void onSuccess(Result<Object> result) {

						if (rfl == null) {
							return;
						}
						if (result == null) {
							return;
						}

						// Refresh clears the list before adding the page, and load appends it.
						if (!isload) {
							userList.clear();
						}
						dataList = result.getArrActivityUsers();
						if (!dataList.isEmpty()) {
							userList.addAll(dataList);
						}
						// The server's current page becomes nPage, and load-more is enabled only
						// while it is below the max page.
						nPage = result.getnCurPage();
						rfl.setLoadDataEnable(nPage < result.getnMaxPage());
						rlvAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String errorMsg) {
						Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(int errorCode, String description) {
						Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Ends the indicator for every outcome, including failure and error.
						rfl.setRefreshComplete();
					}
				});
	}
	public void getArgumentsValue() {
		if (mBundle != null && mBundle.containsKey(CLASSIFY_ID)) {
			classifyId = mBundle.getInt(CLASSIFY_ID);
		}
		if (mBundle != null && mBundle.containsKey(ACTIVITY_ID)) {
			activityId = mBundle.getInt(ACTIVITY_ID);
		}
		// Each key is read only if present; otherwise the field keeps its default.
		if (mBundle != null && mBundle.containsKey(IS_ADMIN)) {
			isAdmin = mBundle.getBoolean(IS_ADMIN);
		}
	}

	@Override
	public void onLoad() {
		getInfoData(true);
	}

	@Override
	public void onRefresh() {
		getInfoData(false);
	}
}
