/*
 * Edits the description text of one activity. Before the views are built, the activity id and the
 * current text are read from mBundle, and the input is filled with that text. Confirm checks that
 * the input is not empty, then posts nActivityID and strDescription to "NewsActivity.editActivity"
 * with a loading dialog showing. Both the back button and the Cancel button at top right leave the
 * screen. On success the fragment shows a toast, goes back, and posts a LogoutEvent on the default
 * EventBus.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.LogoutEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.TreeMap;

public class EditActivityAnnouncementFragment extends SubBasicFragment implements View.OnClickListener
{
	public static String activity_Id_Key = "activity_Id_Key" ;
	private Button backBtn;
	private TextView titleTv;
	private Button rightBtn;
	private String  titles;
	private String  inputContent ;
	private Button  confirmBtn;
	private EditText inputEt;
	/**
	 * Stays 0 when the arguments carry no activity_Id_Key.
	 */
	private int activityId;
	private Bundle bundle ;
	public static String DETAIL_KEY = "DETAIL_KEY";
	private String detailString= "";
	private LoadingDialog mLoadingDialog;
	
	public static EditActivityAnnouncementFragment getInstance(Bundle bundle) {
		EditActivityAnnouncementFragment fragment = new EditActivityAnnouncementFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.fragment_edit_activity_announcement, container, false);
		
		setPageFunction(mContext.getResources().getString(R.string.edit_classify_page));
		
		// Each key is read only if present, so missing arguments leave activityId at 0 and
		// detailString empty.
		if(mBundle!=null && mBundle.containsKey(activity_Id_Key))
		activityId = mBundle.getInt(activity_Id_Key);
		
		if(mBundle!=null && mBundle.containsKey(DETAIL_KEY))
		detailString = mBundle.getString(DETAIL_KEY);
		// detailString must be set first because findId puts it into the input. initDefaultData
		// must come after initViews because it uses titleTv and rightBtn found there.
		initViews() ;
		initDefaultData();
		return contentView;
	}
	/**
	 * 初始化View
	 */
	private void initViews()
	{
		findId() ;
		setListener();
	}

	/**
	 * 设置监听
	 */
	private void setListener()
	{
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}
	/**
	 * 绑定ID
	 */
	private void findId()
	{
		backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		titleTv= (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		rightBtn = (Button) contentView.findViewById(R.id.bt_top_bar_right);
		confirmBtn = (Button) contentView.findViewById(R.id.frag_edit_act_ann_bt_confirm);
		inputEt = (EditText) contentView.findViewById(R.id.frag_edit_act_ann_et_input_content);
		
		// Prefills the field with the existing description so the user edits it rather than
		// retyping it.
		inputEt.setText(detailString);
	}

	
	/**
	 * 初始化数据
	 */
	private void initDefaultData()
	{
		titles = getResources().getString(R.string.edit_activity_ann);
		titleTv.setText(titles);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(getString(R.string.cancel));
		bundle = getArguments();
		// submit shows and onFinish dismisses this dialog, so it must exist before the confirm
		// button can be used.
		mLoadingDialog = new LoadingDialog(mContext);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_top_bar_right:
			onBackPressed();
			break;
		case R.id.frag_edit_act_ann_bt_confirm:
			submit();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交消息公告
	 */
	private void submit()
	{
		// An empty input shows a toast and sends nothing, so an empty description is never
		// submitted.
		if(TextUtils.isEmpty(inputEt.getText()))
		{
			Toast.makeText(mContext, getString(R.string.activity_detail_input_empty), Toast.LENGTH_SHORT).show();
			return;
		}else{
			inputContent = inputEt.getText().toString();
		}

		// A TreeMap keeps the request parameters sorted by key, so nActivityID comes before
		// strDescription.
		TreeMap<String, Serializable> properties = new TreeMap<>();
		properties.put("nActivityID", activityId);
		if(!TextUtils.isEmpty(inputContent))
		{
			properties.put("strDescription", inputContent);
		}
		mLoadingDialog.show();
		NetClient.postAsync(mContext, "NewsActivity.editActivity", properties, new HttpCallbackAdapter()
		{
			@Override
			public void onSuccess(Result<Object> result)
			{
				Toast.makeText(mContext,getString(R.string.activity_detail_update_suceess), Toast.LENGTH_SHORT).show();
				onBackPressed();
				// Posted after onBackPressed, so LogoutEvent subscribers hear of the update once
				// this screen has been popped.
				EventBus.getDefault().post(new LogoutEvent());
			}

			@Override
			public void onFailure(String message)
			{
				// The message from the network layer is shown as it comes, for both failure and
				// error callbacks.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorCode, String message)
			{
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish()
			{
				// Dismisses the dialog only while a context is still attached.
				if (mContext != null)
				{
					mLoadingDialog.dismiss();
				}
				super.onFinish();
			}
		});
		
	}
}
