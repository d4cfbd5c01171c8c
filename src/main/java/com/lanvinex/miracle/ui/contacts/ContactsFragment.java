/*
 * Shows the signed-in user's contact groups, loaded from Friend.getUserGroup on an AsyncTask and
 * bound through GroupAdapter over groupData. Groups of nType 1 can be deleted through
 * Friend.deletedGroup after a confirm dialog. Setup relies on fragment callback order:
 * onCreateView finds the views and builds onYesClick in setListener. Then onActivityCreated runs
 * initData, which hands that listener to NormalDialog, registers with EventBus and starts the
 * first load. Groups reload on a SelectionEvent, on a tap of the empty-state text, and in onStart
 * when the group_controll_updata preference is 1. A dot follows the notify_contact preference, and
 * onDetach cancels running work and drops references.
 */
package com.lanvinex.miracle.ui.contacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.event.SelectionEvent;
import com.lanvinex.miracle.fragment.base.MainBasicFragment;
import com.lanvinex.miracle.model.Group;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.GroupAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.contacts.task.InFromTask;
import com.lanvinex.miracle.util.ActivityStack;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeMap;

public class ContactsFragment extends MainBasicFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ViewInitializer {
	private ListView lvContactsGroup;
	private RelativeLayout rlContactsNew, rlAddFriend;// rlAddFriend添加朋友
	private ImageView ivNewRequest;
	private GroupAdapter cgAdapter;
	private List<Group> groupData;
	private TimerTask task;
	private LoadingDialog loadingDialog;
	private GroupsListTask groupsListTask;
	private DeleteGroupTask deleteGroup;
	private TextView tvNoData;
	private Group selectGroup;
	private NormalDialog normalDialog;
	private NormalDialog.OnYesClick onYesClick;
	private InFromTask countTask;
	private Button btRight;

	public static ContactsFragment getInstance(Bundle args) {
		ContactsFragment checkAttendanceFragment = new ContactsFragment();
		// 初始化参数
		checkAttendanceFragment.setArguments(args);
		return checkAttendanceFragment;
	}

	/**
	 * EventBus calls onEvent methods by parameter type; any non-null SelectionEvent triggers a
	 * fresh group load.
	 */
	public void onEvent(SelectionEvent event) {
		if (event != null) {
			getGroupsTask();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.contact_fragment, container,
				false);
		initViews();
		return contentView;
	}

	@Override
	public void onStart() {
		// The flag is reset to 0 before loading, so one set flag causes exactly one reload. Any
		// value other than 1 skips the reload.
		if (MiraclePrefs.getInt(mContext, R.string.group_controll_updata) == 1) {
			MiraclePrefs.putInt(mContext, R.string.group_controll_updata, 0);
			getGroupsTask();
		}
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the list view and the onYesClick built in setListener
		// already exist when initData uses them.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(mContext);
		lvContactsGroup = (ListView) contentView
				.findViewById(R.id.lv_contacts_group);
		rlContactsNew = (RelativeLayout) contentView
				.findViewById(R.id.rl_contacts_new);
		rlAddFriend = (RelativeLayout) contentView
				.findViewById(R.id.rl_contacts_add_friend);
		ivNewRequest = (ImageView) contentView.findViewById(R.id.iv_dot);
		tvNoData = (TextView) contentView.findViewById(R.id.tv_no_data);
		TextView tv = (TextView) contentView
				.findViewById(R.id.tv_top_bar_title);
		btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
		tv.setText(R.string.menu_contacts);
		btRight.setText(R.string.add_group);
		// Called last because setListener attaches listeners to the views found above.
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {
		normalDialog = new NormalDialog(mContext, onYesClick);
		// Guarded because registering the same subscriber twice makes EventBus throw.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		groupData = new ArrayList<>();
		// The adapter keeps this list, so the tasks below change its contents in place rather than
		// replacing it.
		cgAdapter = new GroupAdapter(mContext, groupData);
		lvContactsGroup.setAdapter(cgAdapter);
		getGroupsTask();

		refreshMsgNotify();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getGroupsTask() {
		// An unfinished earlier load is cancelled, so its onPostExecute never runs and a stale
		// result cannot overwrite a newer one. The loading dialog shown here is dismissed in
		// handleResult.
		if (groupsListTask != null
				&& groupsListTask.getStatus() != AsyncTask.Status.FINISHED) {
			groupsListTask.cancel(true);
		}
		loadingDialog.show();
		groupsListTask = new GroupsListTask();
		groupsListTask.execute();
	}

	@Override
	public void setListener() {
		onYesClick = new NormalDialog.OnYesClick() {
			@Override
			public void onClick() {
				// selectGroup is set by the long press. With none set, the dialog stays open and
				// nothing is deleted.
				if (selectGroup == null) {
					return;
				}
				deleteGroup(selectGroup.getnGroupID());
				normalDialog.dismiss();
			}
		};
		lvContactsGroup.setOnItemClickListener(this);
		lvContactsGroup.setOnItemLongClickListener(this);
		rlContactsNew.setOnClickListener(this);
		rlAddFriend.setOnClickListener(this);
		tvNoData.setOnClickListener(this);
		btRight.setOnClickListener(this);
	}

	@Override
	public void filter(Object object) {
	}

	@Override
	public void setTitleID() {
		this.titleID = R.string.menu_contacts;
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_right:
			Intent forIntent = new Intent(getActivity(), SubActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("FragmentID", 8);
			forIntent.putExtras(bundle);
			// Started for a result with request code 8.
			startActivityForResult(forIntent, 8);
			break;
		case R.id.rl_contacts_add_friend:
			Intent intent = new Intent();
			intent.setClass(mContext, SubActivity.class);
			Bundle bu = new Bundle();
			bu.putInt("FragmentID", 4);
			intent.putExtras(bu);
			startActivity(intent);
			break;
		case R.id.rl_contacts_new:
			// Clearing the preference before refreshMsgNotify makes TextUtils.isEmpty true, so the
			// dot is hidden as the new-request screen opens.
			MiraclePrefs.putString(getActivity(), R.string.notify_contact, "");

			refreshMsgNotify();

			Intent intentNew = new Intent(mContext, SubActivity.class);
			Bundle bundles = new Bundle();
			bundles.putInt("FragmentID", 9);
			intentNew.putExtras(bundles);
			startActivity(intentNew);
			break;
		case R.id.tv_no_data:
			// The empty-state text is shown after a failed load, so tapping it retries.
			getGroupsTask();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("FragmentID", 7);
		// The tapped Group goes to SubActivity as a Serializable extra along with FragmentID 7.
		bundle.putSerializable("group", groupData.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only groups with nType 1 can be deleted; others get a toast. Returning true in both
		// cases consumes the long press, so no item click follows it.
		if (1 == groupData.get(position).getnType()) {
			selectGroup = groupData.get(position);
			normalDialog.show(mContext.getResources().getString(
					R.string.group_delete, selectGroup.getStrGroupName()));
		} else {
			ToastUtil.show(mActivity, "无法删除该组");
		}
		return true;
	}

	private void deleteGroup(int id) {
		if (deleteGroup != null
				&& deleteGroup.getStatus() == AsyncTask.Status.FINISHED) {
			deleteGroup.cancel(true);
		}
		// The loading dialog shown here is dismissed by the task's handleResult.
		loadingDialog.show();
		deleteGroup = new DeleteGroupTask();
		deleteGroup.execute(id);
	}

	private class GroupsListTask extends AsyncTask<String, Void, Result<Group>> {
		@Override
		protected Result<Group> doInBackground(String... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(Result<Group> result) {
			super.onPostExecute(result);
			handleResult(result);
		}

		protected Result<Group> request(String... params) {
			TreeMap<String, String> methodParams = new TreeMap<>();
			// The TreeMap keeps the parameter keys sorted when they are passed to
			// postSignedWithParams.
			methodParams.put("nUserID", NetClient.getUserId());
			methodParams.put("nType", String.valueOf(0));
			String jsonStr = NetClient.postSignedWithParams(mContext,
					"Friend.getUserGroup", methodParams);
			Result<Group> result = ResultParser.parseGroupResult(jsonStr);
			return result;
		}

		protected void handleResult(Result<Group> result) {
			// nFlag 1 means success: the list is cleared and refilled in place because the adapter
			// holds this same list. On failure the old rows stay, the empty-state text appears as
			// a retry target and the server's error is toasted. The dialog is dismissed either
			// way.
			if (1 == result.getnFlag()) {
				groupData.clear();
				groupData.addAll(result.getArrUserGroup());
				cgAdapter.notifyDataSetChanged();
				tvNoData.setVisibility(View.GONE);
			} else {
				tvNoData.setVisibility(View.VISIBLE);
				ToastUtil.show(mContext, result.getStrError());
			}
			loadingDialog.dismiss();
		}
	}

	private void requestFriendsList() {
		if (countTask != null
				&& countTask.getStatus() == AsyncTask.Status.FINISHED) {
			countTask.cancel(true);
		}
		countTask = new InFromTask(mContext, new InFromTask.InFromListener() {
			@Override
			public void onNewInFrom(int number) {
				// onDetach nulls the dot view, so a count that arrives after detaching is dropped.
				if (ivNewRequest == null) {
					return;
				}
				// A count of 0 hides the dot and 1 shows it; any other value leaves the dot as it
				// is.
				if (0 == number) {
					ivNewRequest.setVisibility(View.GONE);
				}
				if (1 == number) {
					ivNewRequest.setVisibility(View.VISIBLE);
				}
			}
		});
		countTask.execute();
	}

	public void setTimerTask() {
		task = new TimerTask() {
			@Override
			public void run() {
				requestFriendsList();
			}
		};
		// The first run is immediate, then one runs every 60000 ms on the timer from
		// ActivityStack. onDetach cancels this task so it stops running once the fragment leaves.
		ActivityStack.getTimer().schedule(task, 0, 60000);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		loadingDialog = null;
		lvContactsGroup = null;
		rlContactsNew = null;
		rlAddFriend = null;
		ivNewRequest = null;
		normalDialog = null;
		selectGroup = null;
		cgAdapter = null;
		groupData = null;
		onYesClick = null;
		// stop running tasks so they do not touch the cleared fields
		if (groupsListTask != null
				&& groupsListTask.getStatus() != AsyncTask.Status.FINISHED) {
			groupsListTask.cancel(true);
		}
		groupsListTask = null;
		if (deleteGroup != null
				&& deleteGroup.getStatus() != AsyncTask.Status.FINISHED) {
			deleteGroup.cancel(true);
		}
		deleteGroup = null;
		if (task != null) {
			task.cancel();
			task = null;
		}
		// Unregistered so EventBus no longer delivers SelectionEvent or LevelEvent to a detached
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	private class DeleteGroupTask extends
			AsyncTask<Integer, Void, Result<Object>> {
		@Override
		protected Result<Object> doInBackground(Integer... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			handleResult(result);
		}

		protected Result<Object> request(Integer... params) {
			TreeMap<String, String> methodParams = new TreeMap<>();
			methodParams.put("nUserID", NetClient.getUserId());
			// params[0] is the group id passed in by deleteGroup.
			methodParams.put("nGroupID", String.valueOf(params[0]));
			String jsonStr = NetClient.postSignedWithParams(mContext,
					"Friend.deletedGroup", methodParams);
			Result<Object> result = ResultParser.parseResult(jsonStr);
			return result;
		}

		protected void handleResult(Result<Object> result) {
			// On success, the group picked at the long press is removed from the local list
			// instead of reloading from the server.
			if (1 == result.getnFlag()) {
				ToastUtil.show(mContext, R.string.group_succ_delete_group);
				groupData.remove(selectGroup);
				cgAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(mContext, result.getStrError());
			}
			loadingDialog.dismiss();
		}
	}

	private void refreshMsgNotify() {

		// The dot is looked up again through contentView; it is the same view as ivNewRequest.
		// TextUtils.isEmpty treats a null or empty preference alike and hides the dot, while any
		// other text shows it.
		String msg = MiraclePrefs.getString(getActivity(),
				R.string.notify_contact);
		if (TextUtils.isEmpty(msg)) {
			contentView.findViewById(R.id.iv_dot).setVisibility(
					View.GONE);
		} else {
			contentView.findViewById(R.id.iv_dot)
					.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A LevelEvent only re-reads the notify_contact preference to update the dot.
	 */
	public void onEvent(LevelEvent event) {
		refreshMsgNotify();
	}
}
