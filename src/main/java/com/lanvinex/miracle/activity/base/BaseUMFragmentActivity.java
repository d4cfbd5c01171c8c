/*
 * A base FragmentActivity that reports page visibility to MobclickAgent and UmsAgent, and start
 * and stop events to the XG push manager. It registers the activity with AppStateTracker in both
 * onCreate and onResume. onNewIntent stores the newest intent. onActivityResult forwards results
 * to the Umeng single sign-on handler registered for the request code.
 */
package com.lanvinex.miracle.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.lanvinex.miracle.app.AppStateTracker;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

public   class BaseUMFragmentActivity  extends FragmentActivity{
	protected Context mContext;

	private String pageFunction = "暂无功能说明";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		AppStateTracker.getInstance().trackActivity(this);
		// Turns off MobclickAgent's automatic activity duration tracking; this class still reports
		// onResume and onPause to it.
		MobclickAgent.openActivityDurationTrack(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		final String name = this.getClass().getSimpleName();
		Log.d("um",name+"start");
		MobclickAgent.onResume(this);
		// Paired with onActivityStoped in onPause, so the push manager sees each visible span of
		// the activity.
		XGPushManager.onActivityStarted(this);
		AppStateTracker.getInstance().trackActivity(this);
		com.wbtech.ums.UmsAgent.onResume(getApplicationContext(), name, pageFunction);
	}

	@Override
	public void onPause() {
		super.onPause();
		final String name = this.getClass().getSimpleName();
		Log.d("um",name+"end");
		MobclickAgent.onPause(this);
		XGPushManager.onActivityStoped(this);
		com.wbtech.ums.UmsAgent.onPause(getApplicationContext(), new String[]{});
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this call, getIntent would keep returning the intent that first launched the
		// activity.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the SSO handler for this request code in the "com.umeng.share" service. When
		// none matches, nothing more happens here, and subclasses still see the result through
		// super.
		UMSsoHandler intents = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		if(intents != null)
			intents.authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * 页面功能说明, 随页面统计一起上报
	 */
	public void setPageFunction(String pageFunction) {
		this.pageFunction = pageFunction;
	}

	/**
	 * Public wrapper so that code holding this activity can look up its views.
	 */
	public View viewById(int id) {
		return findViewById(id);
	}
}
