/*
 * Shows the user's contacts, loaded page by page from the server. Tapping a row sends an SMS
 * invitation, and a row's add action sends a friend request into a chosen group. On entry, if the
 * contacts_updata preference is not 1, the user is asked to upload the phone's address book; a
 * successful upload sets that flag and loads page 1, and declining leaves the screen. Otherwise a
 * header refresh loads page 1 directly. Each request runs in its own AsyncTask, and the field for
 * that task holds the latest instance. Every request shares loadingDialog, and cancelling that
 * dialog cancels the upload, contact-page and friend-request tasks and closes the activity. A
 * SelectionEvent posted through EventBus sets which group the group chooser marks.
 */
package com.lanvinex.miracle.ui.record;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.SelectionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Contact;
import com.lanvinex.miracle.model.Contacts;
import com.lanvinex.miracle.model.Group;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.record.adapter.ContactsAdapter;
import com.lanvinex.miracle.util.ContactUtil;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.StatisticsHelper;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressWarnings("rawtypes")
public class ContactsListFragment extends SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer {

	private ListView lvContacts = null;
	private Button btBack = null;
	private TextView tvTitle = null;
	private LoadingDialog loadingDialog;

	private List<Contacts> listContact;
	private List<Group> listGroup;// 群组列表

	private ContactsAdapter mAdapter;

	private GetContactsTask getServiceContactsTask;
	private GetGroupsTask groupsListTask;
	private RequestAddTask requestAddTask;
	private UploadContactsTask uploadContactTask;

	private PullToRefreshView pullRefreshView;

	/**
	 * Id of the group the chooser marks, set only by onEvent; it stays 0 until an event arrives.
	 */
	private int nAddGroupID;
	/**
	 * Next page to request. It is reset to 1 on a header refresh and increased by one after each
	 * successful page.
	 */
	private int nCurrentPage = 1;
	private int nPageSize = 20;
	/**
	 * Contact whose add action was last tapped; while it is null, confirming in the group chooser
	 * does nothing.
	 */
	private Contacts requestContact = null;
	private ContactsAdapter.ContactActionListener addListener;
	private int addPosition;

	private ViewStub vsContacts;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 * 
	 * @param args
	 *            Parameters.
	 * @return A new instance of fragment ContactsListFragment.
	 */
	public static ContactsListFragment getInstance(Bundle args) {
		ContactsListFragment fragment = new ContactsListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Delivered through EventBus, which is registered in initData and unregistered in onDestroy.
	 * It stores the chosen group id and reloads the group list, whose chooser then marks that group.
	 */
	@SuppressWarnings("unused")
	public void onEvent(SelectionEvent selectionEvent) {
		if (selectionEvent != null) {
			this.nAddGroupID = selectionEvent.getGroupId();
			getGroupsTask();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_contacts_list, container, false);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData runs after onCreateView has built the views, because it sets the title and
		// attaches the adapter to lvContacts.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(mContext);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);

		vsContacts = (ViewStub) contentView.findViewById(R.id.stub);
		// The stub is inflated here so the pull-to-refresh view and the list exist before
		// setListener runs.
		View view = vsContacts.inflate();

		pullRefreshView = (PullToRefreshView) view.findViewById(R.id.p2rv_list_contacts);
		// Loading more pages stays off until a header refresh turns it back on in
		// getServiceContactsTask(false).
		pullRefreshView.setEnablePullLoadMoreDataStatus(false);
		lvContacts = (ListView) view.findViewById(R.id.list_contacts);

		setListener();
	}

	@Override
	public void initData() {
		// 注册事件总线
		EventBus.getDefault().register(this);

		tvTitle.setText(R.string.add_friends);
		listContact = new ArrayList<Contacts>();
		listGroup = new ArrayList<Group>();

		// addListener was already created by setListener, which runs from initViews, so the
		// adapter receives a non-null listener; swapping these steps would pass null.
		mAdapter = new ContactsAdapter(getActivity(), listContact, addListener);
		lvContacts.setAdapter(mAdapter);

		// A value of 1 means the address book was uploaded before, so the page-1 load starts at
		// once; otherwise the user is asked first, and cancelling leaves the screen.
		if (MiraclePrefs.getInt(mContext, R.string.contacts_updata) == 1) {
			pullRefreshView.headerRefreshing();
		} else {
			Dialog.showContactsDialog(getActivity(), mContext.getString(R.string.if_synchronization_contact), new Dialog.DialogClickListener() {

				@Override
				public void confirm() {
					uploadContactTask();
				}

				@Override
				public void cancel() {
					onBackPressed();
				}
			});
		}

	}

	@Override
	public void setListener() {
		btBack.setOnClickListener(this);
		// Cancelling the loading dialog, for example with Back during a request, stops the listed
		// tasks and closes the whole activity.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask(uploadContactTask);
				cancelTask(getServiceContactsTask);
				cancelTask(requestAddTask);
				getActivity().finish();
			}
		});
		addListener = new ContactsAdapter.ContactActionListener() {

			@Override
			public void onItemSelected(int position) {
				addPosition = position;
				// The position indexes listContact, the same list the adapter displays; the group
				// list is then loaded so the chooser can be shown.
				requestContact = listContact.get(position);
				getGroupsTask();
			}
		};
		pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				Log.d("cts", "onHeaderRefresh");
				// false starts again from page 1 and replaces the list.
				getServiceContactsTask(false);
			}
		});
		pullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				Log.d("cts", "onFooterRefresh");
				// true keeps nCurrentPage, so the next page is appended.
				getServiceContactsTask(true);
			}
		});
		lvContacts.setOnItemClickListener(this);
	}

	@Override
	public void onBackPressed() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_top_bar_back) {
			StatisticsHelper.trackClick(mContext, ContactsListFragment.class, v, "返回");
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.list_contacts:
				Contacts contact = listContact.get(position);
				// The invitation goes to the contact's mobile number with the fixed
				// group_msg_content text.
				ContactUtil.sendSms(mContext, contact.getStrMobile(), mContext.getResources().getString(R.string.group_msg_content));
				break;
			default:
				break;
		}

	}

	/**
	 * 获取群组列表请求任务
	 */
	public void getGroupsTask() {
		// An unfinished earlier group load is cancelled, so only the newest result opens the
		// chooser.
		if (groupsListTask != null && groupsListTask.getStatus() != AsyncTask.Status.FINISHED) {
			groupsListTask.cancel(true);
		}
		loadingDialog.show();
		groupsListTask = new GetGroupsTask();
		groupsListTask.execute();
	}

	private class GetGroupsTask extends AsyncTask<String, Void, Result<Group>> {

		@Override
		protected com.lanvinex.miracle.model.Result<Group> doInBackground(String... params) {
			TreeMap<String, String> postMap = new TreeMap<String, String>();
			postMap.put("nUserID", NetClient.getUserId());
			postMap.put("nType", String.valueOf(1));
			String responseStr = NetClient.postSignedWithParams(mContext, "Friend.getUserGroup", postMap);
			return ResultParser.parseGroupResult(responseStr);
		}

		@Override
		protected void onPostExecute(com.lanvinex.miracle.model.Result<Group> result) {

			loadingDialog.dismiss();
			if (result.getnFlag() == 1) {
				// The list is refilled in place because the chooser's confirm callback indexes
				// listGroup by the position the user picked.
				listGroup.clear();
				listGroup.addAll(result.getArrUserGroup());
				// The chosen group (the one an event named is marked) takes the tapped contact's request.
				Dialog.showChooseDialog(mContext, new Dialog.DialogLVItemClickListener() {

					@Override
					public void confirm(int position) {
						if (requestContact == null) return;
						requestAddFriends(listGroup.get(position).getnGroupID(), requestContact.getUserid());
					}
				}, listGroup, nAddGroupID);
			} else {
				ToastUtil.show(mContext, result.getStrError());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 好友请求发送任务
	 */
	protected void requestAddFriends(int nGroupID, int nFriendID) {
		if (requestAddTask != null && requestAddTask.getStatus() == AsyncTask.Status.FINISHED) {
			requestAddTask.cancel(true);
		}
		loadingDialog.show();
		requestAddTask = new RequestAddTask();
		// The group id is passed first and the friend id second, matching paramsK[0] and
		// paramsK[1] in doInBackground.
		requestAddTask.execute(nGroupID, nFriendID);
	}

	private class RequestAddTask extends AsyncTask<Integer, Void, Result<Object>> {

		@Override
		protected com.lanvinex.miracle.model.Result<Object> doInBackground(Integer... paramsK) {
			TreeMap<String, String> postMap = new TreeMap<String, String>();
			postMap.put("nUserID", NetClient.getUserId());
			postMap.put("nGroupID", String.valueOf(paramsK[0]));
			postMap.put("nFriendID", String.valueOf(paramsK[1]));
			String responseStr = NetClient.postSignedWithParams(mContext, "Friend.requestAdd", postMap);
			return ResultParser.parseResult(responseStr);
		}

		@Override
		protected void onPostExecute(com.lanvinex.miracle.model.Result<Object> result) {
			if (result.getnFlag() == 1) {
				mAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(mContext, result.getStrError());
			}
			loadingDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取服务器好友信息请求任务
	 */
	protected void getServiceContactsTask(final boolean addPage) {
		// An unfinished earlier page request is cancelled, so results from two requests are never
		// mixed into the list.
		if (getServiceContactsTask != null && getServiceContactsTask.getStatus() != AsyncTask.Status.FINISHED) {
			getServiceContactsTask.cancel(true);
		}
		if (!addPage) {
			// A fresh load restarts at page 1 and re-enables loading more; onPostExecute disables
			// it again once the last page is reached.
			nCurrentPage = 1;
			pullRefreshView.setEnablePullLoadMoreDataStatus(true);
		}
		getServiceContactsTask = new GetContactsTask();
		getServiceContactsTask.execute();
	}

	@SuppressWarnings("hiding")
	private class GetContactsTask extends AsyncTask<String, Void, Result<Contacts>> {
		@Override
		protected Result<Contacts> doInBackground(String... params) {

			TreeMap<String, String> postMap = new TreeMap<String, String>();
			postMap.put("nUserID", NetClient.getUserId());
			postMap.put("nPage", String.valueOf(nCurrentPage));
			postMap.put("nPageSize", String.valueOf(nPageSize));
			String responseStr = NetClient.postSignedWithParams(mContext, "Friend.getUserContacts", postMap);
			Log.d("cts", responseStr);
			return ResultParser.parseContactsResult(responseStr);
		}

		@Override
		protected void onPostExecute(Result<Contacts> result) {

			if (result.getnFlag() == 1) {
				// Page 1 replaces the list and later pages are appended. With nMaxPage 3, after
				// three successful loads nCurrentPage is 4, which exceeds 3, so loading more is
				// disabled.
				if (nCurrentPage == 1) {
					listContact.clear();
				}
				listContact.addAll(result.getContactsList());
				nCurrentPage++;
				if (nCurrentPage > result.getnMaxPage()) {
					pullRefreshView.setEnablePullLoadMoreDataStatus(false);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(mContext, result.getStrError());
			}
			// The dialog and the refresh indicator are cleared on success and on failure. This
			// dismiss also closes the dialog left open by an upload that was followed by this
			// load.
			loadingDialog.dismiss();
			pullRefreshView.setRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * 上传本地通讯录到服务器的任务
	 */
	protected void uploadContactTask() {
		if (uploadContactTask != null && uploadContactTask.getStatus() == AsyncTask.Status.FINISHED) {
			uploadContactTask.cancel(true);
		}
		// The dialog stays up through the upload. On success it is dismissed later by
		// GetContactsTask; on failure it is dismissed in onPostExecute.
		loadingDialog.show();
		uploadContactTask = new UploadContactsTask();
		uploadContactTask.execute();
	}

	private class UploadContactsTask extends AsyncTask<String, Void, Result<Object>> {
		@Override
		protected com.lanvinex.miracle.model.Result<Object> doInBackground(String... params) {
			TreeMap<String, String> postMap = new TreeMap<String, String>();
			List<Contact> contactlList = ContactUtil.getContacts(mContext);
			String strContactsJson = ResultParser.listToJson(contactlList);
			// The upload is sent only when there is at least one local contact and the JSON is not
			// empty. Otherwise a local result is built from the contacts_no_people text with nFlag
			// forced to -10, so onPostExecute takes the error branch.
			if (contactlList != null && contactlList.size() > 0 && !TextUtils.isEmpty(strContactsJson)) {
				// 上传后台，同时保存本地，下次进页面视更新判断所用
				postMap.put("nUserID", NetClient.getUserId());
				postMap.put("strContactsJson", strContactsJson);
				String responseStr = NetClient.postSignedWithParams(mContext, "Friend.synchronizationContacts", postMap);
				return ResultParser.parseResult(responseStr);
			} else {
				Result<Object> result = ResultParser.parseResult(mContext.getResources().getString(R.string.contacts_no_people));
				result.setnFlag(-10);
				return result;
			}
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			if (result.getnFlag() == 1) {
				// Setting the flag makes the next visit skip the upload prompt and refresh
				// directly.
				MiraclePrefs.putInt(mContext, R.string.contacts_updata, 1);
				getServiceContactsTask(false);
			} else {
				ToastUtil.show(mContext, result.getStrError());
				loadingDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		// 反注册
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
