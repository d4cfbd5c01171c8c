package com.lanvinex.miracle.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

public   class BaseUMFragmentActivity  extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppStateTracker.getInstance().trackActivity(this);
		MobclickAgent.d(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		final String name = this.getClass().getSimpleName();
		Log.d("um",name+"start");
		MobclickAgent.onResume(this);
		XGPushManager.onActivityStarted(this);
		AppStateTracker.getInstance().trackActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		final String name = this.getClass().getSimpleName();
		Log.d("um",name+"end");
		MobclickAgent.onPause(this);
		XGPushManager.onActivityStoped(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler intents = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		if(intents != null)
			intents.authorizeCallBack(requestCode, resultCode, data);
	}
}
