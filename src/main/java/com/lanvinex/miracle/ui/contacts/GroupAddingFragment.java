/*
 * Lets the user create a contact group: a name typed into the form, plus an optional set of
 * friends picked on a separate screen. The picker result arrives in onActivityResult, which stores
 * the chosen ids in strUserjson and updates the summary label. Confirm starts GroupCreateTask,
 * which reads that shared field and sends a signed "Friend.addGroup" request off the main thread.
 * On success it posts a SelectionEvent with the new group id and leaves the screen; otherwise it
 * shows the server's error text.
 */
package com.lanvinex.miracle.ui.contacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.SelectionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

/**
 * 添加组
 */
public class GroupAddingFragment extends SubBasicFragment implements View.OnClickListener, ViewInitializer {

	/** 返回按钮 */
	private Button btBack = null;
	/** 确认按钮 */
	private Button btRight;
	/** 标题 */
	private TextView tvTitle = null;
	/** 添加组异步任务 */
	private GroupCreateTask groupCreate;

	/**
	 * The group name is trimmed before use, and the request is sent only when it is non-empty.
	 */
	private EditText etGroupName;

	/**
	 * The picked friend ids as sent to the server; it stays null until the picker returns and is
	 * passed to the request unchanged.
	 */
	private String strUserjson = null;
	private RelativeLayout rlChooseFriends;
	private TextView tvChooseFriends;
	/** 加载动画 */
	private LoadingDialog loadingDialog;

	/**
	 * 获取实例
	 */
	public static GroupAddingFragment getInstance(Bundle args) {
		GroupAddingFragment mFragment = new GroupAddingFragment();
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView must be assigned before initViews, because every findViewById lookup there
		// goes through it.
		contentView = inflater.inflate(R.layout.group_add_fragment, container, false);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is set here rather than in initViews, so initViews must already have run.
		initData();
	}

	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(mContext);
		tvChooseFriends = (TextView) contentView.findViewById(R.id.tv_choosed_friends);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		rlChooseFriends = (RelativeLayout) contentView.findViewById(R.id.rl_group_add_choose_friends);
		etGroupName = (EditText) contentView.findViewById(R.id.et_group_add_name);
		btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
		// The shared top-bar right button is hidden by default in the layout, so it is shown here
		// and labelled as the confirm action.
		btRight.setVisibility(View.VISIBLE);
		btRight.setText(R.string.comfirm);
		setListener();
	}

	@Override
	public void initData() {
		tvTitle.setText(R.string.add_group);
	}

	@Override
	public void setListener() {
		btBack.setOnClickListener(this);
		btRight.setOnClickListener(this);
		rlChooseFriends.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_top_bar_right:
			String strGroupName = etGroupName.getText().toString().trim();
			// A name that is empty or only whitespace, such as "   ", trims to "" and produces a
			// toast instead of a request.
			if (!TextUtils.isEmpty(strGroupName)) {
				createGroup(strGroupName);
			}else {
				ToastUtil.show(mContext, R.string.group_add_error);
			}
			break;
		case R.id.rl_group_add_choose_friends:
			Intent intent = new Intent(mContext, SubActivity.class);
			Bundle bundle = new Bundle();
			// The request code below uses the same value 11, and onActivityResult checks for it.
			bundle.putInt("FragmentID", 11);
			intent.putExtras(bundle);
			startActivityForResult(intent, 11);

			break;
		}
	}

	/**
	 * 添加组
	 */
	private void createGroup(String strGroupName) {
		if (groupCreate != null) {
			// An unfinished earlier task is cancelled, so its onPostExecute never runs and only
			// the newest task handles a result and dismisses the dialog.
			if (groupCreate.getStatus() != AsyncTask.Status.FINISHED) {
				groupCreate.cancel(true);
			}
		}
		loadingDialog.show();
		groupCreate = new GroupCreateTask();
		groupCreate.execute(strGroupName);
	}

	private class GroupCreateTask extends AsyncTask<String, Object, Result<Object>> {

		@Override
		protected Result<Object> doInBackground(String... params) {
			return requestAddGroup(params);
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			onRequestResult(result);
		}

		protected Result<Object> requestAddGroup(String... params) {
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("nUserID", NetClient.getUserId());
			treeMap.put("strGroupName", String.valueOf(params[0]));
			// This may be null when no friends were picked.
			treeMap.put("strUserIDJson", strUserjson);
			// This is a blocking network call, so it may only run in doInBackground.
			String addGroupJson = NetClient.postSignedWithParams(mContext, "Friend.addGroup", treeMap);
			return ResultParser.parseResult(addGroupJson);
		}

		protected void onRequestResult(Result<Object> result) {
			// An nFlag of 1 marks success, and only then is nGroupid read and broadcast.
			if (1 == result.getnFlag()) {
				int nGroupID = result.getnGroupid();
				EventBus.getDefault().post(new SelectionEvent(nGroupID));
				onBackPressed();
			} else {
				ToastUtil.show(mContext, result.getStrError());
			}
			// The dialog is dismissed on both success and failure.
			loadingDialog.dismiss();
			super.onPostExecute(result);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11: 选择好友页面的返回结果
		if (requestCode == 11 && data != null && data.getExtras() != null) {
			Bundle bundle = data.getExtras();
			String strFirst = bundle.getString("first");
			// getInt returns 0 when the key is absent, which leads to the default label below.
			int nCount = bundle.getInt("count");
			// The field is replaced on every picker return, even with null, so a later confirm
			// sends the latest selection.
			strUserjson = bundle.getString("user_ids");
			if (nCount != 0) {
				// For example, strFirst "Lee" and nCount 3 fill the choose_friends format string
				// in that order.
				String strTips = String.format(mContext.getResources().getString(R.string.choose_friends), strFirst, nCount);
				tvChooseFriends.setText(strTips);
			} else {
				tvChooseFriends.setText(R.string.group_choose_friends);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
