/*
 * Lets the user pick individual members of one friend group or circle and hands the picks back to
 * the caller. initData reads the group id, circle flag, select-all flag and any earlier picks from
 * the arguments. LoadFriendsTask then fetches the members in the background and merges them with
 * those picks on the UI thread. Taps on rows and on the top-bar right button flip member flags,
 * which are mirrored in two lists. Back returns the picks, the group id and whether every member
 * is selected as an activity result.
 */
package com.lanvinex.miracle.ui.subscription.select;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Group;
import com.lanvinex.miracle.model.GroupMember;
import com.lanvinex.miracle.model.GroupMemberList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.GroupMemberAdapter2;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PublishSelectFriendFragment extends
		SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer {

	private Button btBack;
	private Button btSelectAll;
	private TextView tvTitle;
	private ListView lvGroup;

	/**
	 * Backing list of the adapter, which is built on this same object, so loads clear and refill
	 * it in place instead of replacing it.
	 */
	private List<GroupMember> listGroupMember;
	/**
	 * Picks exchanged with the caller: members with their selected flags, not only the selected
	 * ones. After a load that resets it, it holds the very same objects as listGroupMember.
	 */
	private List<GroupMember> listSelectGroupMember = new ArrayList<GroupMember>();
	private GroupMemberAdapter2 adapter;
	private LoadingDialog loadingDialog;

	public static final String SELECT_GROUP_ID = "ID";
	public static final String SELECT_GROUP_LIST = "LIST";
	public static final String SELECT_IS_ALL = "ALL";
	public static final String SELECT_IS_CIRCLE = "CIRCLE";

	private LoadFriendsTask groupsFriendListTask;
	private int nGroupID;
	/**
	 * The isSelectAll field is the caller's flag and only drives the first load, while the
	 * isSelectAll() method recomputes the state from the current member flags.
	 */
	private boolean isCircle,isSelectAll;

	public static PublishSelectFriendFragment getInstance(Bundle args)
	{
		PublishSelectFriendFragment idFragment = new PublishSelectFriendFragment();
		idFragment.setArguments(args);
		return idFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.publish_select_group, container, false);
		initViews();
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before the superclass call and relies on the views that initViews already found
		// during onCreateView.
		initData();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(mContext);
		lvGroup = (ListView) contentView.findViewById(R.id.lv_select_group);
		loadingDialog = new LoadingDialog(mContext);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		btSelectAll = (Button) this.contentView.findViewById(R.id.bt_top_bar_right);
		setListener();
	}

	@Override
	public void initData() {
		Bundle data = getArguments();
		// Missing keys read as 0 and false, so an empty bundle loads group 0 with nothing
		// preselected.
		nGroupID = data.getInt(SELECT_GROUP_ID);
		isCircle = data.getBoolean(SELECT_IS_CIRCLE);
		isSelectAll = data.getBoolean(SELECT_IS_ALL);
		GroupMemberList groupMember = (GroupMemberList) data.getSerializable(SELECT_GROUP_LIST);
		if(groupMember != null) {
			listSelectGroupMember = groupMember.getListGroupMember();
		}
		tvTitle.setText(R.string.publish_select_friend);
		listGroupMember = new ArrayList<GroupMember>();
		adapter = new GroupMemberAdapter2(mContext, listGroupMember);
		lvGroup.setAdapter(adapter);
		getGroupsFriendTask();
	}

	@Override
	public void setListener() {

		btBack.setOnClickListener(this);
		btSelectAll.setOnClickListener(this);
		lvGroup.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_top_bar_back:
				onBackPressed();
				break;
			case R.id.bt_top_bar_right:
				// isSelectAll() is true only when every member is selected, so the button clears
				// all when all are picked and selects all otherwise.
				selectAll(!isSelectAll());
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		switch (parent.getId()) {
			case R.id.lv_select_group:
				listGroupMember.get(position).setSelected(!listGroupMember.get(position).isSelected());
				adapter.notifyDataSetChanged();
				// Picks are mirrored by position only when both lists have the same length, which
				// assumes both keep the loaded order. When they share objects, this assignment
				// changes nothing.
				if(listSelectGroupMember.size() == listGroupMember.size()) {
					listSelectGroupMember.get(position).setSelected(listGroupMember.get(position).isSelected());
				}
				setBtSelect(isSelectAll());
				break;
		}
	}

	/**
	 * doInBackground does the network call off the UI thread, and onPostExecute applies the parsed
	 * result on it; the String params are never read.
	 */
	private class LoadFriendsTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestFriends(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyFriends((Result<Group>) result);
		}

		/**
		 * Asks for page 1 with up to 1000 entries for the current user and nGroupID; the circle
		 * flag switches to the circle-user endpoint.
		 */
		protected Result<Group> requestFriends(String... params) {
			TreeMap<String, String> mParamValue = new TreeMap<String, String>();
			mParamValue.put("nUserID", NetClient.getUserId());
			mParamValue.put("nType", String.valueOf(1));
			mParamValue.put("nGroupID", String.valueOf(nGroupID));
			mParamValue.put("nPage", String.valueOf(1));
			mParamValue.put("nPageSize", String.valueOf(1000));
			String strResult = null;
			if(!isCircle) {
				strResult = NetClient.postSignedWithParams(mContext, "Friend.getFriendList",mParamValue);
			} else {
				strResult = NetClient.postSignedWithParams(mContext, "Friend.getCirlesUser",mParamValue);
			}
			return ResultParser.parseGroupResult(strResult);
		}

		protected void applyFriends(Result<Group> result) {
			if(result.getnFlag() == 1)
			{
				listGroupMember.clear();
				listGroupMember.addAll(result.getFriendsList());
				// Picks are reset to the loaded members themselves when none came in or their
				// count differs. Example: 5 picks against 6 loaded members become those 6 objects,
				// so later flag changes show in both lists.
				if((listSelectGroupMember != null && listSelectGroupMember.size() <= 0) || listGroupMember.size() != listSelectGroupMember.size()) {
					listSelectGroupMember.clear();
					listSelectGroupMember.addAll(listGroupMember);
				}
				// A select-all group marks every member in both lists, overriding any earlier
				// per-member flags.
				if(isSelectAll) {
					for(int i = 0;i < listGroupMember.size();i++) {
						listGroupMember.get(i).setSelected(true);
					}
					for(int j = 0 ;j < listSelectGroupMember.size();j++) {
						listSelectGroupMember.get(j).setSelected(true);
					}
				} else {
					// restore each member's selection from the previously selected list
					for(int i = 0;i < listGroupMember.size();i++) {
						for(int j = 0 ;j < listSelectGroupMember.size();j++) {
							// Matching on user id lets picks in a different order still apply; a
							// loaded member with no match keeps the flag the parsed result gave
							// it.
							if(listGroupMember.get(i).getnUserID() == listSelectGroupMember.get(j).getnUserID()) {
								listGroupMember.get(i).setSelected(listSelectGroupMember.get(j).isSelected());
							}
						}
					}
				}
				// The label follows the caller's flag here, not the state recomputed from member
				// flags.
				setBtSelect(isSelectAll);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(mContext, result.getStrError());
			}
			loadingDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	private void getGroupsFriendTask() {
		// Cancels a still-running load before starting another, so only the newest task's
		// onPostExecute runs and dismisses the dialog.
		if(groupsFriendListTask != null) {
			if(groupsFriendListTask .getStatus() != AsyncTask.Status.FINISHED) {
				groupsFriendListTask.cancel(true);
			}
		}
		loadingDialog.show();
		groupsFriendListTask = new LoadFriendsTask();
		groupsFriendListTask.execute(new String[0]);
	}

	private void setBtSelect(boolean bool) {
		// true shows the clear-all label and false the select-all label; the button is made
		// visible only through this method.
		String strTitle = mContext.getResources().getString(bool ? R.string.publish_select_no_all : R.string.publish_select_all);
		btSelectAll.setVisibility(View.VISIBLE);
		btSelectAll.setText(strTitle);
	}

	/**
	 * Returns true when no member is unselected, which includes an empty list.
	 */
	private boolean isSelectAll() {
		boolean isSelect = true;
		for(int i = 0;i < listGroupMember.size();i++){
			if(!listGroupMember.get(i).isSelected()) {
				isSelect = false;
			}
		}
		return isSelect;
	}

	private void selectAll(boolean isSelect) {
		for(GroupMember groupMember:listGroupMember) {
			groupMember.setSelected(isSelect);
		}
		// Both lists get the flag, since after a partial id match they can hold distinct objects.
		for(GroupMember groupMember:listSelectGroupMember) {
			groupMember.setSelected(isSelect);
		}
		adapter.notifyDataSetChanged();
		setBtSelect(isSelect);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		GroupMemberList groupMemberList = new GroupMemberList();
		// The whole pick list goes back, unselected members included, and SELECT_IS_ALL is
		// recomputed from the current flags rather than taken from the incoming argument.
		groupMemberList.setListGroupMember(listSelectGroupMember);
		bundle.putInt(SELECT_GROUP_ID, nGroupID);
		bundle.putBoolean(SELECT_IS_ALL, isSelectAll());
		intent.putExtra(SELECT_GROUP_LIST, groupMemberList);
		intent.putExtras(bundle);
		getActivity().setResult(Activity.RESULT_OK,intent);
		// Finishing the hosting activity delivers this result to the caller's onActivityResult.
		getActivity().finish();
		super.onBackPressed();
	}
}
