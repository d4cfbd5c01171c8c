/*
 * Shows a paged list of an organization's members and lets the user open the invite and
 * member-removal screens. init reads the organization id from the arguments and inflates the
 * views. setOnListener then wires the listeners and builds the adapter, and the header refresh it
 * starts leads to the first load through onRefresh. getInfoData posts the member-list request; its
 * callback refills userList, which the adapter shares, and uses flags in the result to show the
 * edit button and the invite header. nPage keeps the last page the server returned so load-more
 * can ask for the next one, and a LabelEvent from EventBus restarts the refresh.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.LabelEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CommunityUserListAdapter;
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
 * 社团全部成员列表
 *
 */

public class CommunityAllUserListFragment extends AbstractFragment implements CustomRecyclerView
		.OnItemClickListener, RefreshLoadLayout
		.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

	/**
	 * 社团ID的参数键
	 */
	public static String ORGANIZATION_ID = "ORGANIZATION_ID";
	private ImageButton backBtn, rightBtn;
	private CommunityUserListAdapter rlvAdapter;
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
	private LinearLayout inviteLl;//按钮
	private RelativeLayout headParentView;

	//标题
	private TextView titleTv;//标题
	/**
	 * Backing list handed to the adapter in initAdapter; it is cleared and refilled in place,
	 * never reassigned after init, so the adapter keeps seeing the same instance and
	 * notifyDataSetChanged is enough.
	 */
	public List<User> userList;//成员列表
	/**
	 * Holds only the page most recently received; getInfoData resets it and the callback replaces
	 * it with the server's list before copying it into userList.
	 */
	public List<User> dataList;//成员列表
	/**
	 * Stays 0 when the arguments lack ORGANIZATION_ID; it is sent with every request and passed on
	 * to the invite and delete screens.
	 */
	private int nOrganizationID;//社团的ID


	/**
	 * Attaches the bundle as arguments; the caller is expected to put the organization id under
	 * ORGANIZATION_ID, otherwise every request goes out with id 0.
	 */
	public static CommunityAllUserListFragment getInstance(Bundle bundle) {
		CommunityAllUserListFragment fragment = new CommunityAllUserListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Reads the arguments first, so nOrganizationID is set before setOnListener builds the adapter
	 * and triggers the first request.
	 */
	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		//获取传进来的参数
		getArgumentsValue();
		//注册EventBus对象
		EventBus.getDefault().register(this);
		//添加自己创建的View
		contentView = inflater.inflate(R.layout.fragment_community_all_user_list, container, false);
		loadingDialog = new LoadingDialog(mContext);
		//返回按钮
		backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
		rightBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right);
		titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		allUserRlv = (CustomRecyclerView) contentView.findViewById(R.id.frag_moudle_all_list_lv);
		rfl = (RefreshLoadLayout) contentView.findViewById(R.id.frag_moudle_all_list_rfll);

		// 头布局添加按钮
		headView = View.inflate(mContext, R.layout.header_community_invite_user, null);
		//父布局
		headParentView = new RelativeLayout(mContext);
		// The invite header is wrapped in a full-width, wrap-content RelativeLayout, and that
		// wrapper rather than headView itself is what initAdapter adds as the list header.
		headParentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
				.LayoutParams.WRAP_CONTENT));
		headParentView.addView(headView);
		// Hidden until a successful response says the user is a member; onSuccess toggles
		// headView, so the wrapper stays in the list but shows nothing while headView is gone.
		headView.setVisibility(View.GONE);
		inviteLl = (LinearLayout) headView.findViewById(R.id.header_add_llyt);

		userList = new ArrayList<User>();
		//设置值
		setValue();
		return contentView;
	}

	private void setValue() {
		// 标题的设置
		titleTv.setText(getString(R.string.all_user));
		rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_community_user_edit));

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the register call in init, so LabelEvents stop reaching this fragment once it
		// is detached.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 收到事件后刷新成员列表
	 *
	 * @param event 成员列表刷新Event
	 */
	public void onEvent(LabelEvent event) {
		// Any non-null event triggers a pull-down refresh, which reloads page 1; rfl is null until
		// init has found it.
		if (event != null && rfl != null) {
			rfl.headerRefreshing();
		}
	}

	/**
	 * Must run after init, because every listener is attached to views found there; it also builds
	 * the adapter and so starts the first load.
	 */
	@Override
	public void setOnListener() {
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		rfl.setOnRefreshListener(this);
		rfl.setOnLoadListener(this);
		inviteLl.setOnClickListener(this);

		initAdapter();
	}

	private void initAdapter() {
		rlvAdapter = new CommunityUserListAdapter(mContext, userList, R.layout.item_community_user);
		//设置管理
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		allUserRlv.setLayoutManager(linearLayoutManager);
		//头部
		allUserRlv.addHeaderView(headParentView);
		//添加布局
		allUserRlv.setAdapter(rlvAdapter);
		//是否加载更多
		rfl.setLoadDataEnable(false);
		// Starting a header refresh drives the first page load through onRefresh; load-more was
		// just switched off and stays off until a response reports more pages.
		rfl.headerRefreshing();

		allUserRlv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		Bundle bundle;
		switch (view.getId()) {
			case R.id.ibt_top_bar_back:
				onBackPressed();
				break;
			// The edit button opens SubActivity with FragmentID 122 and the organization id under
			// the delete screen's key; onSuccess keeps the button hidden unless the user is an
			// admin.
			case R.id.ibt_top_bar_right:
				bundle = new Bundle();
				intent.setClass(mContext, SubActivity.class);
				bundle.putInt("FragmentID", 122);
				bundle.putInt(DelCommunityUserFragment.ORGANIZATION_ID, nOrganizationID);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.header_add_llyt://邀请用户
				bundle = new Bundle();
				intent.setClass(mContext, SubActivity.class);
				bundle.putInt("FragmentID", 121);
				// CLASSIFY_ID is the key CommunityInviteUserFragment.getArgumentsValue reads for
				// its organization id, so the two screens must agree on it.
				bundle.putInt(CommunityInviteUserFragment.CLASSIFY_ID, nOrganizationID);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 获取社团成员列表
	 *
	 * @param isCache true 加载下一页，false 重新加载第一页
	 */
	public void getInfoData(final boolean isCache) {
		dataList = new ArrayList<>();
		TreeMap<String, Serializable> map = new TreeMap<String, Serializable>();
		// A refresh always asks for page 1; load-more asks for the page after the last one
		// returned, e.g. nPage 2 requests page 3.
		map.put("nPage", String.valueOf(isCache ? nPage + 1 : 1));
		map.put("nPageSize", String.valueOf(nPageSize));
		map.put("nOrganizationID", nOrganizationID);
		map.put("nUserID", NetClient.getUserId());

		NetClient.postAsync(mContext, "Organization.getOrganizationMemberList", map, new
				HttpCallbackAdapter() {

					@Override
					public void onSuccess(Result<Object> result) {
						if (rfl == null) {
							return;
						}
						if (result == null) {
							return;
						}
						// Old rows are dropped only once a refresh succeeds, so a failed refresh
						// leaves the current list on screen; load-more appends instead.
						if (!isCache) {
							userList.clear();
						}
						dataList = result.getArrOrganizationMemberList();
						if (dataList != null && !dataList.isEmpty()) {
							userList.addAll(dataList);
						}
						// 是否管理员，若是管理员则显示删除成员按钮
						int nIsAdmin = result.getnIsAdmin();
						// Only the value 1 shows the edit button; any other value hides it.
						if (nIsAdmin == 1) {
							CommunityAllUserListFragment.this.rightBtn.setVisibility(View.VISIBLE);
						} else {
							CommunityAllUserListFragment.this.rightBtn.setVisibility(View.GONE);
						}
						// Any nonzero value counts as a member and shows the invite header.
						if (result.getnIsMember() == 0) {//0：不是成员，隐藏邀请入口
							CommunityAllUserListFragment.this.headView.setVisibility(View.GONE);
						} else {
							CommunityAllUserListFragment.this.headView.setVisibility(View.VISIBLE);
						}
						// The server's page number replaces nPage; after page 3 of 3, load-more is
						// turned off, while page 2 of 3 keeps it on.
						nPage = result.getnCurPage();
						rfl.setLoadDataEnable(nPage < result.getnMaxPage());
						rlvAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String res) {
						// Failure and error only show the message; the list and nPage stay as they
						// were.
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
						// Ends the refresh or load indicator here rather than in onSuccess, whose
						// early returns would otherwise skip it.
						if (rfl != null) {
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
		// When the key is absent the id keeps its default of 0.
		if (mBundle != null && mBundle.containsKey(ORGANIZATION_ID)) {
			nOrganizationID = mBundle.getInt(ORGANIZATION_ID);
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

	@Override
	public void onItemClick(View parent, View view, int position, int id) {
		if (allUserRlv == null) {
			return;
		}
		// Positions count the header row, so 0 is the invite header; taps on member rows are
		// ignored here.
		if (position < 0) {
			return;
		}
	   //点击头部，进入邀请页面
		if(position == 0)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(mContext, SubActivity.class);
			bundle.putInt("FragmentID", 121);
			bundle.putInt(CommunityInviteUserFragment.CLASSIFY_ID, nOrganizationID);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
