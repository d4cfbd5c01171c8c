/*
 * Shows a checkable list of the user's friends and returns the checked ones to the calling
 * activity as its result. onCreateView builds the views and wires clicks; onActivityCreated then
 * creates the list and adapter and starts LoadFriendsTask, which fetches groups and their members
 * on a background thread and fills the shared list only in onPostExecute. Row taps toggle the
 * selected flag on the GroupMember objects themselves, and confirm reads those flags back when
 * building the result.
 */
package com.lanvinex.miracle.ui.contacts;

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
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UserIdOutput;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.GroupMemberAdapter2;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 选择好友: the friends of all the user's friend groups in one list. Confirm returns the checked
 * ones to GroupAddingFragment (request code 11) as "first" (first name), "count" and "user_ids"
 * (the JSON sent as strUserIDJson).
 */
public class ChooseFriendsFragment extends SubBasicFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ViewInitializer {

	private Button btBack;
	private Button btRight;
	private TextView tvTitle;
	private ListView lvFriends;

	private List<GroupMember> listFriends;
	private GroupMemberAdapter2 adapter;
	private LoadingDialog loadingDialog;
	private LoadFriendsTask loadFriendsTask;

	/**
	 * Arguments go through setArguments so the fragment gets them back when the system re-creates
	 * it.
	 */
	public static ChooseFriendsFragment getInstance(Bundle args) {
		ChooseFriendsFragment fragment = new ChooseFriendsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.publish_select_group, container, false);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data loading starts only once the hosting activity exists, after the views from
		// onCreateView are in place.
		initData();
	}

	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(mContext);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
		lvFriends = (ListView) contentView.findViewById(R.id.lv_select_group);
		btRight.setVisibility(View.VISIBLE);
		btRight.setText(R.string.comfirm);
		setListener();
	}

	@Override
	public void initData() {
		tvTitle.setText(R.string.group_choose_friends);
		listFriends = new ArrayList<GroupMember>();
		adapter = new GroupMemberAdapter2(mContext, listFriends);
		lvFriends.setAdapter(adapter);
		// A task still running from an earlier call is cancelled first; cancel(true) stops its
		// onPostExecute, so two tasks cannot both fill the list.
		if (loadFriendsTask != null && loadFriendsTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadFriendsTask.cancel(true);
		}
		// The dialog is closed in onPostExecute on success and failure alike.
		loadingDialog.show();
		loadFriendsTask = new LoadFriendsTask();
		loadFriendsTask.execute();
	}

	@Override
	public void setListener() {
		btBack.setOnClickListener(this);
		btRight.setOnClickListener(this);
		lvFriends.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_top_bar_right:
			returnSelection();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupMember member = listFriends.get(position);
		// Selection is kept on the model rather than the row view, so it survives recycling;
		// notifyDataSetChanged redraws the check state.
		member.setSelected(!member.isSelected());
		adapter.notifyDataSetChanged();
	}

	private void returnSelection() {
		// Stays null when nothing is checked; the result is still sent, with count 0.
		String strFirst = null;
		List<UserIdOutput> userIds = new ArrayList<UserIdOutput>();
		for (GroupMember member : listFriends) {
			if (member.isSelected()) {
				// Only the first checked friend in list order gives the name, e.g. checking rows 3
				// and 1 yields row 1's nickname.
				if (strFirst == null) {
					strFirst = member.getStrNickName();
				}
				userIds.add(new UserIdOutput(member.getnUserID()));
			}
		}
		Intent intent = new Intent();
		intent.putExtra("first", strFirst);
		intent.putExtra("count", userIds.size());
		intent.putExtra("user_ids", ResultParser.listToJson(userIds));
		// The result is set on the hosting activity, which then finishes and returns to its
		// caller.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Reads the friend groups, then each group's friends; a friend in several groups is listed once.
	 */
	private class LoadFriendsTask extends AsyncTask<Void, Void, Result<Group>> {

		/**
		 * Filled only on the background thread and copied into listFriends on the main thread in
		 * onPostExecute.
		 */
		private List<GroupMember> friends = new ArrayList<GroupMember>();

		@Override
		protected Result<Group> doInBackground(Void... params) {
			// Parameters go in a TreeMap, so the signed request gets its keys in sorted order.
			TreeMap<String, String> groupParams = new TreeMap<String, String>();
			groupParams.put("nUserID", NetClient.getUserId());
			groupParams.put("nType", String.valueOf(1));
			Result<Group> groups = ResultParser.parseGroupResult(NetClient.postSignedWithParams(mContext, "Friend.getUserGroup", groupParams));
			// A failed group request or a missing group array ends the task with that result; a
			// successful answer with no groups leaves the list empty.
			if (groups.getnFlag() != 1 || groups.getArrUserGroup() == null) {
				return groups;
			}
			for (Group group : groups.getArrUserGroup()) {
				TreeMap<String, String> memberParams = new TreeMap<String, String>();
				memberParams.put("nUserID", NetClient.getUserId());
				memberParams.put("nType", String.valueOf(1));
				memberParams.put("nGroupID", String.valueOf(group.getnGroupID()));
				memberParams.put("nPage", String.valueOf(1));
				// One page of up to 1000 members is requested per group; members beyond that are
				// not fetched.
				memberParams.put("nPageSize", String.valueOf(1000));
				Result<Group> members = ResultParser.parseGroupResult(NetClient.postSignedWithParams(mContext, "Friend.getFriendList", memberParams));
				// The first failing group ends the whole load with its error; friends gathered so
				// far are dropped, since onPostExecute copies them only when the flag is 1.
				if (members.getnFlag() != 1) {
					return members;
				}
				if (members.getFriendsList() == null) {
					continue;
				}
				for (GroupMember member : members.getFriendsList()) {
					// Duplicates are found by user ID with a linear scan, so a friend in two
					// groups appears once, at the place of the first group that listed them.
					boolean listed = false;
					for (GroupMember friend : friends) {
						if (friend.getnUserID() == member.getnUserID()) {
							listed = true;
						}
					}
					if (!listed) {
						friends.add(member);
					}
				}
			}
			// Returning the group result, whose flag is 1 here, marks the whole load as
			// successful.
			return groups;
		}

		@Override
		protected void onPostExecute(Result<Group> result) {
			if (result.getnFlag() == 1) {
				listFriends.clear();
				listFriends.addAll(friends);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(mContext, result.getStrError());
			}
			// Closed whether the load succeeded or showed an error.
			loadingDialog.dismiss();
		}
	}
}
