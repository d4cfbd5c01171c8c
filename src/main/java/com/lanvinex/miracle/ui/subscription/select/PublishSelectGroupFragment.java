/*
 * Shows the user's groups and circles as a selectable list and turns the choices into JSON strings
 * for publishing. LoadGroupsTask fetches the groups and gives each one an empty member list at the
 * same index. Tapping a circle toggles it, while tapping another group opens
 * PublishSelectFriendFragment inside SubActivity and stores the member picks it returns. On back,
 * the circle, group and user JSON strings plus a display name are returned as the activity result.
 * The order in which onBackPressed calls the three builders decides which name ends up in
 * strPeople.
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
import com.lanvinex.miracle.model.SelectCircle;
import com.lanvinex.miracle.model.SelectGroup;
import com.lanvinex.miracle.model.SelectUser;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.GroupAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PublishSelectGroupFragment extends
		SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer {

	private Button btBack;
	private TextView tvTitle;
	private ListView lvGroup;

	private List<Group> listGroup;
	/**
	 * Member picks per group, where index i belongs to listGroup index i. It is null until the
	 * first successful load and is filled by results from the member picker.
	 */
	private List<GroupMemberList> listGroupMemberList;
	private GroupAdapter adapter;
	private LoadingDialog loadingDialog;
	/**
	 * Assigned in setListener, which initViews runs during onCreateView, so the adapter created
	 * later in initData receives it instead of null.
	 */
	private GroupAdapter.OnGroupClickListener onLeftClickListener;
	/**
	 * Display name sent with the result; it is filled by whichever builder first finds a
	 * selection, except that circles always overwrite it.
	 */
	private String strPeople;

	/**
	 * Row whose member picker is open, read back in onActivityResult to store that group's picks.
	 */
	private int nSelectPosition;
	private final static int SELECT_RESULT = 10;


	private LoadGroupsTask groupsListTask;
	
	/**
	 * Bundle keys for the JSON strings and display name returned by onBackPressed.
	 */
	public static final String SelectCircle = "SELECT_CIRCLE";
	public static final String SelectGroup = "SELECT_GROUP";
	public static final String SelectUser = "SELECT_USER";
	public static final String SelectPeople = "SELECT_PEOPLE";
	
	public static PublishSelectGroupFragment getInstance(Bundle args)
	{
		PublishSelectGroupFragment idFragment = new PublishSelectGroupFragment();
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
		initData();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		lvGroup = (ListView) contentView.findViewById(R.id.lv_select_group);
		loadingDialog = new LoadingDialog(mContext);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		setListener();
	}
	
	@Override
	public void initData() {
		tvTitle.setText(R.string.publish_select_group);
		listGroup = new ArrayList<Group>();
		adapter =  new GroupAdapter(mContext, listGroup,onLeftClickListener);
		lvGroup.setAdapter(adapter);
		adapter.enterSelectMode();

		getGroupsTask();
	}

	@Override
	public void setListener() {
		lvGroup.setOnItemClickListener(this);
		btBack.setOnClickListener(this);
		onLeftClickListener = new GroupAdapter.OnGroupClickListener() {
			@Override
			public void onGroupClick(int nPosition) {
				selectGroup(nPosition);
			}
		};
	}

	/**
	 * Shared by row taps on circles and by the adapter's group callback.
	 */
	private void selectGroup(int nPosition) {
		listGroup.get(nPosition).setSelect(!listGroup.get(nPosition).isSelect());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_top_bar_back:
				onBackPressed();
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_select_group:
			// circles (type 0) toggle directly, other groups open the member picker
			if(listGroup.get(position).getnType() == 0) {
				selectGroup(position);
			} else {
				// The position is saved before the guard, so a tap before the groups load sets
				// nSelectPosition but opens nothing.
				nSelectPosition = position;
				// Member lists exist only after a successful load, so until then the picker is not
				// opened.
				if(listGroupMemberList == null || listGroupMemberList.size() <= 0) {
					return;
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				GroupMemberList selectedGroupMember = new GroupMemberList();
				selectedGroupMember.setListGroupMember(listGroupMemberList.get(position).getListGroupMember());
				bundle.putInt(PublishSelectFriendFragment.SELECT_GROUP_ID, listGroup.get(position).getnGroupID());
				// The group's own flag becomes the picker's select-all flag, so a group marked
				// whole reopens with every member checked.
				bundle.putBoolean(PublishSelectFriendFragment.SELECT_IS_ALL, listGroup.get(position).isSelect());
				// Only non-circle rows reach this branch, so this flag is always false here.
				bundle.putBoolean(PublishSelectFriendFragment.SELECT_IS_CIRCLE, listGroup.get(position).getnType() == 0 ? true:false);
				bundle.putInt("FragmentID", 13);
				intent.putExtra(PublishSelectFriendFragment.SELECT_GROUP_LIST, selectedGroupMember);
				intent.putExtras(bundle);
				intent.setClass(mContext, SubActivity.class);
				startActivityForResult(intent, SELECT_RESULT);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_RESULT:
			if(resultCode == Activity.RESULT_OK) {
				if(data != null) {
					// A missing flag defaults to true, which would mark the group whole.
					boolean isSelectAll = data.getBooleanExtra(PublishSelectFriendFragment.SELECT_IS_ALL, true);
					GroupMemberList groupMember = (GroupMemberList) data.getSerializableExtra(PublishSelectFriendFragment.SELECT_GROUP_LIST);
					// The returned picks replace the group's list, and the group counts as
					// selected only when every member was picked. A partial pick leaves it
					// unselected, so getStrUser sends those members one by one.
					listGroupMemberList.get(nSelectPosition).setListGroupMember(groupMember.getListGroupMember());
					listGroup.get(nSelectPosition).setSelect(isSelectAll);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class LoadGroupsTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestGroups(params);
		}

		@Override
		protected void onPostExecute(Object result) {

			applyGroups((Result<Group>) result);
		}

		/**
		 * Asks for the user's groups with type 2 and parses them with the same parser the member
		 * loader uses.
		 */
		protected Result<Group> requestGroups(String... params) {
			TreeMap<String, String> mParamValue = new TreeMap<String, String>();
			mParamValue.put("nUserID", NetClient.getUserId());
			mParamValue.put("nType", String.valueOf(2));
			String strResult = NetClient.postSignedWithParams(mContext, "Friend.getUserGroup",mParamValue);
			return ResultParser.parseGroupResult(strResult);
		}

		protected void applyGroups(Result<Group> result) {
			// A null parse result only hides the dialog.
			if(result == null) {
				loadingDialog.dismiss();
				return;
			}
			if(listGroup == null) {
				return;
			}
			if(result.getnFlag() == 1)
			{
				listGroup.clear();
				listGroup.addAll(result.getArrUserGroup());
				
				// Entries are appended, so index alignment with listGroup holds for the first
				// successful load; getStrUser compares the two sizes before relying on it.
				if(listGroupMemberList == null) {
					listGroupMemberList = new ArrayList<GroupMemberList>();
				}
				// one empty member list per group, filled later by the member picker
				for(int i = 0;i < listGroup.size();i++) {
					List<GroupMember> list = new ArrayList<GroupMember>();
					GroupMemberList listGroupMember = new GroupMemberList();
					listGroupMember.setListGroupMember(list);
					listGroupMemberList.add(listGroupMember);
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(mContext, result.getStrError());
			}
			
			loadingDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	private void getGroupsTask() {
		if(groupsListTask != null) {
			if(groupsListTask.getStatus() != AsyncTask.Status.FINISHED) {
				groupsListTask.cancel(true);
			}
		}
		loadingDialog.show();
		groupsListTask = new LoadGroupsTask();
		groupsListTask.execute(new String[0]);
	}
	
	
	/**
	 * Collects the ids of selected type-1 groups as SelectGroup JSON, or returns an empty string
	 * when there are none. The first such group's name fills strPeople only if it is still empty.
	 */
	public String getStrGroup() {
		List<SelectGroup> listSelectGroup = null;
		for(int j = 0; j < listGroup.size();j++) {
			Group group = listGroup.get(j);
			if(group.isSelect() && group.getnType() == 1) {
				if(listSelectGroup == null) {
					listSelectGroup = new ArrayList<SelectGroup>();
				}
				SelectGroup selectGroup = new SelectGroup();
				selectGroup.setnGroupID(group.getnGroupID());
				if(strPeople == null || strPeople.equals("")) {
					strPeople = group.getStrGroupName();
				}
				listSelectGroup.add(selectGroup);
			}
		}
		if(listSelectGroup != null && listSelectGroup.size() > 0) {
			return ResultParser.listToJson(listSelectGroup);
		}
		return "";
	}

	/**
	 * Collects the ids of selected type-0 circles as SelectCircle JSON, or returns an empty
	 * string. Each match overwrites strPeople, so the last one wins: selected circles A then B
	 * leave B.
	 */
	public String getStrCicle() {
		List<SelectCircle> listSelectCicle = null;
		for(int j = 0; j < listGroup.size();j++) {
			Group group = listGroup.get(j);
			if(group.isSelect() && group.getnType() == 0) {
				if(listSelectCicle == null) {
					listSelectCicle = new ArrayList<SelectCircle>();
				}
				SelectCircle selectCircle = new SelectCircle();
				selectCircle.setnCirclesID(group.getnGroupID());
				strPeople = group.getStrGroupName();
				listSelectCicle.add(selectCircle);
			}
		}
		if(listSelectCicle != null && listSelectCicle.size() > 0) {
			return ResultParser.listToJson(listSelectCicle);
		}
		return "";
	}

	/**
	 * Adds members only from groups that are not selected, since a selected group is already sent
	 * whole by getStrGroup or getStrCicle. Returns null when the two lists are out of step, and
	 * JSON of an empty list when no member is picked.
	 */
	public String getStrUser() {
		if(listGroup != null && listGroupMemberList != null && (listGroup.size() == listGroupMemberList.size())) {
			List<GroupMember> list = new ArrayList<GroupMember>();
			for(int i = 0;i < listGroup.size();i++) {
				if(!listGroup.get(i).isSelect()) {
					List<GroupMember> listGroupMember = listGroupMemberList.get(i).getListGroupMember();
					boolean isShow = (listGroupMember != null) & (listGroupMember.size() > 0);
					if(isShow) {
						list.addAll(listGroupMember);
					}
				}
			}
			List<SelectUser> listSelectUser2 = new ArrayList<SelectUser>();
			// Only members flagged selected become SelectUser entries; the first one's nickname
			// fills strPeople if nothing earlier did.
			for(int m = 0;m < list.size();m++) {
				SelectUser user2 = new SelectUser();
				if(list.get(m).isSelected()) {
					user2.setnUserID(list.get(m).getnUserID());
					listSelectUser2.add(user2);
					if(strPeople == null || strPeople.equals("")) {
						strPeople = list.get(m).getStrNickName();
					}
				}
			}
			return ResultParser.listToJson(listSelectUser2);
		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Order matters for strPeople: circles set it unconditionally, and groups and then users
		// fill it only while it is empty. So a circle name beats a group name, which beats a
		// nickname. Because strPeople is a field, an earlier value stays unless a selected circle
		// replaces it.
		bundle.putString(SelectCircle, getStrCicle());
		bundle.putString(SelectGroup, getStrGroup());
		bundle.putString(SelectUser, getStrUser());
		bundle.putString(SelectPeople, strPeople);
		intent.putExtras(bundle);
		getActivity().setResult(Activity.RESULT_OK,intent);
		// Sets the result but leaves closing to the superclass's onBackPressed, unlike the member
		// picker, which calls finish() itself.
		super.onBackPressed();
	}

}
