/*
 * Lists users who can be invited into an organization, page by page, with a search entry that
 * opens a separate screen. init reads the organization id and other arguments and inflates the
 * views; setOnListener then wires the listeners and builds the adapter, and the header refresh it
 * starts loads page 1 through onRefresh. getInfoData posts the relation-list request with nType 1,
 * and its callback refills the shared userList, toggles the header and records the current page
 * for load-more. A LoginEvent from EventBus restarts the refresh.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.LoginEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.UserListAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 邀请用户
 */
public class CommunityInviteUserFragment extends AbstractFragment implements RefreshLoadLayout
		.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
	/**
	 * 是否管理员
	 */
	public static String IS_ADMIN = "IS_ADMIN";
	/**
	 * 社团ID的参数键
	 */
	public static String CLASSIFY_ID = "CLASSIFY_ID";
	/**
	 * Argument key for activityId; like the other two keys, leaving it out keeps the field's
	 * default.
	 */
	public static String ACTIVITY_ID = "ACTIVITY_ID";

	private Button backBtn;
	private UserListAdapter rlvAdapter;
	private CustomRecyclerView allUserRlv;

	/**
	 * 加载动画框
	 */
	private LoadingDialog loadingDialog;

	/**
	 * 下拉刷新
	 */
	private RefreshLoadLayout rfl;

	/**
	 * 当前页
	 */
	private int nPage = 1;

	/**
	 * 每页显示的条目
	 */
	private int nPageSize = AppConstants.DEFAULT_PAGE_SIZE;
	//布局
	private View headView;
	private LinearLayout headRootLl;
	private RelativeLayout allUserSearchRl;

	//标题
	private TextView titleTv;
	/**
	 * Shared with UserListAdapter; it is cleared and refilled in place, so notifyDataSetChanged is
	 * enough to update the list.
	 */
	public List<User> userList;
	public List<User> dataList;
	private boolean isAdmin = false;
	/**
	 * Read from CLASSIFY_ID; stays 0 when absent, and then both the requests and the adapter use
	 * 0.
	 */
	private int nOrgId;
	private int activityId;
	private TextView searchEd;

	public static CommunityInviteUserFragment getInstance(Bundle bundle) {
		CommunityInviteUserFragment fragment = new CommunityInviteUserFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		// Registered before anything else and unregistered in onDetach.
		EventBus.getDefault().register(this);
		getArgumentsValue();
		contentView = inflater.inflate(R.layout.fragment_community_invite_user_activity, container, false);

		loadingDialog = new LoadingDialog(mContext);

		backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
		titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);

		allUserRlv = (CustomRecyclerView) contentView.findViewById(R.id.all_user_crv);
		rfl = (RefreshLoadLayout) contentView.findViewById(R.id.all_user_rfll);

		allUserSearchRl = (RelativeLayout) contentView.findViewById(R.id.rl_search_layout);


		// 头布局
		headView = View.inflate(mContext, R.layout.header_invite_user, null);
		// headRootLl is the part onSuccess shows or hides; headView itself stays in the list as
		// its header.
		headRootLl = (LinearLayout) headView.findViewById(R.id.header_invite_root);

		userList = new ArrayList<User>();
		searchEd = (TextView) contentView.findViewById(R.id.frag_search_xet_search);
		setValue();

		return contentView;
	}

	private void setValue() {
		// 标题的设置
		titleTv.setText(getString(R.string.invite_user));
		searchEd.setHint(getResources().getString(R.string.search_user_text1));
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
		allUserRlv.addHeaderView(headView);
		rlvAdapter = new UserListAdapter(mContext, userList, R.layout.item_community_invite_user_isadmin);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		allUserRlv.setLayoutManager(linearLayoutManager);
		allUserRlv.setAdapter(rlvAdapter);
		// The adapter gets the organization id after construction; nOrgId was read in init, so
		// this must run after init.
		rlvAdapter.setOrganizationId(nOrgId);

		rfl.setLoadDataEnable(false);
		// Starting a header refresh triggers the first load through onRefresh; load-more stays off
		// until a response reports more pages.
		rfl.headerRefreshing();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		Bundle bundle;
		switch (view.getId()) {
			case R.id.actionbar_back_bt:
				onBackPressed();
				break;
			case R.id.rl_search_layout:
				intent = new Intent();
				bundle = new Bundle();
				intent.setClass(mContext, SubActivity.class);
				// The search entry opens SubActivity with FragmentID 129 and the organization id
				// under "ORG_ID".
				bundle.putInt("FragmentID", 129);
				bundle.putInt("ORG_ID", nOrgId);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 获取可邀请的用户列表
	 *
	 * @param isCache true 加载下一页，false 重新加载第一页
	 */
	public void getInfoData(final boolean isCache) {
		dataList = new ArrayList<User>();
		TreeMap<String, Serializable> map = new TreeMap<String, Serializable>();
		// A refresh asks for page 1; load-more asks for the page after the last one returned, e.g.
		// nPage 1 requests page 2.
		map.put("nPage", String.valueOf(isCache ? nPage + 1 : 1));
		map.put("nPageSize", String.valueOf(nPageSize));
		map.put("nUserID", NetClient.getUserId());
		map.put("nOrganizationID", nOrgId);
		map.put("nType", 1);
		NetClient.postAsync(mContext, "Organization.getUserRelationList", map, new
				HttpCallbackAdapter() {

					@Override
					public void onSuccess(Result<Object> result) {
						if (rfl == null) {
							return;
						}
						if (result == null) {
							return;
						}
						// Rows are cleared only after a refresh succeeds, so a failed refresh
						// keeps the current list.
						if (!isCache) {
							userList.clear();
						}
						dataList = result.getArrUserRelationList();
						// The header is shown or hidden only on a refresh, by whether page 1 has
						// users; load-more pages never change it, so an empty later page leaves it
						// as it was.
						if (!dataList.isEmpty()) {
							if (!isCache) {
								headRootLl.setVisibility(View.VISIBLE);
							}
							userList.addAll(dataList);
						} else {
							if (!isCache) {
								headRootLl.setVisibility(View.GONE);
							}
						}

						// The server's page number replaces nPage; load-more stays on only while
						// it is below the maximum, e.g. page 2 of 4 keeps it on.
						nPage = result.getnCurPage();
						rfl.setLoadDataEnable(nPage < result.getnMaxPage());
						rlvAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String res) {
						if (mContext != null) {
							Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(int code, String res) {
						if (mContext != null) {
							Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (rfl != null) {
							// Ends the refresh or load indicator here rather than in onSuccess,
							// whose early returns would otherwise skip it.
							rfl.setRefreshComplete();
						}
					}
				}

		);
	}

	/**
	 * 获取传递的参数
	 */
	public void getArgumentsValue() {
		// Each key is checked on its own, so any of them can be left out and its field keeps its
		// default.
		if (mBundle != null && mBundle.containsKey(CLASSIFY_ID)) {
			nOrgId = mBundle.getInt(CLASSIFY_ID);
		}
		if (mBundle != null && mBundle.containsKey(ACTIVITY_ID)) {
			activityId = mBundle.getInt(ACTIVITY_ID);
		}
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

	public void onEvent(LoginEvent event) {
		// Any LoginEvent restarts the refresh, reloading page 1; rfl is null until init has found
		// it.
		if (rfl != null) {
			rfl.headerRefreshing();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

}
